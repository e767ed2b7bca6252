/*
 * Checks three ways a logged-in app is notified. A role-change notice comes from the test IM
 * server. Report and comment posts raise per-function unread counts and a status-bar notification.
 * A broadcast arrives in the push library's message format. Tests poll through AppTestCase's
 * waitFor helpers until the app reacts, and read notifications through Robolectric's
 * NotificationManager shadow. Server records a test creates are deleted in finally blocks, so the
 * store stays as seeded.
 */
package com.garbenor.waiqing.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.RoleChangeActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Notices: a role change from the IM server, a push message in the status bar. */
public class NoticeTest extends AppTestCase {

	@Test
	public void roleChangeNoticeMakesALeaderAndReturnsToTheMainScreen() throws Exception {
		login("bob", "bob123", MainActivity.class);
		// Waits for the IM session first, so the notice has a connection to arrive on.
		waitForIm();
		sImServer.sendNotice("2002", "rolechange", "leader", "", null);
		final RoleChangeActivity dialog = waitForActivity(RoleChangeActivity.class);
		// The role is already switched when the dialog shows, before it is confirmed.
		assertTrue(WQApplication.isLeader());
		// the main screen opens and logs in again
		awaitEvent(WQEventCode.HTTP_Login, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				clickInDialog(dialog.getString(R.string.ok));
				return waitForActivity(MainActivity.class);
			}
		});
	}

	/** A new report notifies the writer's leader, a comment the report's writer: badges and "new content". */
	@Test
	public void newReportAndCommentNoticesCountAsUnreadAndNotify() throws Exception {
		login("alice", "alice123", MainActivity.class);
		waitForIm();
		// The counts are read before posting, so the check below only needs them to grow, whatever
		// earlier tests left; 36 keeps the weekly count and 35 the daily.
		final int weekly = WQApplication.getFunctionUnread("36");
		final int daily = WQApplication.getFunctionUnread("35");
		// Posted as user 2002, so per the doc comment the notice reaches the logged-in user as
		// that writer's leader.
		String bobs = post("/workreport/addweekly", "2002", "week=201501&week_summary=Old+week").getString("id");
		// The logged-in user's own daily report, which the comment below is attached to.
		String mine = post("/workreport/adddaily", "2001", "today_date=1420070400&today_summary=Old+day").getString("id");
		try {
			// User 2003 comments on it with type=1, which notifies the report's writer.
			post("/workreport/addcomm", "2003", "id=" + mine + "&type=1&content=Nice");
			// Each round idles 100 so incoming messages are handled between checks, and both
			// counters must rise before the wait ends.
			waitFor("unread", () -> { idle(100); return WQApplication.getFunctionUnread("36") > weekly && WQApplication.getFunctionUnread("35") > daily; });
			NotificationManager nm = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			boolean shown = false;
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				// Any notification whose ticker equals the notify_add text for a daily report sets
				// the flag; others leave it unchanged.
				shown |= n.tickerText.toString().equals(RuntimeEnvironment.getApplication().getString(R.string.notify_add, "Daily report"));
			}
			assertTrue(shown);
		} finally {
			// Both reports are removed even when an assertion fails.
			sServer.store().delete("work_reports", bobs);
			sServer.store().delete("work_reports", mine);
		}
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheMainScreen() throws Exception {
		login("bob", "bob123", MainActivity.class);
		Context app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast within the app's own receivers; the extra carries a chat
		// message stanza with a sender nick and a body.
		app.sendBroadcast(new Intent(com.baidu.android.pushservice.PushMessageReceiver.ACTION_MESSAGE)
				.setPackage(app.getPackageName())
				.putExtra(com.baidu.android.pushservice.PushMessageReceiver.EXTRA_MESSAGE,
						"<message from=\"2001@im/a\" to=\"2002@im\" nick=\"Alice Wang\" type=\"chat\"><body>hello</body></message>"));
		final NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(nm).size() > 0;
			}
		});
		// The notification is fetched by the receiver's fixed NOTIFICATION_ID rather than by
		// position.
		Notification n = shadowOf(nm).getNotification(PushMessageReceiver.NOTIFICATION_ID);
		// The ticker names the sender by the stanza's nick attribute; trim drops any surrounding
		// whitespace.
		assertEquals(app.getString(R.string.statusbar_single_contact_text_notify, "Alice Wang"), n.tickerText.toString().trim());
		// The intent saved behind the content PendingIntent shows where a tap on the notification
		// leads.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}
}
