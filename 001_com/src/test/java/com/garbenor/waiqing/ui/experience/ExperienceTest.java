/*
 * Runs the trial-account flow against the stub HTTP and IM servers. openRegister waits for the
 * login screen's trial button, which the server's has_enter setting shows or hides, and opens the
 * register screen. requestCode then makes the app request a code and reads it back from
 * experience_codes. The right code leads to the choose page, whose practice link logs the trial
 * user in, while a wrong code leaves the register screen open. An IM offline notice ends the
 * trial.
 */
package com.garbenor.waiqing.ui.experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.im.WQIMSystem;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.ui.daka.DakaActivity;
import com.garbenor.waiqing_core.R;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The trial account: entry shown by the server, phone code, trial login, ended by the offline notice. */
public class ExperienceTest extends AppTestCase {

	/**
	 * The trial phone number; the trial account in users and the code in experience_codes are both
	 * looked up by it.
	 */
	private static final String Phone = "13900000009";

	@Test
	public void phoneCodeOpensATrialThatTheOfflineNoticeEnds() throws Exception {
		Activity login = startApp();
		Activity register = openRegister(login);
		String code = requestCode(register);
		type(register, "etCode", code);
		click(register, "btnOK");
		ExperienceChooseActivity choose = waitForActivity(ExperienceChooseActivity.class);
		WebView wv = (WebView)view(choose, "wb");
		// the page's practice link logs the trial user in
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "xbwq://navigate.native.practice?sales");
		final MainActivity main = waitForActivity(MainActivity.class);
		assertTrue(ExperienceManager.getInstance().isExperience());
		// The trial user's id, found by phone, is the key for the usage records and the address of
		// the IM notice.
		final String uid = sServer.store().findFirst("users", "account", Phone).getString("id");
		// the time spent in a function goes to the server
		clickText(main, main.getString(R.string.main_tab_function));
		clickItem(main.getCurrentTabActivity(), "Tasks");
		// Opening Tasks must start a screen; opening Attendance afterwards takes Tasks out of the
		// front, which ends its span.
		assertNotNull(nextActivity());
		clickItem(main.getCurrentTabActivity(), "Attendance");
		waitForActivity(DakaActivity.class);
		idle(2000); // a span ends a second after its screen leaves the front
		waitFor("usage sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sServer.store().findFirst("fun_times", "uid", uid) != null;
			}
		});

		// The notice is sent only once the IM session is up, so it reaches the logged-in trial
		// user.
		waitForIm();
		sImServer.sendNotice(uid, WQIMSystem.Notice_ExperienceOffline, null, "", null);
		// the trial's screens close over the login screen
		waitFor("trial ended", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.isFinishing();
			}
		});
		// The login screen must survive under the closed trial screens, and the stored server info
		// must be gone.
		assertFalse(login.isFinishing());
		assertNull(ServerInfo.read());
	}

	@Test
	public void entryHiddenWhenTheServerSaysNoAndAWrongCodeIsRefused() throws Exception {
		// has_enter false must hide the entry; the finally block restores it because the rest of
		// this test and other tests need the entry.
		sServer.store().get("experience", "config").put("has_enter", false);
		try {
			// A one-element array lets the anonymous listener set a flag that the wait below can
			// read.
			final boolean[] answered = {false};
			AndroidEventManager.getInstance().addEventListener("/experience/hasenter", new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					answered[0] = event.isSuccess();
				}
			});
			Activity login = startApp();
			waitFor("the server's answer", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return answered[0];
				}
			});
			// Lets the app apply the answer to the button before its visibility is checked.
			idle(0);
			assertEquals(View.GONE, view(login, "btnExperience").getVisibility());
		} finally {
			sServer.store().get("experience", "config").put("has_enter", true);
		}
		Activity register = openRegister(startApp());
		String code = requestCode(register);
		// Types whichever of the two six-digit codes differs from the real one, so the typed code
		// is always wrong.
		type(register, "etCode", code.equals("000000") ? "111111" : "000000");
		click(register, "btnOK");
		idle(500);
		assertFalse(register.isFinishing());
		// The code stays stored after a refused attempt.
		assertNotNull(sServer.store().get("experience_codes", Phone));
	}

	/** Waits for the trial entry the server allows and taps it. */
	private static Activity openRegister(final Activity login) throws Exception {
		waitFor("trial entry", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(login, "btnExperience").getVisibility() == View.VISIBLE;
			}
		});
		click(login, "btnExperience");
		return waitForActivity(ExperienceRegisterActivity.class);
	}

	/** Asks for a code and reads it from the server's records, as the text message would bring it. */
	private static String requestCode(Activity register) throws Exception {
		// Deleting any earlier code first means the wait below sees only the code this request
		// creates.
		sServer.store().delete("experience_codes", Phone);
		type(register, "etPhone", Phone);
		click(register, "tvGet");
		waitFor("code sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sServer.store().get("experience_codes", Phone) != null;
			}
		});
		return sServer.store().get("experience_codes", Phone).getString("code");
	}
}
