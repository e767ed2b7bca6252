/*
 * Drives the work report screens end to end, as a logged-in user would, against the stub server
 * that AppTestCase provides as sServer. Most tests first seed data by posting straight to a report
 * endpoint as a given user id. They then open a report function through openReports and act
 * through views and dialogs, using the view-search helpers at the bottom. Finally they wait for
 * the screen or the stub store to show the outcome. Rows that a test adds and that later tests
 * would see are deleted in a finally block.
 */
package com.garbenor.waiqing.ui.workreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndWeekFindActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.workreport.daily.DailyActivity;
import com.garbenor.waiqing.ui.workreport.daily.DailyFillActivity;
import com.garbenor.waiqing.ui.workreport.daily.DailyTabActivity;
import com.garbenor.waiqing.ui.workreport.monthly.MonthlyTabActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklyTabActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Work reports written, read, commented, covered and counted. */
public class WorkReportTest extends AppTestCase {

	@Test
	public void writeDailyReportShowsInOwnList() throws Exception {
		final BaseTabActivity tab = openReports("bob", "bob123", "Daily report", DailyTabActivity.class);
		// The write button's text is the shared write string followed directly by the function
		// name, so both parts must match exactly.
		clickText(tab, tab.getString(R.string.write) + "Daily report");
		final DailyFillActivity fill = waitForActivity(DailyFillActivity.class);
		waitForText(fill, "Tasks assigned"); // the day's figures are in
		typeNear(fill, "Summary", "Visited two customers");
		typeNear(fill, "Next plan", "Quote for Acme");
		clickText(fill, fill.getString(R.string.submit));
		// Submitting asks for confirmation first; the report is sent only after this dialog's
		// continue button is pressed.
		clickInDialog(fill.getString(R.string.workreport_continue_submit));
		// The form closes itself once the report is accepted, so finishing is what marks a
		// successful save.
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				return fill.isFinishing();
			}
		});
		JSONObject rep = null;
		// Scans every report of user 2002 and keeps the last one whose type is 1; if none matches,
		// rep stays null and the assertions below throw.
		for (JSONObject r : sServer.store().find("work_reports", "uid", "2002")) {
			rep = r.optInt("type") == 1 ? r : rep;
		}
		// The typed form values arrive under fields: the summary as today_summary and the plan as
		// tomorrow_content.
		assertEquals("Visited two customers", rep.getJSONObject("fields").getString("today_summary"));
		assertEquals("Quote for Acme", rep.getJSONObject("fields").getString("tomorrow_content"));
	}

	@Test
	public void summaryIsRequiredAndASecondReportForTheDayIsRefused() throws Exception {
		// User 2001 already has a report dated at today's start, so the report written next
		// through the screen is a second one for the same day.
		post("/workreport/adddaily", "2001", "today_date=" + today() + "&today_summary=Planned+the+week");
		BaseTabActivity tab = openReports("alice", "alice123", "Daily report", DailyTabActivity.class);
		clickText(tab, tab.getString(R.string.write) + "Daily report");
		final DailyFillActivity fill = waitForActivity(DailyFillActivity.class);
		waitForText(fill, "Tasks assigned"); // the day's figures are in
		// With the summary empty the submit tab is disabled; typing a summary is what enables it.
		assertFalse(fill.getTabButtonAdapter().isItemEnable("tab_submit"));
		typeNear(fill, "Summary", "Again");
		assertTrue(fill.getTabButtonAdapter().isItemEnable("tab_submit"));
		clickText(fill, fill.getString(R.string.submit));
		clickInDialog(fill.getString(R.string.workreport_continue_submit));
		// The refusal comes back as a dialog, and its whole view tree is searched for the server's
		// message.
		waitFor("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("a report for this period is already written");
			}
		});
		// Refused, the form stays open instead of finishing as it does on success.
		assertFalse(fill.isFinishing());
	}

	@Test
	public void leaderReadsReportAndCommentsOnIt() throws Exception {
		// The next day's start is today's start plus 86400 seconds; the report belongs to user
		// 2003, whom the leader reaches through the department list.
		post("/workreport/adddaily", "2003", "today_date=" + today() + "&tomorrow_date=" + (today() + 86400) + "&today_summary=Met+Acme");
		BaseTabActivity tab = openReports("alice", "alice123", "Daily report", DailyTabActivity.class);
		waitForText(tab, "Service");
		// The tab's content lives in its current child activity, so items are clicked there while
		// texts are awaited on the tab itself.
		clickItem(tab.getCurrentActivity(), "Service");
		waitForText(tab, "Carol Zhao");
		clickItem(tab.getCurrentActivity(), "Carol Zhao");
		final Activity list = waitForActivity(DailyActivity.class);
		waitForText(list, "Met Acme");
		clickText(list, list.getString(R.string.reply));
		// The comment goes into the first visible edit box in the reply dialog.
		edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Well done");
		clickInDialog(list.getString(R.string.send));
		// The comment count label shows one once the comment is stored; clicking it opens the list
		// where the comment's text appears.
		waitForText(list, "评论(1)");
		clickText(list, "评论(1)");
		waitForText(list, "Well done");
		assertEquals(1, sServer.store().find("workreport_comments", "content", "Well done").size());
		clickText(list, list.getString(R.string.delete));
		clickInDialog(list.getString(R.string.ok));
		// Deletion must show both in the store and on the screen before the test ends.
		waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return sServer.store().find("workreport_comments", "content", "Well done").isEmpty() && !texts(list).contains("Well done");
			}
		});
	}

	@Test
	public void writerOpensReportFromLatestComments() throws Exception {
		// The current month in yyyyMM form, the key a monthly report is filed under.
		String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
		String id = post("/workreport/addmonthly", "2002", "month=" + month + "&month_summary=Best+month+so+far").getString("id");
		// User 2001 comments on the new report, which is found by the id the endpoint returned.
		post("/workreport/addcomm", "2001", "id=" + id + "&type=3&content=Keep+it+up");
		BaseTabActivity tab = openReports("bob", "bob123", "Monthly report", MonthlyTabActivity.class);
		// Opening a comment from the latest comments list leads to the commented report, shown in
		// the report pager.
		clickText(tab, tab.getString(R.string.latest_comments));
		Activity news = waitForActivity(NewMessageActivity.class);
		waitForText(news, "Keep it up");
		clickItem(news, "Keep it up");
		Activity report = waitForActivity(WorkReportViewPagerActivityGroup.class);
		waitForText(report, "Best month so far");
	}

	@Test
	public void leaderRemindsWhoHasNotWritten() throws Exception {
		BaseTabActivity tab = openReports("alice", "alice123", "Monthly report", MonthlyTabActivity.class);
		waitForText(tab, "Service");
		clickItem(tab.getCurrentActivity(), "Service");
		waitForText(tab, "Carol Zhao");
		// The remind action asks for confirmation; once it is confirmed, a notice row for user
		// 2003 is expected in the store.
		clickText(tab, tab.getString(R.string.workreport_remind));
		clickInDialog(tab.getString(R.string.ok));
		waitFor("reminded", new Callable<Boolean>() {
			public Boolean call() {
				return !sServer.store().find("workreport_notices", "uid", "2003").isEmpty();
			}
		});
	}

	@Test
	public void coverageAndStatisticsCountWhoWrote() throws Exception {
		// The current week's key as WorkReportUtils builds it from the clock, so the seeded report
		// counts as this week's.
		String week = WorkReportUtils.getYearsWeekTime(System.currentTimeMillis());
		post("/workreport/addweekly", "2002", "week=" + week + "&week_summary=Closed+two+deals");
		BaseTabActivity tab = openReports("alice", "alice123", "Weekly report", WeeklyTabActivity.class);
		waitForText(tab, "Sales");
		clickItem(tab.getCurrentActivity(), "Sales");
		waitForText(tab, "Bob Li");
		List<String> texts = texts(tab);
		// In the member list each name is followed by its status text, so the entry after a name
		// is that person's finished or unfinished label.
		assertEquals(tab.getString(R.string.workreport_finished), texts.get(texts.indexOf("Bob Li") + 1));
		assertEquals(tab.getString(R.string.workreport_unfinished), texts.get(texts.indexOf("Alice Wang") + 1));
		// The statistic title is derived from the function id; clicking the text bearing it opens
		// the statistic screen.
		clickText(tab, WorkReportUtils.getStatisticTitle("36"));
		final Activity stats = waitForActivity(WorkReportStatisticTabActivity.class);
		waitForText(stats, "Carol Zhao");
		texts = texts(stats);
		int row = texts.indexOf("Alice Wang");
		// The slice runs from three texts before Alice's name to the two names after it, so it
		// checks both the counts shown ahead of the rows and the order of the names.
		assertEquals(Arrays.asList("0", "1", "0", "Alice Wang", "Bob Li", "Carol Zhao"), texts.subList(row - 3, row + 3));
		// the header's new reports of this week leave last week's out
		String lastWeek = WorkReportUtils.getYearsWeekTime(System.currentTimeMillis() - 7 * 86400000L);
		// Seven days earlier falls in the previous week and gives a different week key; the report
		// posted for that week must stay out of this week's list.
		String old = post("/workreport/addweekly", "2002", "week=" + lastWeek + "&week_summary=Last+week+deals").getString("id");
		try {
			view(tab.getCurrentActivity(), "viewStatistic").performClick();
			// The list activity is whichever class the function configuration names for this id,
			// cast to Activity for waitForActivity.
			Activity added = waitForActivity(FunctionManager.getFunctionConfiguration("36").getListActivityClass().asSubclass(Activity.class));
			waitForText(added, "Closed two deals");
			assertFalse(texts(added).contains("Last week deals"));
		} finally {
			// The extra report is removed even if an assertion fails, so later tests count only
			// their own reports.
			sServer.store().delete("work_reports", old);
		}
	}

	/** A custom week range with its start alone chosen ends with the current week. */
	@Test
	public void weekRangeWithoutEndEndsThisWeek() throws Exception {
		// The app's own clock value is used both for the chosen start and for the expected end.
		long now = XApplication.getFixSystemTime();
		// The start is the first day of the week two weeks back, in seconds; the end is passed as
		// 0, meaning no end was chosen.
		Intent in = new Intent().putExtra("data", new DataContext("time", DateUtils.getWeekFirstDay(now - 14 * 86400000L) / 1000, 0, ""));
		Activity chooser = Robolectric.buildActivity(ChooseStartAndEndWeekFindActivity.class, in).setup().get();
		// Finishing at once returns the range as it stands, with no end picked by a user.
		chooser.finish();
		DataContext result = (DataContext) shadowOf(chooser).getResultIntent().getSerializableExtra("result");
		// The missing end is filled with the last day of the current week, compared in seconds.
		assertEquals(DateUtils.getWeekLastDay(now) / 1000, result.end_time);
	}

	@Test
	public void leaderSetsWhoReports() throws Exception {
		BaseTabActivity tab = openReports("alice", "alice123", "Monthly report", MonthlyTabActivity.class);
		waitForText(tab, "Service");
		// The setup entry is one of the list items in the child activity.
		clickItem(tab.getCurrentActivity(), tab.getString(R.string.workreport_setup));
		final Activity setup = waitForActivity(SetupWorkReportPeopleActivity.class);
		waitForText(setup, "Service");
		clickItem(setup, "Service");
		waitForText(setup, "Carol Zhao");
		clickItem(setup, "Carol Zhao");
		// OK saves the choice, and the screen finishes once the choice is saved.
		click(setup, "btnOK");
		try {
			waitFor("saved", new Callable<Boolean>() {
				public Boolean call() {
					return setup.isFinishing();
				}
			});
			// The setting is stored under this composite key; the test reads and removes only that
			// row.
			JSONObject set = sServer.store().get("workreport_sets", "2001_3");
			// carol, or all of her department
			assertTrue(set.toString(), set.getJSONArray("uids").toString().equals("[\"2003\"]")
					|| set.getJSONArray("depts").toString().equals("[\"d3\"]"));
		} finally {
			// Removing the row in finally keeps this setting from changing who reports in later
			// tests.
			sServer.store().delete("workreport_sets", "2001_3");
		}
	}

	/** Today's start in seconds. */
	static long today() {
		// Midnight of the current day in seconds, the same form as the today_date values posted
		// above.
		return WUtils.getDayZeroClockSecond(System.currentTimeMillis());
	}

	/** Logs in and opens the report function from the grid's Work reports folder; waits for its list. */
	static <T extends BaseTabActivity> T openReports(String user, String pwd, String fun, Class<T> cls) throws Exception {
		// login, clickText and clickItem come from AppTestCase; the function tab's label is a
		// string of the core module.
		MainActivity main = login(user, pwd, MainActivity.class);
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(main, "Work reports");
		clickItem(main, fun);
		final T tab = waitForActivity(cls);
		// The tab activity hosts its list as a child activity that appears only after creation;
		// callers use getCurrentActivity, so it must exist before this returns.
		waitFor("list", new Callable<Boolean>() {
			public Boolean call() {
				return tab.getCurrentActivity() != null;
			}
		});
		return tab;
	}

	/** Types into the edit box of the form row labelled with the text. */
	public static void typeNear(Activity a, String label, String text) {
		// Starts at the first view in the window whose text equals the label exactly; if there is
		// none, v is null and the first edit(v) call throws.
		View v = label(a.getWindow().getDecorView(), label);
		// Climbs one parent at a time until an ancestor's subtree holds a visible edit box, which
		// is the row's input when the label and the box share a row container.
		while (edit(v) == null) {
			v = (View)v.getParent();
		}
		edit(v).setText(text);
	}

	/**
	 * Searches depth-first in child order for the first TextView whose whole text equals text;
	 * subclasses such as Button and EditText match too.
	 */
	private static View label(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView)v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View found = label(((ViewGroup)v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Searches depth-first for the first EditText that is visible, along with every view from v
	 * down to it; a view that is INVISIBLE or GONE hides its whole subtree.
	 */
	public static EditText edit(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof EditText) {
			return (EditText)v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			EditText found = edit(((ViewGroup)v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
