/*
 * Tests of the offline function. openOffline logs in and reaches OfflineFunctionActivity from the
 * function grid, where data sets are downloaded and forms are written without sending. The
 * download check reads the stored time from OfflineManager and the row count from XDB. The
 * daily-report tests write a form as carol through fillDailyOffline, count kept forms for function
 * "35", then upload them and check the server's work_reports store. sFunctions keeps the functions
 * screen from the last fillDailyOffline, so a test can read its badge or reopen the daily report
 * from it.
 */
package com.garbenor.waiqing.ui.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportTest;
import com.garbenor.waiqing.ui.workreport.daily.DailyFillActivity;
import com.garbenor.waiqing.ui.workreport.daily.DailyTabActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_core.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Offline data sets downloaded from the offline function; forms filled offline kept and uploaded later. */
public class OfflineTest extends AppTestCase {

	@Test
	public void clientDataDownloadsAndItsTimeShows() throws Exception {
		Activity functions = openOffline("bob", "bob123");
		clickText(functions, functions.getString(R.string.offline_data));
		// Before any download the screen reports that nothing has been downloaded.
		final OfflineActivity data = waitForActivity(OfflineActivity.class);
		assertTrue(texts(data).contains(data.getString(R.string.offline_no_download)));
		clickBeside(data, data.getString(R.string.offline_data_client));
		waitFor("download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(data).contains(data.getString(R.string.offline_isnew));
			}
		});
		// The time is stored per data path and in seconds, so it is compared with the current time
		// divided by 1000, within 60 seconds.
		long time = OfflineManager.getInstance().getDownloadDataTime("/offline/downclient");
		assertEquals(System.currentTimeMillis() / 1000, time, 60); // in seconds, as the screen formats it
		assertTrue(texts(data).contains(data.getString(R.string.offline_recent_update_time, DateFormatUtils.formatBarsYMdHm(time))));
		// The local table for the downloaded path must hold two rows.
		assertEquals(2, XDB.getInstance().readAll(OfflineManager.getDownloadTable("/offline/downclient"), null, true).size());
	}

	@Test
	public void dailyReportFilledOfflineIsKeptCountedAndUploadedLater() throws Exception {
		DailyTabActivity tab = fillDailyOffline("Visited a shop offline");
		waitFor("kept", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The form is saved asynchronously, so the test polls until function "35" holds
				// exactly one kept form.
				return OfflineManager.getInstance().readUploadDataCount("35") == 1;
			}
		});
		// The functions screen's texts must include "1", the count of kept forms.
		assertTrue(texts(sFunctions).contains("1"));
		// opened again, the offline list shows what is kept, which no reply of the online list replaces
		clickItem(sFunctions, "Daily report" + sFunctions.getString(R.string.offline_with_brackets));
		tab = waitForActivity(DailyTabActivity.class);
		waitForText(tab, "Visited a shop offline");
		// Twenty-five rounds of sleeping and idling give a late online reply time to arrive. The
		// next assertion then shows the kept row was not replaced by it.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertTrue(texts(tab).contains("Visited a shop offline"));

		// Uploading everything must empty the kept forms for "35".
		clickText(tab, tab.getString(R.string.all_upload));
		waitFor("upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return OfflineManager.getInstance().readUploadDataCount("35") == 0;
			}
		});
		// Type 1 is the daily report, the same type fillDailyOffline clears.
		assertEquals(1, uploaded("Visited a shop offline").getInt("type"));
	}

	@Test
	public void aKeptReportShowsAsWrittenAndIsEditedAndUploadedAlone() throws Exception {
		DailyTabActivity tab = fillDailyOffline("Kept to upload alone");
		waitForText(tab, "Kept to upload alone");
		// daily_modify comes from the workreport module's resources, not waiqing_core's.
		clickText(tab, tab.getString(com.garbenor.waiqing.ui.workreport.R.string.daily_modify));
		DailyFillActivity fill = waitForActivity(DailyFillActivity.class);
		waitForText(fill, "Summary");
		WorkReportTest.typeNear(fill, "Summary", "Edited and uploaded alone");
		// Uploading from the form sends only this kept report.
		clickText(fill, fill.getString(R.string.upload));
		waitFor("upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return OfflineManager.getInstance().readUploadDataCount("35") == 0;
			}
		});
		assertEquals(1, uploaded("Edited and uploaded alone").getInt("type"));
	}

	/** Carol's daily report that an upload added. */
	private static JSONObject uploaded(String summary) throws Exception {
		for (JSONObject r : sServer.store().find("work_reports", "uid", "2003")) {
			if (summary.equals(r.getJSONObject("fields").optString("today_summary"))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void aRefusedUploadKeepsTheFormWithTheServersError() throws Exception {
		DailyTabActivity tab = fillDailyOffline("Written before the right was taken");
		// The staff role loses function "35". Its quoted id and following comma are cut from the
		// array's text, and the original array is put back in finally so later tests keep the
		// right.
		JSONObject role = sServer.store().get("roles", "staff");
		JSONArray funs = role.getJSONArray("funs");
		role.put("funs", new JSONArray(funs.toString().replace("\"35\",", "")));
		try {
			clickText(tab, tab.getString(R.string.all_upload));
			waitFor("refusal", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (OfflineUploadData d : OfflineManager.getInstance().readOfflineUploadDatas("35").values()) {
						// Only the first kept form is checked: the loop returns on its first pass,
						// and an empty map gives false.
						return "no right to this function".equals(d.mUploadError);
					}
					return false;
				}
			});
		} finally {
			role.put("funs", funs);
		}
		// A refused upload does not drop the form: one is still kept.
		assertEquals(1, OfflineManager.getInstance().readUploadDataCount("35"));
		waitForText(tab, "no right to this function"); // the kept row tells why
		for (int drawn = 0; drawn < 2; drawn++) { // drawn again, the row shows its status icon once, beside its reason and 删除
			// The row is the parent of the text that shows the server's error.
			View row = (View)findText(tab.getWindow().getDecorView(), "no right to this function").getParent();
			String status = ((TextView)row.findViewById(R.id.tvTime)).getText().toString();
			assertTrue(status, status.startsWith("# ") && status.lastIndexOf('#') == 0);
			assertEquals(View.VISIBLE, row.findViewById(R.id.btnDelete).getVisibility());
			View list = row;
			// Climbs the parents to the ListView so that every row is redrawn, not just this one.
			while (!(list instanceof ListView)) {
				list = (View)list.getParent();
			}
			((ListView)list).invalidateViews();
			idle(50);
		}
	}

	/**
	 * Set by fillDailyOffline to the functions screen it opened.
	 */
	private static Activity sFunctions;

	/** Opens the offline daily report from the offline function as carol, writes and saves one. */
	private static DailyTabActivity fillDailyOffline(String summary) throws Exception {
		// Carol's earlier daily reports are deleted before she writes another.
		for (JSONObject r : sServer.store().find("work_reports", "uid", "2003")) {
			if (r.optInt("type") == 1) { // one is written a day: those of other tests go
				sServer.store().delete("work_reports", r.getString("id"));
			}
		}
		Activity functions = sFunctions = openOffline("carol", "carol123");
		clickItem(functions, "Daily report" + functions.getString(R.string.offline_with_brackets));
		final DailyTabActivity tab = waitForActivity(DailyTabActivity.class);
		// The tab's list is loaded only once the tab has a current activity, so the test waits for
		// it before clicking.
		waitFor("list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tab.getCurrentActivity() != null;
			}
		});
		// The button text is the write label followed by "Daily report".
		clickText(tab, tab.getString(R.string.write) + "Daily report");
		DailyFillActivity fill = waitForActivity(DailyFillActivity.class);
		waitForText(fill, "Tasks assigned"); // the day's figures are in
		WorkReportTest.typeNear(fill, "Summary", summary);
		clickText(fill, fill.getString(R.string.save));
		// Saving asks for confirmation, and OK keeps the form offline.
		clickInDialog(fill.getString(R.string.ok));
		return tab;
	}

	/** Logs in and opens the offline function from the main screen's grid. */
	static Activity openOffline(String user, String pwd) throws Exception {
		MainActivity main = login(user, pwd, MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_function));
		clickItem(main.getCurrentTabActivity(), "Offline");
		return waitForActivity(OfflineFunctionActivity.class);
	}
}
