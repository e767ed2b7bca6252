/*
 * Checks the framework that the app's screens run on: AndroidEventManager runs each event's runner
 * on a worker thread and reports its end to listeners on the main thread, and delivers codes that
 * have no runner to listeners in the order pushed. An XHttpRunner posts to the stub server set up
 * by AppTestCase and to a port left closed, and the errors carry the server's message or the app's
 * disconnect string. JsonParseUtils fills a Member from JSON, and XDB writes, replaces, reads and
 * deletes one by id. The waits go through AppTestCase.waitFor, which runs the main looper where
 * events end.
 */
package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.library.R;
import com.garbenor.stub.server.StubServer;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.AppTestCase;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The framework's rules: event dispatch, HTTP replies and errors, JSON binding, XDB. */
public class CoreFrameworkTest extends AppTestCase {

	/** A runner's result reaches the listener on the main thread; a runner's exception fails its event. */
	@Test
	public void eventsRunOnWorkersAndEndOnMainThread() throws Exception {
		// Runners add from worker threads, so this list allows concurrent adds; listeners add only
		// on the main thread, so a plain list serves.
		final List<Thread> runnerThreads = new CopyOnWriteArrayList<Thread>();
		final List<Thread> listenerThreads = new ArrayList<Thread>();
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner("core.test", new EventManager.OnEventRunner() {
			public void onEventRun(Event event) throws Exception {
				runnerThreads.add(Thread.currentThread());
				// A thrown exception is expected to end the event unsuccessfully with the
				// exception's message as its fail message.
				if ("bad".equals(event.getParamAtIndex(0))) {
					throw new XException("refused");
				}
				event.addReturnParam("done " + event.getParamAtIndex(0));
				event.setSuccess(true);
			}
		});
		final List<Event> ended = new ArrayList<Event>();
		em.addEventListener("core.test", new EventManager.OnEventListener() {
			public void onEventRunEnd(Event event) {
				listenerThreads.add(Thread.currentThread());
				ended.add(event);
			}
		});
		em.pushEvent("core.test", "good");
		em.pushEvent("core.test", "bad");
		waitFor("two events", new Callable<Boolean>() {
			public Boolean call() {
				return ended.size() == 2;
			}
		});
		Thread main = Looper.getMainLooper().getThread();
		assertEquals(2, runnerThreads.size());
		assertFalse(runnerThreads.contains(main));
		assertEquals(Arrays.asList(main, main), listenerThreads);
		// Two workers may finish in either order, so the events are told apart by their parameter
		// rather than by position.
		Event good = "good".equals(ended.get(0).getParamAtIndex(0)) ? ended.get(0) : ended.get(1);
		Event bad = ended.get(0) == good ? ended.get(1) : ended.get(0);
		assertTrue(good.isSuccess());
		assertEquals("done good", good.findReturnParam(String.class));
		assertFalse(bad.isSuccess());
		assertEquals("refused", bad.getFailMessage());
	}

	/** Notices (codes without a runner) are heard in the order pushed, as the live's room entry and camera news are. */
	@Test
	public void noticesAreHeardInTheOrderPushed() throws Exception {
		final List<Object> heard = new ArrayList<Object>();
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.addEventListener("core.notice", new EventManager.OnEventListener() {
			public void onEventRunEnd(Event event) {
				heard.add(event.getParamAtIndex(0));
			}
		});
		List<Object> pushed = new ArrayList<Object>();
		// Fifty Integer parameters 0 to 49 under a code with no runner; order preserved over this
		// many pushes is what the assert checks.
		for (int i = 0; i < 50; i++) {
			pushed.add(i);
			em.pushEvent("core.notice", i);
		}
		waitFor("the notices", new Callable<Boolean>() {
			public Boolean call() {
				return heard.size() == 50;
			}
		});
		assertEquals(pushed, heard);
	}

	/**
	 * Parameter 0 is the URL and parameter 1 the form; the tests call onEventRun directly on the
	 * test thread, not through the event manager.
	 */
	private static final XHttpRunner POSTER = new XHttpRunner() {
		public void onEventRun(Event event) throws Exception {
			event.addReturnParam(doPost(event, (String) event.getParamAtIndex(0), (RequestParams) event.getParamAtIndex(1)));
		}
	};

	/** ok 0 becomes an XHttpException with the server's message; a stopped server gives the disconnect message. */
	@Test
	public void httpErrorsCarryTheServersMessage() throws Exception {
		// The stub server's address, set by AppTestCase before each test.
		String base = System.getProperty("waiqing.server");
		RequestParams p = new RequestParams();
		p.put("com_id", "1001");
		p.put("account", "alice");
		// A password that is not the expected hash makes the stub server reply with ok 0 and a
		// message, which doPost raises as XHttpException.
		p.put("pwd", "not-the-md5");
		Event e = new Event("post", base + "/index/login", p);
		try {
			POSTER.onEventRun(e);
			fail("a wrong password was accepted");
		} catch (XHttpException ex) {
			assertEquals("wrong user name or password", ex.getMessage());
		}
		// Port 0 lets the server pick a free port; stopping it right away leaves a port known to
		// have nothing listening, so the connection fails.
		StubServer stopped = new StubServer();
		int port = stopped.start(0);
		stopped.stop();
		try {
			POSTER.onEventRun(new Event("post", "http://127.0.0.1:" + port + "/index/login", p));
			fail("no error from a stopped server");
		} catch (StringIdException ex) {
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_disconnect), ex.getMessage());
		}
	}

	public static class Member extends IDObject {
		private static final long serialVersionUID = 1L;
		/**
		 * Either key may carry the value; the test shows a top-level "id" filling uid when "uid"
		 * is absent.
		 */
		@JsonAnnotation(jsonKey = "uid,id")
		String uid;
		int age;
		/**
		 * Names the element class so each array entry is parsed into its own Member.
		 */
		@JsonAnnotation(listItem = Member.class)
		List<Member> friends;

		public Member() {
			super("");
		}
	}

	/** Annotated keys (first present of several), plain fields and lists of objects are filled. */
	@Test
	public void jsonFillsAnnotatedFieldsAndLists() throws Exception {
		// The top level has "id":"7" and a string "31" that is converted to int 31; friend 0 has
		// uid "8", and friend 1 has no uid, with age given as the number 5.
		Member m = JsonParseUtils.parse(new JSONObject(
				"{\"id\":\"7\",\"age\":\"31\",\"friends\":[{\"uid\":\"8\"},{\"id\":\"9\",\"age\":5}]}"), new Member());
		assertEquals("7", m.uid);
		assertEquals(31, m.age);
		assertEquals(2, m.friends.size());
		assertEquals("8", m.friends.get(0).uid);
		assertEquals(5, m.friends.get(1).age);
	}

	/** An IDObject written to XDB is read back by id, replaced by id, and gone once deleted. */
	@Test
	public void xdbRoundTrip() {
		XDB db = XDB.getInstance();
		Member m = new Member();
		m.setId("42");
		m.uid = "u1";
		// The second write with the same id replaces the first: the read sees "u2" and there is
		// one row.
		db.updateOrInsert(m, false);
		m.uid = "u2";
		db.updateOrInsert(m, false);
		Member read = db.readById("42", Member.class, false);
		assertEquals("u2", read.uid);
		assertEquals(1, db.readAll(Member.class, false).size());
		db.delete("42", Member.class, false);
		// After delete, readById gives null rather than throwing.
		assertNull(db.readById("42", Member.class, false));
	}
}
