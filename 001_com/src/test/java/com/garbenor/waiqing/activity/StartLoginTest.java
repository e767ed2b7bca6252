package com.garbenor.waiqing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garbenor.core.Event;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start and the login. */
public class StartLoginTest extends AppTestCase {

	@Test
	public void startShowsLoginThenMainOnceLoggedIn() throws Exception {
		assertEquals(LoginActivity.class, startApp().getClass());
		login("bob", "bob123", MainActivity.class);
		// a stored user opens the main screen, which logs in again in the background
		Event relogin = awaitEvent(WQEventCode.HTTP_Login, new Callable<Object>() {
			@Override
			public Object call() {
				assertEquals(MainActivity.class, startApp().getClass());
				return null;
			}
		});
		assertTrue(relogin.isSuccess());
	}

	@Test
	public void backDuringTheSplashOpensNoScreen() {
		// The splash is destroyed before its delay runs out, and idling for the whole delay then
		// proves that no screen was started.
		Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
		idle(StartActivity.RemainTime);
		assertNull(nextActivity());
	}

	@Test
	public void emptyFieldsAreToldInOrderCompanyFirst() {
		Activity a = startApp();
		assertLoginTells(a, R.string.login_toast_input_company);
		type(a, "etCompany", "demo");
		assertLoginTells(a, R.string.login_toast_input_user);
		type(a, "etUser", "bob");
		assertLoginTells(a, R.string.login_toast_input_pwd);
	}

	@Test
	public void wrongPasswordOrUnknownCompanyShowsTheServersError() throws Exception {
		Activity a = startApp();
		type(a, "etCompany", "demo");
		type(a, "etUser", "bob");
		type(a, "etPwd", "nope");
		assertLoginShows(a, "wrong user name or password");
		// Only company and password change; the user field still holds bob.
		type(a, "etCompany", "nosuchco");
		type(a, "etPwd", "bob123");
		assertLoginShows(a, "company not found");
		assertNull(nextActivity());
	}

	/** Taps login and waits for the toast. */
	private static void assertLoginShows(Activity a, final String toast) throws Exception {
		click(a, "btnOK");
		waitFor(toast, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(toast);
			}
		});
	}

	/** Taps login: only the toast of the first empty field shows. */
	private static void assertLoginTells(Activity a, int id) {
		// Clears earlier toasts, since showedToast would otherwise match toasts from previous
		// taps.
		ShadowToast.reset();
		click(a, "btnOK");
		for (int t : new int[] {R.string.login_toast_input_company, R.string.login_toast_input_user,
				R.string.login_toast_input_pwd}) {
			// Each of the three toasts must show only if it is the expected one. For example,
			// after the company is typed only the user toast may appear. The message names the
			// toast that failed.
			assertEquals(a.getString(t), t == id, ShadowToast.showedToast(a.getString(t)));
		}
	}
}
