package com.garbenor.waiqing.ui.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.map.XLatLng;
import com.garbenor.stub.xmpp.XmppServer;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.FunctionFormsTest;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.locate.LocateTest;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LocationSubordinateActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.SubordinateDistributeLocusTabActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** A worker's uploaded positions as the leader sees them. */
public class LocusTest extends AppTestCase {

	/** Another day of the month shows in the history under its date (today once), and its track opens from there. */
	@Test
	public void workersPositionShowsAsTheDaysTrackAndInTheMonthsHistory() throws Exception {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		day.set(Calendar.HOUR_OF_DAY, 10);
		for (String at : new String[] {"lat=39.91&lng=116.40", "lat=39.92&lng=116.40", "lat=39.92&lng=116.40", "lat=39.93&lng=116.40"}) { // 2.2 km, a stay, ending on the move
			day.add(Calendar.MINUTE, 10);
			post("/locus/timeupload", "2002", at + "&location_type=3&uptime=" + day.getTimeInMillis() / 1000);
		}
		final LocusActivity locus = openBobsTrack();
		clickText(locus, locus.getString(R.string.history_guiji));
		HistoryLocusActivity history = FunctionFormsTest.pick(locus, HistoryLocusActivity.class,
				DateFormatUtils.format(day.getTimeInMillis() / 1000, DateFormatUtils.getMd()));
		assertEquals(1, Collections.frequency(texts(history), DateFormatUtils.format(System.currentTimeMillis() / 1000, DateFormatUtils.getMd())));
		final String total = locus.getString(R.string.locus_total_length, "2.2");
		waitFor("track", () -> ((TextView)view(locus, "tvLocusInfo")).getText().toString().contains(total));
		ViewGroup buttons = (ViewGroup)view(locus, "viewRightBtn");
		buttons.getChildAt(buttons.getChildCount() - 1).performClick(); // the list
		assertTrue(row(locus, locus.getString(R.string.locus_zhong)) >= 0); // an earlier day has ended: its last point is the end
	}

