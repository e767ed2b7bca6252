/*
 * Drives the punch screen end to end against the stub server. Each test enters through openDaka,
 * which grants location permission, logs in, opens Attendance from the function grid, simulates a
 * GPS fix and lets settle wait out the shift requests. punch and confirm pick a shift, tap
 * punch-in and check the dialog's status text before confirming. waitForPunch then reads the
 * record the server stored in att_punches. Later screens are reached from the punch screen or
 * through openLink, and dropPunches empties att_punches after every test so the next one sees only
 * its own punches.
 */
package com.garbenor.waiqing.ui.daka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.activity.main.FunctionActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Punching in and out, reminders, own records and the team's records. */
public class AttendanceTest extends AppTestCase {

	/**
	 * Coordinates the site check is tested against; the outside-the-site tests add 0.01 degrees of
	 * latitude, about 1.1 km north, well past the 300 m radius.
	 */
	static final double LAT = 39.9087, LNG = 116.3975; // the seeded site "Head office", 300 m

	@Test
	public void punchInAndOutInsideTheSiteAreStoredAsNormal() throws Exception {
		// The stub server keys Bob's punches under uid 2002, the value both waitForPunch and the
		// final count below look up.
		DakaActivity daka = openDaka("bob", "bob123", LAT, LNG);
		punch(daka, "Flexible hours", daka.getString(R.string.daka_status_normal));
		JSONObject p = waitForPunch("2002");
		// The stored status is compared as JSON text: a punch inside the site that the dialog
		// called normal must be stored as the single value "1".
		assertEquals("[\"1\"]", p.getJSONArray("status").toString());
		// Punch-out is tapped only once the punch-in button has turned disabled, after the
		// punch-in was taken.
		waitFor("punched in", () -> !view(daka, "btnWork").isEnabled());
		click(daka, "btnOffWork");
		confirm(daka, daka.getString(R.string.daka_status_normal));
		// Two records for the same uid show that the punch-out was stored as its own record beside
		// the punch-in.
		waitFor("punch-out stored", () -> sServer.store().find("att_punches", "uid", "2002").size() == 2);
	}

