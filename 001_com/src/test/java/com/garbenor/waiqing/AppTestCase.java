package com.garbenor.waiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.stub.server.StubServer;
import com.garbenor.stub.xmpp.XmppServer;
import com.garbenor.waiqing.activity.StartActivity;
import com.garbenor.waiqing.http.WQHttpPlugin;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: the server and IM stand-ins run on free loopback ports (once per JVM),
 * the app finds them through its settings; helpers start the app, log in and find views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public abstract class AppTestCase {

	protected static StubServer sServer;
	protected static XmppServer sImServer;
	private static String sServerAddress;
	private static final List<ServiceController<? extends Service>> sServices = new ArrayList<ServiceController<? extends Service>>();
	private static final List<Activity> sScreens = new ArrayList<Activity>();

	/**
	 * Starts both stand-ins (once) and points the app at them (its settings are read when used);
	 * drops what an earlier test's Application left behind.
	 */
	@Before
	public void startStandIns() throws Exception {
		if (sServer == null) {
			sServer = new StubServer();
			sServerAddress = "http://127.0.0.1:" + sServer.start(0);
			sImServer = new XmppServer(sServer.store());
			sServer.setImAddress("127.0.0.1", sImServer.start(0));
		}
		System.setProperty("waiqing.server", sServerAddress);
		System.setProperty("oss.endpoint", sServerAddress);
		dropSingletons();
	}

	/** Ends the test's session: the app's own log out; the services it started stop. */
	@After
	public void endSession() throws Exception {
		// Robolectric keeps the test's screens: they finish, as when the app leaves them
		for (Activity a : sScreens) {
			a.finish();
		}
		sScreens.clear();
		WQApplication.logout();
		for (ServiceController<? extends Service> c : sServices) {
			c.destroy();
		}
		sServices.clear();
		// what the session's background work hands to the main thread runs while its Application is
		// there: its running requests end first (a screen that asked hears of the end)
		Field rf = com.garbenor.core.EventManager.class.getDeclaredField("mRunningEvents");
		rf.setAccessible(true);
		java.util.Collection<?> running = (java.util.Collection<?>) rf.get(AndroidEventManager.getInstance());
		for (int i = 0; i < 5 || (!running.isEmpty() && i < 100); i++) {
			Thread.sleep(20);
			idle(20);
		}
		dropSingletons();
	}

	/**
	 * Robolectric makes a new Application for each test, while the app's singletons stay: those
	 * that hold an Application are dropped (made again when used), and the HTTP plugin that each
	 * Application adds is kept once.
	 */
	private static void dropSingletons() throws Exception {
		List<WQHttpPlugin> plugins = XApplication.getManagers(WQHttpPlugin.class);
		for (int i = 0; i < plugins.size() - 1; i++) {
			XApplication.removeManager(plugins.get(i));
		}
		for (XDB db : XApplication.getManagers(XDB.class)) {
			XApplication.removeManager(db);
		}
		// the ended test's screens stay alive under Robolectric: they hear no later test's events
		Field lf = com.garbenor.core.EventManager.class.getDeclaredField("mMapCodeToListeners");
		lf.setAccessible(true);
		for (List<?> ls : ((java.util.Map<String, List<?>>) lf.get(AndroidEventManager.getInstance())).values()) {
			synchronized (ls) {
				ls.removeIf(l -> l instanceof Activity);
				// each test's Application adds its own (the IM notice's, which counts the badges): the newest stays
				Object newest = null;
				for (Object l : ls) {
					newest = l.getClass().getEnclosingClass() == WQApplication.class ? l : newest;
				}
				for (int i = ls.size() - 1; i >= 0; i--) {
					if (ls.get(i) != newest && ls.get(i).getClass().getEnclosingClass() == WQApplication.class) {
						ls.remove(i);
					}
				}
			}
		}
		String[][] singletons = {{"com.garbenor.im.IMKernel", "instance"},
				{"com.garbenor.im.recentchat.RecentChatManager", "instance"},
				{"com.garbenor.core.ToastManager", "sInstance"}, {"com.garbenor.core.db.XDB", "sInstance"},
				{"com.garbenor.core.ActivityLaunchManager", "sInstance"},
				{"com.garbenor.waiqing.vediolive.vedioback.QavsdkControl", "instance"}};
		for (String[] s : singletons) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds (background events end on it). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
			startServices();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Creates and starts the services the app asked for, as Android would. */
	public static void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			ServiceController<? extends Service> running = null;
			for (ServiceController<? extends Service> c : sServices) {
				if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
					running = c;
				}
			}
			if (running == null) {
				running = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class), intent).create();
				sServices.add(running);
			}
			running.withIntent(intent).startCommand(0, sServices.size());
		}
	}

	/** Waits until the app is logged in to the IM server (notices sent before may go to an older session). */
	public static void waitForIm() throws Exception {
		waitFor("IM login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				IMSystem im = IMKernel.getInstance().getIMSystem();
				return im != null && im.isLogined();
			}
		});
	}

	/** Waits for the end of an event of the code that the action makes the app run. */
	public static Event awaitEvent(int code, Callable<?> action) throws Exception {
		return awaitEvent(String.valueOf(code), action);
	}

	public static Event awaitEvent(String code, Callable<?> action) throws Exception {
		final Event[] ended = new Event[1];
		AndroidEventManager.getInstance().addEventListener(code, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				ended[0] = ended[0] == null ? event : ended[0];
			}
		});
		action.call();
		waitFor("event " + code, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ended[0] != null;
			}
		});
		return ended[0];
	}

	/** Advances the main looper's clock (delayed posts run). */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** The activity the app started last, created and shown, or null when it started none. */
	public static Activity nextActivity() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			sScreens.add(a);
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the app starts an activity of the class and shows it. */
	public static <T extends Activity> T waitForActivity(final Class<T> cls) throws Exception {
		final Activity[] found = new Activity[1];
		waitFor(cls.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				if (intent == null) {
					return false;
				}
				found[0] = nextActivity();
				return true;
			}
		});
		assertEquals(cls, found[0].getClass());
		return cls.cast(found[0]);
	}

	/** Starts the app: StartActivity's splash, then the screen it opens. */
	public static Activity startApp() {
		Robolectric.buildActivity(StartActivity.class).setup();
		idle(StartActivity.RemainTime);
		Activity next = nextActivity();
		assertNotNull("StartActivity opened no screen", next);
		return next;
	}

	/** Starts the app and logs in through the login screen; returns the main screen. */
	public static <T extends Activity> T login(String user, String pwd, Class<T> expected) throws Exception {
		Activity login = startApp();
		type(login, "etCompany", "demo");
		type(login, "etUser", user);
		type(login, "etPwd", pwd);
		click(login, "btnOK");
		return waitForActivity(expected);
	}

	public static View view(Activity a, String idName) {
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View v = id == 0 ? null : a.findViewById(id);
		assertNotNull("no view " + idName + " in " + a.getClass().getSimpleName(), v);
		return v;
	}

	public static void type(Activity a, String idName, String text) {
		((TextView)view(a, idName)).setText(text);
	}

	public static void click(Activity a, String idName) {
		view(a, idName).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the shown text (its nearest clickable view), as a user would. */
	public static void clickText(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no text " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View)v.getParent();
		}
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	public static void clickText(Activity a, String text) {
		clickText(a.getWindow().getDecorView(), text);
	}

	/** Taps the control that stands in the same row as the text (a switch or arrow). */
	public static void clickBeside(Activity a, String text) {
		View v = findText(a.getWindow().getDecorView(), text);
		assertNotNull("no text " + text, v);
		for (View row = v; row.getParent() instanceof View; row = (View)row.getParent()) {
			View control = findListened(row);
			if (control != null) {
				control.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("nothing to tap beside " + text);
	}

	private static View findListened(View v) {
		if (v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View found = findListened(((ViewGroup)v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the shown text in the dialog shown last. */
	public static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		clickText(d.getWindow().getDecorView(), text);
	}

	/** Taps the list or grid item that shows the text, once the list shows it. */
	public static void clickItem(final Activity a, final String text) {
		try {
			waitFor("item " + text + " in " + a.getClass().getSimpleName(), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return clickItem(a.getWindow().getDecorView(), text);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ShadowLooper.idleMainLooper();
	}

	private static boolean clickItem(View v, String text) {
		if (v instanceof AdapterView && ((AdapterView<?>)v).getAdapter() != null) {
			AdapterView<?> av = (AdapterView<?>)v;
			for (int i = 0; i < av.getAdapter().getCount(); i++) {
				View item = av.getAdapter().getView(i, null, av);
				if (item != null && findText(item, text) != null) {
					av.performItemClick(item, i, av.getAdapter().getItemId(i));
					return true;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			if (clickItem(((ViewGroup)v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The shown view with the text (a tab button's, a row's label ...), or null. */
	public static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView)v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View found = findText(((ViewGroup)v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the screen shows the text. */
	public static void waitForText(final Activity a, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(a).contains(text);
			}
		});
	}

	/** Posts to the server stand-in as the user's app does (on another phone, or beforehand). */
	public static JSONObject post(String path, String uid, String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL(System.getProperty("waiqing.server") + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write((params + "&com_id=1001&user=" + uid).getBytes("UTF-8"));
		JSONObject jo = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		assertEquals(jo.toString(), 1, jo.getInt("ok"));
		return jo;
	}

	/** The texts a user sees in the view tree. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collectTexts(v, out);
		return out;
	}

	private static void collectTexts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView)v).getText().length() > 0) {
			out.add(((TextView)v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), out);
			}
		}
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
