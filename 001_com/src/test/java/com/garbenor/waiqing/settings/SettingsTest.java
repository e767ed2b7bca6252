/*
 * Walks the settings flows reached from the more tab against the test server: password change and
 * its validation toasts, logging out, the new-message sound switch, a new avatar, checking for an
 * update and returning to the tutorial. Screens are opened by clicking through the UI with
 * AppTestCase helpers. Each test then checks either the server store's JSON records or the toasts
 * and intents the app produces. Records a test changes (password, notify settings, avatar, release
 * url) are put back in finally blocks, so later tests see the seeded values.
 */
package com.garbenor.waiqing.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.garbenor.im.IMConfigManager;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the more tab: change the password, log out, new-message switches. */
public class SettingsTest extends AppTestCase {

	@Test
	public void changePasswordThenLogOut() throws Exception {
		MainActivity main = login("carol", "carol123", MainActivity.class);
		Activity pass = openChangePassword(main);
		// The record is read once and polled in place, so the wait below sees the server's update
		// on this same object.
		final JSONObject carol = sServer.store().get("users", "2003");
		try {
			enterPasswords(pass, "carol123", "carol456", "carol456");
			waitFor("new password stored", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "carol456".equals(carol.optString("password"));
				}
			});
		} finally {
			// Restores the seeded password even if the wait fails, so other tests can still log in
			// with it.
			carol.put("password", "carol123");
		}

		// The more tab is still current after openChangePassword, so its setting view can be
		// clicked directly.
		click(main.getCurrentTabActivity(), "viewSetting");
		Activity settings = nextActivity();
		clickItem(settings, settings.getString(R.string.setting_login_out));
		// Logging out asks for confirmation; the test passes once the login screen opens.
		clickInDialog(settings.getString(R.string.ok));
		waitForActivity(LoginActivity.class);
	}

	@Test
	public void newPasswordNeedsSixCharactersAndTheSameRepeat() throws Exception {
		Activity pass = openChangePassword(login("bob", "bob123", MainActivity.class));
		// Both new entries are six characters long but differ, so only the repeat check can fail
		// and its conflict toast shows.
		enterPasswords(pass, "bob123", "abcdef", "abcdeg");
		assertEquals(pass.getString(R.string.change_pass_twice_conflict), ShadowToast.getTextOfLatestToast());
		// The entries match but have only three characters, below the six the limit toast asks
		// for.
		enterPasswords(pass, "bob123", "abc", "abc");
		assertEquals(pass.getString(R.string.change_pass_limit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundSwitchIsSentToTheServer() throws Exception {
		Activity settings = openSettings(login("bob", "bob123", MainActivity.class));
		clickItem(settings, settings.getString(R.string.setting_new_message_notify));
		Activity notify = nextActivity();
		// The key under notify is looked up through IMConfigManager rather than spelled out here.
		final JSONObject bob = sServer.store().get("users", "2002");
		try {
			// clickBeside taps the control next to the sound label; one tap is expected to store 0
			// under the sound key.
			clickBeside(notify, notify.getString(R.string.notify_voice));
			waitFor("sound off stored", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					JSONObject stored = bob.optJSONObject("notify");
					return stored != null && "0".equals(stored.optString(IMConfigManager.getInstance().getMessageSoundNotifykey()));
				}
			});
		} finally {
			// Drops the whole notify object, so the record has none again.
			bob.remove("notify");
		}
	}

	/** A picture chosen on the profile becomes the avatar, which the full-size view shows from the object store. */
	@Test
	public void newAvatarIsShownFullSize() throws Exception {
		MainActivity main = login("bob", "bob123", MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_more));
		click(main.getCurrentTabActivity(), "viewHead");
		Activity info = nextActivity();
		final JSONObject bob = sServer.store().get("users", "2002");
		// opt gives null when there was no avatar, and put with null in org.json removes the key,
		// so the restore below also covers that case.
		Object old = bob.opt("avatar");
		try {
			click(info, "viewBgAvatar");
			// Item 1 of the chooser dialog is the option that starts an activity for a result,
			// answered below.
			shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(1);
			File png = new File(info.getCacheDir(), "me.png");
			FileOutputStream out = new FileOutputStream(png);
			// An 8x8 PNG in the cache directory serves as the chosen picture; its width of 8 is
			// how the image views are recognised later.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Answers the request the profile screen started with RESULT_OK and the file's URI, as
			// a picker would.
			shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(png)));
			// stored by the server, and its reply taken by the app
			waitFor("new avatar stored", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The stored URL must start with the oss.endpoint system property plus /xbqw/,
					// and the success toast shows the app accepted the server's reply.
					return bob.optString("avatar").startsWith(System.getProperty("oss.endpoint") + "/xbqw/")
							&& info.getString(R.string.toast_modify_success).equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// Lets pending work run before the record is restored.
			idle(0);
		} finally {
			// The old avatar goes back before the on-screen checks, which wait on the image views,
			// not on the record.
			bob.put("avatar", old);
		}
		final ImageView mine = (ImageView)view(info, "ivAvatar");
		// A bitmap 8 pixels wide tells the uploaded picture apart from any other drawable the view
		// may hold first.
		waitFor("new avatar on the profile", () -> mine.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable)mine.getDrawable()).getBitmap().getWidth() == 8);
		click(info, "ivAvatar");
		final ImageView iv = (ImageView)view(nextActivity(), "ivAvatar");
		// The full-size screen loads its own image; width 8 again shows it fetched the uploaded
		// picture.
		waitFor("avatar from the object store", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)iv.getDrawable()).getBitmap().getWidth() == 8;
			}
		});
	}

	/** Check update: a package the server doesn't hold fails to download; the release's goes to the installer. */
	@Test
	public void checkUpdateHandsTheReleaseToTheInstaller() throws Exception {
		Activity settings = openSettings(login("bob", "bob123", MainActivity.class));
		// The release record is changed in place; its url decides what the update screen
		// downloads.
		JSONObject release = sServer.store().get("releases", "android");
		try {
			// Points the release at a path the server does not hold, so the first download attempt
			// must fail.
			release.put("url", "/files/none.apk");
			clickItem(settings, settings.getString(R.string.setting_check_update));
			final Activity update = waitForActivity(CheckUpdateActivity.class);
			click(update, "btnDialogDownload");
			waitFor("download failed", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// showedToast looks through every toast shown, not only the latest.
					return ShadowToast.showedToast(update.getString(R.string.update_download_fail));
				}
			});
		} finally {
			// Restores the real package path before the second attempt.
			release.put("url", "/files/release.apk");
		}
		clickItem(settings, settings.getString(R.string.setting_check_update));
		click(waitForActivity(CheckUpdateActivity.class), "btnDialogDownload");
		// A one-element array lets the anonymous callable hand the found intent out.
		final Intent[] install = new Intent[1];
		waitFor("installer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll removes the next started intent from the queue, so the first non-null
				// one is kept.
				install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return install[0] != null;
			}
		});
		// The APK MIME type is what routes the intent to the package installer.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// the installer reads the app's private file through the app's provider, with a read grant
		assertEquals("content", install[0].getData().getScheme());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading through the content resolver and comparing with the server's bytes shows the
		// provider serves the downloaded file unchanged.
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData())) {
			assertArrayEquals(sServer.getFile("/files/release.apk"), in.readAllBytes());
		}
	}

	/** The tutorial, left while it loads, shows its tabs when the user comes back. */
	@Test
	public void tutorialLeftWhileLoadingShowsItsTabsOnReturn() throws Exception {
		Activity settings = openSettings(login("bob", "bob123", MainActivity.class));
		clickItem(settings, settings.getString(R.string.setting_tutorial));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final ActivityController<TutorialTabActivity> tutorial;
		// Setup, pause and stop all run inside the block, so the screen is already stopped by the
		// time the server's reply can come.
		synchronized (sServer) { // the server answers only after the user has left
			tutorial = Robolectric.buildActivity(TutorialTabActivity.class, open).setup();
			tutorial.pause().stop();
		}
		// Coming back restarts and resumes the screen, which must now build its tabs from the late
		// reply.
		tutorial.restart().resume();
		// A page count above zero means the tabs were built.
		waitFor("tutorial tabs", () -> tutorial.get().getPageCount() > 0);
		// Runs the rest of the lifecycle, so the activity is torn down before the next test.
		tutorial.pause().stop().destroy();
	}

	/** More tab, settings. */
	private static Activity openSettings(MainActivity main) {
		// The more tab's content becomes the current tab activity, which holds viewSetting.
		clickText(main, main.getString(R.string.main_tab_more));
		click(main.getCurrentTabActivity(), "viewSetting");
		return nextActivity();
	}

	/** More tab, own card, change password. */
	private static Activity openChangePassword(MainActivity main) {
		clickText(main, main.getString(R.string.main_tab_more));
		click(main.getCurrentTabActivity(), "viewHead");
		Activity info = nextActivity();
		// Change password is an item of the profile screen opened from the own card.
		clickItem(info, info.getString(R.string.user_info_change_pass));
		return nextActivity();
	}

	/**
	 * Fills the old, new and repeated boxes by view name, then taps ok; validation failures appear
	 * as toasts.
	 */
	private static void enterPasswords(Activity pass, String old, String pwd, String repeat) {
		type(pass, "etPwd", old);
		type(pass, "etPwdNew", pwd);
		type(pass, "etPwdRe", repeat);
		clickText(pass, pass.getString(R.string.ok));
	}
}