	/** A tap on a stretch of the track that runs due north, so straight up on the map, selects it. */
	@Test
	public void tapOnATrackRunningDueNorthSelectsIt() throws Exception {
		dropPoints(); // other tests' positions of the day
		LocateTest.uploadAs("bob", "bob123", 39.91, 116.40);
		phoneUploads("2002", 39.93, 116.40);
		WQApplication.logout();
		final LocusActivity locus = openTrack(login("alice", "alice123", MainActivity.class));
		final String total = locus.getString(R.string.locus_total_length, "2.2");
		waitFor("track", () -> ((TextView)view(locus, "tvLocusInfo")).getText().toString().contains(total));
		Point p = locus.getMap().getProjection().toScreenLocation(new XLatLng(39.92, 116.40));
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			locus.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x + 3, p.y, 0));
		}
		idle(0);
		assertTrue(texts(locus).stream().anyMatch(t -> t.startsWith(locus.getString(R.string.move))));
	}

	/** Locating the worker now asks his phone over IM; the phone's answer shows where he is. */
	@Test
	@SuppressWarnings("unchecked")
	public void locatingNowShowsThePhonesAnswer() throws Exception {
		final LocusActivity locus = openBobsTrack();
		waitForIm();
		Thread.sleep(300); // the session's presence follows its login; notices before it wait for the next login
		Field f = XmppServer.class.getDeclaredField("mOffline");
		f.setAccessible(true);
		final Map<String, List<String>> offline = (Map<String, List<String>>)f.get(sImServer);
		try {
			clickText(locus, locus.getString(R.string.locus_ta_location));
			// Bob's phone is not the one under test: the request waits for it, and it answers as its app does
			waitFor("Bob's phone asked", () -> String.valueOf(offline.get("2002")).contains("type=\"locate\""));
			waitFor("start told", () -> locus.getString(R.string.locus_ta_start_locating).equals(ShadowToast.getTextOfLatestToast()));
			post("/locus/online", "2002", "id=2001&status=0"); // no fix this time
			final String failed = locus.getString(R.string.locus_can_not_get_ta_location_by_ta_fail);
			waitFor("failure told", () -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed) != null);
			post("/locus/online", "2002", "id=2001&status=1&lat=39.95&lng=116.35&acc=15&location=Beihai+Park&location_type=3");
			waitFor("Bob's position", () -> texts(locus).stream().anyMatch(t -> t.startsWith("Beihai Park")));
		} finally {
			// the request is not left for Bob's next login
			synchronized (offline) {
				if (offline.containsKey("2002")) {
					offline.get("2002").removeIf(m -> m.contains("type=\"locate\""));
				}
			}
		}
	}

	/** Bob in-line, Carol offline with her last position of an hour ago, Dan with no location task; choosing Sales leaves the others out. */
	@Test
	public void leaderSeesTheWorkerInLineOnTheDistributionMap() throws Exception {
		post("/locus/timeupload", "2003", "lat=39.92&lng=116.41&location_type=3&uptime=" + (System.currentTimeMillis() / 1000 - 3600));
		sServer.store().put("roles", new JSONObject().put("id", "noloc").put("loc_auth", 0)); // location upload off
		sServer.store().put("users", new JSONObject().put("id", "2009").put("name", "Dan Sun").put("com_id", "1001")
				.put("dept_id", "d3").put("leader_id", "2001").put("role_id", "noloc"));
		try {
			distributionMap();
		} finally {
			sServer.store().delete("users", "2009");
			sServer.store().delete("roles", "noloc");
		}
	}

	private void distributionMap() throws Exception {
		MainActivity main = leaderAfterBobUploads();
		openLink(main, "xbwq://navigate.native.online");
		final SubordinateDistributeLocusTabActivity tabs = waitForActivity(SubordinateDistributeLocusTabActivity.class);
		final String inline = "1\n" + tabs.getString(R.string.locus_realtimereview_inline);
		waitFor("Bob in-line", () -> {
			idle(1000); // the look ends when the phones answered or its time is up
			return texts(tabs).contains(inline);
		});
		final String mapped = tabs.getString(R.string.locus_realtimereview_haslocationinfowithnumberinmap, 1);
		waitFor("Carol's last position", () -> {
			idle(1000); // the tabs take clicks once the look ended
			clickText(tabs, "1\n" + tabs.getString(R.string.locus_realtimereview_offline_simple));
			return texts(tabs).stream().anyMatch(t -> t.contains(mapped));
		});
		final String noLocationTask = tabs.getString(R.string.locus_subordinatedistribute_nolocationtask);
		waitFor("Dan with no location task", () -> {
			idle(1000);
			clickText(tabs, "1\n" + tabs.getString(R.string.locus_realtimereview_notask));
			return texts(tabs).contains("Dan Sun") && texts(tabs).stream().anyMatch(t -> t.startsWith(noLocationTask + "(")); // his group, not 未考勤
		});
		tabs.getViewTitleRight().performClick(); // the chooser: Sales' level opens, Bob is picked
		ShadowActivity.IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
		final Activity chooser = Robolectric.buildActivity(LocationSubordinateActivity.class, request.intent).setup().get();
		waitFor("departments", () -> texts(chooser).contains("Sales"));
		clickBeside(chooser, "Sales"); // a department is chosen whole, and shows so
		View sales = findText(chooser.getWindow().getDecorView(), "Sales");
		while (sales.findViewById(R.id.ivCheck) == null) {
			sales = (View)sales.getParent();
		}
		assertEquals(R.drawable.gen_icon_check_s, shadowOf(((ImageView)sales.findViewById(R.id.ivCheck)).getDrawable()).getCreatedFromResId());
		click(chooser, "btnOK");
		shadowOf(tabs).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitFor("Bob alone", () -> {
			idle(1000);
			return texts(tabs).contains("0\n" + tabs.getString(R.string.locus_realtimereview_offline_simple));
		});
	}

	@Test
	public void leavingTheFenceWarnsTheLeaderWhoClearsTheWarnings() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		waitForIm();
		Thread.sleep(300); // the session's presence follows its login; notices before it wait for the next login
		phoneUploads("2002", 39.93, 116.3975); // Bob, 2.3 km from his fence at the head office
		clickText(main, main.getString(R.string.message));
		clickItem(main.getCurrentTabActivity(), main.getString(R.string.fence_warning));
		final FenceWarningActivity fw = waitForActivity(FenceWarningActivity.class);
		waitFor("warning listed", () -> texts(fw).contains("Bob Li(Sales)"));
		clickText(fw, fw.getString(R.string.clear_list));
		clickInDialog(fw.getString(R.string.ok));
		waitFor("cleared", () -> !texts(fw).contains("Bob Li(Sales)"));
		assertTrue(sServer.store().find("locus_offduty", "uid", "2002").get(0).optBoolean("cleared"));
	}

	/** A tap on a warning opens its detail; a swipe to the left shows its delete button, which clears it. */
	@Test
	public void aWarningOpensOnATapAndIsDeletedAfterASwipe() throws Exception {
		List<String> before = new java.util.ArrayList<String>();
		for (JSONObject o : sServer.store().find("locus_offduty", "uid", "2002")) {
			before.add(o.getString("id"));
		}
		try {
			MainActivity main = login("alice", "alice123", MainActivity.class);
			phoneUploads("2002", 39.93, 116.3975);
			clickText(main, main.getString(R.string.message));
			clickItem(main.getCurrentTabActivity(), main.getString(R.string.fence_warning));
			final FenceWarningActivity fw = waitForActivity(FenceWarningActivity.class);
			waitFor("warning listed", () -> texts(fw).contains("Bob Li(Sales)"));
			idle(100);
			View row = findText(fw.getWindow().getDecorView(), "Bob Li(Sales)");
			while (!(row.getParent() instanceof ListView)) {
				row = (View)row.getParent();
			}
			ListView lv = (ListView)row.getParent();
			int y = row.getTop() + row.getHeight() / 2;
			touch(lv, MotionEvent.ACTION_DOWN, 100, y);
			touch(lv, MotionEvent.ACTION_UP, 100, y);
			idle(500);
			waitForActivity(FenceWarningDetailActivity.class);
			final View tapped = row;
			// the list redraws its rows, the warning now read, once the detail has loaded
			waitFor("warning read", () -> ((FenceWarningActivity.OffDutyRecord)lv.getItemAtPosition(lv.getPositionForView(tapped))).read_status);
			touch(lv, MotionEvent.ACTION_DOWN, 300, y);
			touch(lv, MotionEvent.ACTION_MOVE, 200, y);
			touch(lv, MotionEvent.ACTION_UP, 100, y);
			View delete = row.findViewById(R.id.btnDelete);
			assertEquals(View.VISIBLE, delete.getVisibility());
			delete.performClick();
			clickInDialog(fw.getString(R.string.ok));
			waitFor("deleted", () -> !texts(fw).contains("Bob Li(Sales)"));
		} finally {
			for (JSONObject o : sServer.store().find("locus_offduty", "uid", "2002")) {
				if (!before.contains(o.getString("id"))) {
					sServer.store().delete("locus_offduty", o.getString("id"));
				}
			}
		}
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle(100);
	}

	/** The day's track lists Bob's stay, the time his phone was off (with its power to look at) and the task he wrote. */
	@Test
	public void theDaysTrackShowsTheStayThePhoneOffAndTheBusiness() throws Exception {
		for (JSONObject tr : sServer.store().find("task_reports", "uid", "2002")) { // other tests' business of the day
			sServer.store().delete("task_reports", tr.getString("id"));
		}
		LocateTest.uploadAs("bob", "bob123", 39.91, 116.40);
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis() / 1000;
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long step = (now - c.getTimeInMillis() / 1000) / 5; // four times of today before now
		String[] at = {"lat=39.91&lng=116.40&power=80", "lat=39.91&lng=116.40&power=75", null, "lat=39.92&lng=116.40&power=70"};
		for (int i = 0; i < 4; i++) {
			long t = now - (5 - i) * step + 1;
			if (at[i] == null) {
				post("/locus/upstatus", "2002", "status=[{\"error_code\":\"2\",\"time\":" + t + "}]"); // the phone shut down
			} else {
				post("/locus/timeupload", "2002", at[i] + "&location_type=3&uptime=" + t);
			}
		}
		post("/hold/task/add", "2002", "uid=2001&content=Visit+Acme&location=Acme");
		WQApplication.logout();
		final LocusActivity locus = openTrack(login("alice", "alice123", MainActivity.class));
		ViewGroup buttons = (ViewGroup)view(locus, "viewRightBtn");
		buttons.getChildAt(buttons.getChildCount() - 1).performClick(); // the list
		waitFor("stay", () -> row(locus, locus.getString(R.string.stay)) >= 0);
		ListView lv = (ListView)view(locus, "lv");
		lv.getAdapter().getView(row(locus, "\u5173\u673a"), null, lv).findViewById(R.id.viewLookPower).performClick(); // phone off
		waitForText(waitForActivity(LocusPowerActivity.class), "75%");
		int task = row(locus, " Tasks"); // the task opens from its business record
		lv.performItemClick(lv.getAdapter().getView(task, null, lv), task, task);
		waitFor("task opened", () -> {
			Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return detail != null && sServer.store().findFirst("tasks", "content", "Visit Acme").getString("id").equals(detail.getStringExtra("id"));
		});
	}

	@Test
	public void offDutyStatisticsAndTrackAnalysisShowTheWorker() throws Exception {
		LocateTest.uploadAs("bob", "bob123", 39.93, 116.3975); // outside his fence
		long yesterday = System.currentTimeMillis() / 1000 - 86400;
		for (String at : new String[] {"lat=39.93&lng=116.3975", "lat=39.94&lng=116.3975"}) { // 1.1 km
			post("/locus/timeupload", "2002", at + "&location_type=3&uptime=" + yesterday++);
		}
		long now = System.currentTimeMillis() / 1000;
		post("/locus/timeupload", "2003", "lat=39.92&lng=116.41&location_type=5&uptime=" + (now - 60)); // Carol's mock fix, a minute
		post("/locus/timeupload", "2003", "lat=39.92&lng=116.41&location_type=3&uptime=" + now);
		WQApplication.logout();
		MainActivity main = login("alice", "alice123", MainActivity.class);
		openLink(main, "xbwq://navigate.native.history_analyzee");
		final OffDutyStatisticTabActivity stat = waitForActivity(OffDutyStatisticTabActivity.class);
		final String once = "1" + stat.getString(R.string.ci) + "\n";
		waitFor("Bob's time off duty", () -> texts(stat).contains("Bob Li") && texts(stat).stream().anyMatch(t -> t.startsWith(once)));
		clickText(stat, once + WUtils.getDisTimeShow(60, false, true)); // Carol's abnormal time
		final OffDutyDetailActivity detail = waitForActivity(OffDutyDetailActivity.class);
		waitFor("her mock fix", () -> texts(detail).contains("\u5f02\u5e38"));
		// a sort still under way when the day before loads leaves that day's rows alone
		List<Runnable> sorts = new java.util.ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(sorts::add);
		clickText(stat, stat.getString(R.string.locus_realtimereview_offwork));
		awaitEvent("/Locus/OffdutySummary", () -> {
			clickText(stat, stat.getString(R.string.prev_day));
			return null;
		});
		sorts.forEach(Runnable::run);
		idle(100);
		assertFalse(texts(stat).contains(once + WUtils.getDisTimeShow(60, false, true)));
		openLink(main, "xbwq://navigate.native.track"); // yesterday's tracks: Bob's, none of Carol's
		final UserTrackAnalysisTabActivity analysis = waitForActivity(UserTrackAnalysisTabActivity.class);
		final String offline = analysis.getString(R.string.locus_realtimereview_offline) + ":"; // Carol, not staying
		waitFor("analysis", () -> texts(analysis).contains("Bob Li (Sales-Sales)"));
		clickText(analysis, "\u65e0\u8f68\u8ff9"); // those with no track
		waitFor("Carol offline", () -> texts(analysis).stream().anyMatch(t -> t.contains(offline)));
		// the mileage tab's page: each one's distance that day; another day chosen, the page switches to it
		clickText(analysis, analysis.getString(R.string.locus_track_analysis_mileage));
		final Activity mileage = analysis.getActivity(0);
		waitFor("mileage page", () -> ReflectionHelpers.getField(mileage, "mUrl") != null);
		String url = ReflectionHelpers.getField(mileage, "mUrl"); // the page the screen loads
		final ShadowWebView web = shadowOf((WebView)view(mileage, "wb"));
		String page = get(url);
		assertTrue(page, page.contains("Bob Li</td><td>1.1 km") && page.contains("function switchDay("));
		assertNotEquals(View.VISIBLE, view(mileage, "viewFail").getVisibility());
		click(analysis, "tvTime");
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(1); // the day before yesterday
		waitFor("day switched", () -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:switchDay("));
		String day = web.getLastLoadedUrl().replaceAll("\\D", ""); // what the page's switchDay loads:
		String other = get(url.replaceFirst("time=\\d+", "time=" + day));
		assertTrue(other, other.contains(new SimpleDateFormat("yyyyMMdd").format(new Date((yesterday - 86400) * 1000))) && other.contains("Bob Li</td><td>0.0 km"));
	}

	/** The page at the URL, as the web view loads it. */
	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	@After
	public void dropPoints() {
		for (String kind : new String[] {"locus_points", "locus_offduty", "locus_unusual"}) {
			for (JSONObject p : sServer.store().list(kind)) {
				sServer.store().delete(kind, p.optString("id"));
			}
		}
	}

	/** The position in the screen's list, shown or not, of the row with a text that holds the given one, or -1. */
	static int row(Activity a, String text) {
		ListView lv = (ListView)view(a, "lv");
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv)).stream().anyMatch(t -> t.contains(text))) {
				return i;
			}
		}
		return -1;
	}

	/** Bob's phone uploads; Alice, his leader, opens his track from the org list (manage report's link). */
	static LocusActivity openBobsTrack() throws Exception {
		return openTrack(leaderAfterBobUploads());
	}

	static LocusActivity openTrack(MainActivity main) throws Exception {
		openLink(main, "xbwq://navigate.native.history_track");
		LocusOrgActivity org = waitForActivity(LocusOrgActivity.class);
		clickItem(org, "Sales");
		clickItem(org, "Bob Li");
		return waitForActivity(LocusActivity.class);
	}

	/** Bob's phone uploads its position; then Alice, his leader, logs in. */
	static MainActivity leaderAfterBobUploads() throws Exception {
		LocateTest.uploadAs("bob", "bob123", 39.91, 116.40);
		WQApplication.logout();
		return login("alice", "alice123", MainActivity.class);
	}

	/** A phone's upload, as LocateService posts it (that of another phone than the one under test). */
	static void phoneUploads(String uid, double lat, double lng) throws Exception {
		post("/locus/timeupload", uid, "lat=" + lat + "&lng=" + lng + "&location_type=3");
	}

	/** Taps a link of the manage-report web pages: the app's URL handlers take it. */
	static void openLink(Activity a, String url) {
		for (WebUrlOverridePlugin p : XApplication.getManagers(WebUrlOverridePlugin.class)) {
			p.onOverrideUrlLoading(a, url);
		}
	}
}
