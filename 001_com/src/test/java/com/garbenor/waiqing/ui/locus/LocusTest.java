package com.garbenor.waiqing.ui.locus;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.stub.xmpp.XmppServer;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.locate.LocateTest;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.SubordinateDistributeLocusTabActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** J29-J32: a worker's uploaded positions as the leader sees them. */
public class LocusTest extends AppTestCase {

	@Test
	public void workersPositionShowsAsTheDaysTrackAndInTheMonthsHistory() throws Exception {
		final LocusActivity locus = openBobsTrack();
		final String total = locus.getString(R.string.locus_total_length, "0.0");
		waitFor("track", () -> ((TextView)view(locus, "tvLocusInfo")).getText().toString().contains(total));
		clickText(locus, locus.getString(R.string.history_guiji));
		final HistoryLocusActivity history = waitForActivity(HistoryLocusActivity.class);
		waitFor("history", () -> texts(history).contains(history.getString(R.string.locus_normal)));
	}

	/** J29: locating the worker now asks his phone over IM; the phone's answer shows where he is. */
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

	@Test
	public void leaderSeesTheWorkerInLineOnTheDistributionMap() throws Exception {
		MainActivity main = leaderAfterBobUploads();
		openLink(main, "xbwq://navigate.native.online");
		final SubordinateDistributeLocusTabActivity tabs = waitForActivity(SubordinateDistributeLocusTabActivity.class);
		final String inline = "1\n" + tabs.getString(R.string.locus_realtimereview_inline);
		waitFor("Bob in-line", () -> {
			idle(1000); // the look ends when the phones answered or its time is up
			return texts(tabs).contains(inline);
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

	@Test
	public void offDutyStatisticsAndTrackAnalysisShowTheWorker() throws Exception {
		LocateTest.uploadAs("bob", "bob123", 39.93, 116.3975); // outside his fence
		WQApplication.logout();
		MainActivity main = login("alice", "alice123", MainActivity.class);
		openLink(main, "xbwq://navigate.native.history_analyzee");
		final OffDutyStatisticTabActivity stat = waitForActivity(OffDutyStatisticTabActivity.class);
		final String once = "1" + stat.getString(R.string.ci) + "\n";
		waitFor("Bob's time off duty", () -> texts(stat).contains("Bob Li") && texts(stat).stream().anyMatch(t -> t.startsWith(once)));
		openLink(main, "xbwq://navigate.native.track"); // yesterday's tracks: Bob has none
		final UserTrackAnalysisTabActivity analysis = waitForActivity(UserTrackAnalysisTabActivity.class);
		waitFor("analysis", () -> texts(analysis).contains("Bob Li (Sales-Sales)"));
	}

	@After
	public void dropPoints() {
		for (String kind : new String[] {"locus_points", "locus_offduty"}) {
			for (JSONObject p : sServer.store().list(kind)) {
				sServer.store().delete(kind, p.optString("id"));
			}
		}
	}

	/** Bob's phone uploads; Alice, his leader, opens his track from the org list (manage report's link). */
	static LocusActivity openBobsTrack() throws Exception {
		MainActivity main = leaderAfterBobUploads();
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