	@Test
	public void loginSetsTheReminderWhichNotifiesAndOpensThePunchScreen() throws Exception {
		login("alice", "alice123", MainActivity.class);
		Context c = RuntimeEnvironment.getApplication();
		// The shadow keeps every alarm set through AlarmManager; the loop keeps the one whose
		// PendingIntent targets AlarmDakaUpReceiver, the last one if several match.
		ShadowAlarmManager am = shadowOf((AlarmManager)c.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlarmDakaUpReceiver.class.getName())) {
				alarm = a;
			}
		}
		assertTrue("no punch-in reminder set", alarm != null);
		// Makes MainActivity the top task before the alarm fires, so the receiver runs while the
		// app appears to be in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(c, MainActivity.class);
		shadowOf((ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		am.fireAlarm(alarm);
		// Runs the work the receiver queued, so the notification and the started activity can be
		// checked.
		idle(0);
		assertTrue(shadowOf((NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
				.anyMatch(n -> c.getString(R.string.daka_alarm_tip1).equals(n.extras.getString("android.text")))); // beside any new-report notice
		waitForActivity(AlarmDakaActivity.class);
		// The go button of the reminder dialog must lead on to the punch screen.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), c.getString(R.string.daka_alarm_dialog_go));
		waitForActivity(DakaActivity.class);
	}

	@Test
	public void punchOutsideTheSiteIsFlaggedAndExplainedFromMyRecords() throws Exception {
		// Starting 0.01 degrees north of the site puts the fix outside it, so the dialog must show
		// the location-error status and the record must hold "7".
		DakaActivity daka = openDaka("carol", "carol123", LAT + 0.01, LNG);
		punch(daka, "Flexible hours", daka.getString(R.string.daka_status_loc_error));
		JSONObject p = waitForPunch("2003");
		assertEquals("[\"7\"]", p.getJSONArray("status").toString());
		// After an abnormal punch an explanation is offered; declining it here leaves the
		// explanation to be added from the records.
		answerExplanationOffer(daka.getString(R.string.ok)); // not now
		clickText(daka, daka.getString(R.string.check_work_record_simple));
		final CheckInRecordUserMonthRecordActivity month = waitForActivity(CheckInRecordUserMonthRecordActivity.class);
		// The month grid cell shows the shift name and the location-error label on two lines, and
		// clicking that same text opens the day.
		final String cell = "Flexible hours\n" + daka.getString(R.string.daka_loc_error);
		waitFor("month record", () -> texts(month).contains(cell));
		clickText(month, cell);
		final CheckInRecordDetailActivity detail = waitForActivity(CheckInRecordDetailActivity.class);
		waitFor("day record", () -> texts(detail).contains(detail.getString(R.string.explain)));
		clickItem(detail, detail.getString(R.string.explain));
		CheckInRecordExplainActivity explain = waitForActivity(CheckInRecordExplainActivity.class);
		type(explain, "et", "Visiting a client");
		clickText(explain, explain.getString(R.string.submit));
		// p is the object waitForPunch returned from the store, so the check passes only when the
		// server writes the explanation into that same record.
		waitFor("explanation stored", () -> "Visiting a client".equals(p.optString("explain")));
	}

	@Test
	public void teamTodayAndMonthListsShowThePunchAndFilter() throws Exception {
		DakaActivity daka = openDaka("alice", "alice123", LAT, LNG);
		punch(daka, "Flexible hours", daka.getString(R.string.daka_status_normal));
		waitForPunch("2001");
		openLink(daka, "xbwq://navigate.native.attendance_detail");
		final CheckInRecordTabActivity tabs = waitForActivity(CheckInRecordTabActivity.class);
		waitFor("today", () -> texts(tabs).containsAll(Arrays.asList("Alice Wang", "Flexible hours", "Bob Li")));
		List<String> today = texts(tabs);
		// In the list's text order each person's status follows the name: Alice punched inside the
		// site and shows normal, Bob has not punched in this test and shows the error label.
		assertEquals(daka.getString(R.string.daka_normal), today.get(today.indexOf("Alice Wang") + 1));
		assertEquals(daka.getString(R.string.daka_error), today.get(today.indexOf("Bob Li") + 1));
		clickText(tabs, daka.getString(R.string.find)); // today's list of those who did not punch
		idle(100); // the filter panel slides in
		clickText(tabs, daka.getString(R.string.daka_neverdaka));
		clickText(tabs, daka.getString(R.string.ok));
		// Everyone but Alice has not punched, so the filtered total is the user count minus one;
		// with four users it reads 3.
		final int others = sServer.store().list("users").size() - 1; // everyone but Alice
		// Each check idles 50 ms first, so the filtered reply can reach the list before its texts
		// are read.
		waitFor("filtered", () -> { idle(50); return texts(tabs).contains(daka.getString(R.string.daka_total, others)); });
		assertTrue(!texts(tabs).contains("Alice Wang"));
		clickText(tabs, daka.getString(R.string.daka_month_summary)); // one normal shift-day this month
		waitFor("month summary", () -> texts(tabs).contains("Alice Wang"));
		List<String> month = texts(tabs);
		// The value after Alice's name in the month summary is her count of normal days, which her
		// one punch makes 1.
		assertEquals("1", month.get(month.indexOf("Alice Wang") + 1));
		// The id parameter turns the same link into one shift's list instead of the tabs.
		openLink(daka, "xbwq://navigate.native.attendance_detail?id=s2"); // one shift's list
		final CheckInRecordTodayDetailListActivity shift = waitForActivity(CheckInRecordTodayDetailListActivity.class);
		waitFor("shift's list", () -> texts(shift).contains("Alice Wang"));
		assertTrue(texts(shift).get(0).contains("Flexible hours")); // the shift's name in the title
	}

	/** Punch rules: a shift that limits punches to its sites refuses one outside; a late punch asks for an explanation. */
	@Test
	public void nightShiftRefusesPunchOutsideAndFlagsLatePunch() throws Exception {
		DakaActivity daka = openDaka("carol", "carol123", LAT + 0.01, LNG);
		((WifiManager)daka.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		punch(daka, "Night shift", daka.getString(R.string.daka_status_loc_error) + "\u3001"); // and late
		waitFor("not in area", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(daka.getString(R.string.data_not_in_area)));
		// A refused punch leaves nothing in att_punches.
		assertTrue(sServer.store().find("att_punches", "uid", "2003").isEmpty());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), daka.getString(R.string.ok));
		// After the refusal, refresh and a fix inside the site let the second attempt pass the
		// location rule, so it is judged on its time alone.
		click(daka, "ivRefresh");
		locate(daka, LAT, LNG);
		settle();
		click(daka, "btnWork");
		// An empty expected status makes startsWith true for any dialog text, because which status
		// shows depends on how late the current time is.
		confirm(daka, ""); // late by more than the 10 minutes allowed (time error) or less (late)
		assertTrue(Arrays.asList("[\"2\"]", "[\"5\"]").contains(waitForPunch("2003").getJSONArray("status").toString()));
		answerExplanationOffer(daka.getString(R.string.daka_now_fill));
		waitForActivity(CheckInRecordDetailActivity.class);
	}

	/** A shift chosen before the first position fix shows its sites; punching in asks to wait for the fix. */
	@Test
	public void shiftChosenBeforeTheFirstFixAsksToWaitForIt() throws Exception {
		// NaN for both coordinates makes openDaka skip locate, so the screen has no fix when the
		// shift is picked.
		DakaActivity daka = openDaka("bob", "bob123", Double.NaN, Double.NaN);
		clickText(daka, "Flexible hours");
		settle();
		click(daka, "btnWork");
		assertEquals(daka.getString(R.string.daka_no_location), ShadowToast.getTextOfLatestToast());
	}

	/** A rota shift offers time off for yesterday; its punch dialog is dated yesterday. */
	@Test
	public void rotaTimeOffForYesterdayIsDatedYesterday() throws Exception {
		// Seeds an extra shift for company 1001 that the punch screen lists as Rota; the finally
		// block deletes it so other tests see only the seeded shifts.
		sServer.store().put("shifts", new JSONObject().put("id", "s9").put("com_id", "1001").put("name", "Rota").put("type", "2")
				.put("is_loc", "0").put("times", new JSONArray("[{\"type\":\"1\",\"time\":-1},{\"type\":\"2\",\"time\":-1}]")));
		try {
			DakaActivity daka = openDaka("bob", "bob123", LAT, LNG);
			clickText(daka, "Rota");
			settle();
			click(daka, "btnOffWork");
			// The expected date uses the same format helper and padding the dialog text is built
			// with, one day's milliseconds (24 × 3600 × 1000) before now.
			String yesterday = DateFormatUtils.getDateFormat(" yyyy-MM-dd ").format(new Date(System.currentTimeMillis() - 86400000L));
			waitFor("punch dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
					.contains(daka.getString(R.string.daka_xiujia_yesterdaytime, yesterday)));
		} finally {
			sServer.store().delete("shifts", "s9");
		}
	}

	/** Taps a link of the app's web pages: the app's URL handlers take it. */
	static void openLink(Activity a, String url) {
		// Every registered WebUrlOverridePlugin is handed the URL, so whichever handles that path
		// opens its screen; the return values are ignored.
		for (WebUrlOverridePlugin p : XApplication.getManagers(WebUrlOverridePlugin.class)) {
			p.onOverrideUrlLoading(a, url);
		}
	}

	/**
	 * Runs after each test and deletes every punch by id, so no test sees another test's records.
	 */
	@After
	public void dropPunches() {
		for (JSONObject p : sServer.store().list("att_punches")) {
			sServer.store().delete("att_punches", p.optString("id"));
		}
	}

	/** Picks the shift, taps the punch-in button and confirms; the dialog showed the status. */
	static void punch(DakaActivity daka, String shift, String status) throws Exception {
		// Clicking the shift's name selects it; settle then waits for the requests the selection
		// starts.
		clickText(daka, shift);
		settle();
		click(daka, "btnWork");
		confirm(daka, status);
	}

	/** Confirms the punch dialog after checking the status it shows (the text after the time). */
	static void confirm(final DakaActivity daka, String status) throws Exception {
		// The dialog counts as ready only once it has an OK button and the screen's progress
		// dialog is gone, so a loading dialog is not taken for the punch dialog.
		waitFor("punch dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null && !daka.isXProgressDialogShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// Index 1 of the dialog's texts is the status line after the time; on failure the message
		// prints every text of the dialog.
		assertTrue(texts(d.getWindow().getDecorView()) + "", texts(d.getWindow().getDecorView()).get(1).startsWith(status));
		d.findViewById(R.id.btnOK).performClick();
	}

	/** Waits for the offer to explain an abnormal punch and answers it. */
	static void answerExplanationOffer(String button) throws Exception {
		// The offer is recognised by its fill-now text; the button argument then declines with OK
		// or opens the day detail with fill-now.
		waitFor("explanation offered", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(RuntimeEnvironment.getApplication().getString(R.string.daka_now_fill)));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
	}

	static JSONObject waitForPunch(final String uid) throws Exception {
		waitFor("punch stored", () -> !sServer.store().find("att_punches", "uid", uid).isEmpty());
		// Lets the app handle the reply before the first record found for the uid is returned.
		idle(0);
		return sServer.store().find("att_punches", "uid", uid).get(0);
	}

	/** Logs in, sets the phone's position and opens the punch screen from the function grid. */
	static DakaActivity openDaka(String user, String pwd, double lat, double lng) throws Exception {
		// Location permission is granted before login, so the punch screen can take the simulated
		// fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = login(user, pwd, MainActivity.class);
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(((FunctionActivity)main.getCurrentTabActivity()), "Attendance");
		DakaActivity daka = waitForActivity(DakaActivity.class);
		if (!Double.isNaN(lat)) { // NaN: no fix yet
			locate(daka, lat, lng);
		}
		// The selectdaka group is filled from the server's shift reply, so it stays empty until
		// the shifts have arrived.
		waitFor("shifts", () -> ((ViewGroup)view(daka, "selectdaka")).getChildCount() > 0);
		settle();
		return daka;
	}

	/** Lets the replies of the requests in flight arrive (the screen asks for its shifts twice). */
	static void settle() throws Exception {
		// The wait ends once the clockinparam event stops running; the five 30 ms sleeps, each
		// followed by idle, let a later request and the UI work posted from its reply finish too.
		waitFor("shifts reply", () -> !AndroidEventManager.getInstance().isEventRunning("/attendance/attendance/clockinparam"));
		for (int i = 0; i < 5; i++) {
			Thread.sleep(30);
			idle(0);
		}
	}

	public static void locate(Activity a, double lat, double lng) {
		// Builds a GPS-provider fix stamped with the current time and pushes it through the shadow
		// LocationManager to the listeners the activity registered.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager)a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}
}
