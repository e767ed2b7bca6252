/*
 * Robolectric tests that log in as alice and drive the manage report and business analysis tabs.
 * Each tab's WebView is steered by passing in-app navigate URLs straight to its WebViewClient. The
 * settings screen opened from the manage page is read row by row through its adapter, toggled and
 * submitted. The saved record is then read back from the test server's store under
 * report_sets/2001. links fetches a page straight from the server named by the waiqing.server
 * property, so a test can replay every href the page offers.
 */
package com.garbenor.waiqing.ui.managereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisLandScapeActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing_core.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The manage report and business analysis tabs of a manager; report settings saved and read back. */
public class ManageReportTest extends AppTestCase {

	@Test
	public void managerSeesBothPagesAndSavesAReportSetting() throws Exception {
		// the pages are posted to the address the server gives for each tab
		final List<String> posted = new ArrayList<String>();
		// The listener is added before login so it catches the posts made while the tabs load.
		// Each entry is the event's first return parameter, a "?", then its second, so it can be
		// matched against server + path + "?".
		AndroidEventManager.getInstance().addEventListener("post_url_handle", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				posted.add(event.getReturnParamAtIndex(0) + "?" + event.getReturnParamAtIndex(1));
			}
		});
		MainActivity main = login("alice", "alice123", MainActivity.class);
		final String server = System.getProperty("waiqing.server");
		clickText(main, main.getString(R.string.business_analysis));
		assertTrue(main.getCurrentTabActivity() instanceof BusinessAnalysisActivity);
		clickText(main, main.getString(R.string.offline_manage));
		// Both pages must have been posted, in either order, because the check searches the whole
		// list's text.
		waitFor("both pages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return posted.toString().contains(server + "/web/analyze?")
						&& posted.toString().contains(server + "/web/manage?");
			}
		});
		// After the second click the current tab is the manage tab, so "wb" is the manage page's
		// WebView.
		WebView wv = (WebView)view(main.getCurrentTabActivity(), "wb");

		// the page's settings link opens the settings; presence is turned off and submitted
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "xbwq://navigate.native.manage_setting");
		final String daka = main.getString(R.string.manage_report_daka);
		Activity set = openSettings();
		// Before this test saves anything for user 2001, the attendance row starts checked.
		assertTrue(checked(set, daka));
		clickItem(set, daka);
		assertFalse(checked(set, daka));
		clickText(set, set.getString(R.string.submit));
		// Saving is asynchronous, so the test polls the server store until a record keyed by
		// alice's id 2001 appears.
		waitFor("setting saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sServer.store().get("report_sets", "2001") != null;
			}
		});
		// Only the item that was turned off changes: presence becomes "0" and location stays "1".
		assertEquals("0", sServer.store().get("report_sets", "2001").optString("presence"));
		assertEquals("1", sServer.store().get("report_sets", "2001").optString("location"));
		// With presence off, the manage page the server serves for 2001 no longer carries an
		// attendance_detail link.
		assertFalse(links("/web/manage?user=2001").toString().contains("attendance_detail"));

		// Settings are reopened to show that the unchecked state now comes from the saved record.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "xbwq://navigate.native.manage_setting");
		assertFalse(checked(openSettings(), daka));
	}

	@Test
	public void thePagesLinkToTheirScreens() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		clickText(main, main.getString(R.string.offline_manage));
		WebView wv = (WebView)view(main.getCurrentTabActivity(), "wb");
		// A TreeSet sorts and removes duplicates, so the assertion holds whatever the order of the
		// page's links or however often one repeats.
		TreeSet<String> opened = new TreeSet<String>();
		for (String link : links("/web/manage?user=2001")) {
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
			// getNextStartedActivity takes the intent each link started. A link that starts
			// nothing returns null here, and the chain then fails.
			opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
		}
		// Thirteen distinct screens are expected. Short class names start with "." because they
		// are relative to the app package.
		assertEquals("[.ui.daka.CheckInRecordTabActivity, .ui.daka.CheckInRecordTodayDetailListActivity, .ui.locus.LocusOrgActivity,"
				+ " .ui.locus.OffDutyStatisticTabActivity, .ui.locus.UserTrackAnalysisTabActivity,"
				+ " .ui.locus.yuangongfenbu.RealtimeReviewLocusTabActivity, .ui.locus.yuangongfenbu.SubordinateDistributeLocusTabActivity,"
				+ " .ui.managereport.ManageReportSetActivity, .ui.workreport.SetupWorkReportPeopleActivity,"
				+ " .ui.workreport.WorkReportStatisticTabActivity, .ui.workreport.daily.DailyTabActivity,"
				+ " .ui.workreport.monthly.MonthlyTabActivity, .ui.workreport.weekly.WeeklyTabActivity]", opened.toString());

		// an analysis part opens as a sub-page, which names its dates in the title and opens in landscape
		clickText(main, main.getString(R.string.business_analysis));
		wv = (WebView)view(main.getCurrentTabActivity(), "wb");
		// The first href on the analysis page is treated as a full URL. Cutting off the server
		// prefix at the next fetch relies on this.
		String part = links("/web/analyze?user=2001").get(0);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, part);
		Activity sub = waitForActivity(BusinessAnalysisSubActivity.class);
		wv = (WebView)view(sub, "wb");
		// Of the sub-page's own links, only the ones that set the title or switch to landscape are
		// replayed.
		for (String link : links(part.substring(System.getProperty("waiqing.server").length()))) {
			if (link.contains("update.title") || link.contains("landscape")) {
				shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
			}
		}
		// The title must be "Attendance " followed by two eight-digit runs joined by a hyphen. On
		// failure the message lists every text shown.
		assertTrue(texts(sub).toString(), texts(sub).get(0).matches("Attendance \\d{8}-\\d{8}"));
		waitForActivity(BusinessAnalysisLandScapeActivity.class);
	}

	/**
	 * Reads the whole body as UTF-8 and collects each double-quoted href value in document order,
	 * duplicates included. Single-quoted hrefs are not matched.
	 */
	private static List<String> links(String path) throws Exception {
		String html = new String(new URL(System.getProperty("waiqing.server") + path).openStream().readAllBytes(), "UTF-8");
		List<String> links = new ArrayList<String>();
		for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html); m.find();) {
			links.add(m.group(1));
		}
		return links;
	}

	@Test
	public void theOnlyShownItemCannotBeTurnedOff() throws Exception {
		// The seeded record has location only and no presence, so location is the only item shown
		// as checked.
		sServer.store().put("report_sets", new JSONObject().put("id", "2001").put("location", "1"));
		try {
			MainActivity main = login("alice", "alice123", MainActivity.class);
			clickText(main, main.getString(R.string.offline_manage));
			WebView wv = (WebView)view(main.getCurrentTabActivity(), "wb");
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "xbwq://navigate.native.manage_setting");
			Activity set = openSettings();
			String location = set.getString(R.string.locus_report);
			assertTrue(checked(set, location));
			assertFalse(checked(set, set.getString(R.string.manage_report_daka)));
			// Clicking the last checked item must leave it checked.
			clickItem(set, location);
			assertTrue(checked(set, location));
		} finally {
			// The seeded record is deleted even when the test fails, so later tests start with no
			// saved settings for 2001.
			sServer.store().delete("report_sets", "2001");
		}
	}

	/**
	 * Waits for the settings activity and then for the locus_report row text. The rows are filled
	 * from the server, so checked() could miss them before that.
	 */
	private static Activity openSettings() throws Exception {
		final Activity set = waitForActivity(ManageReportSetActivity.class);
		waitFor("settings from the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(set).contains(set.getString(R.string.locus_report));
			}
		});
		return set;
	}

	/** Whether the settings row of the name shows its check. */
	private static boolean checked(Activity a, String name) {
		// Takes the first AdapterView under the decor view and builds each row through getView
		// with no view to reuse. The state is therefore read from the adapter, not from rows on
		// screen. It throws if no row shows the name.
		AdapterView<?> list = find(a.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(name)) {
				return row.findViewById(R.id.ivCheck).isSelected();
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Depth-first search that returns the first AdapterView it finds, or null. For a view that is
	 * not a ViewGroup the loop condition fails at once.
	 */
	private static AdapterView<?> find(View v) {
		if (v instanceof AdapterView) {
			return (AdapterView<?>)v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			AdapterView<?> found = find(((ViewGroup)v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
