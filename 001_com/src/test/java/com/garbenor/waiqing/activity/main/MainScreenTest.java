package com.garbenor.waiqing.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.im.WQIMSystem;
import com.garbenor.waiqing.ui.daka.DakaActivity;
import com.garbenor.waiqing_core.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The main screen's tabs, the function grid from the login reply and its unread badges. */
public class MainScreenTest extends AppTestCase {

	@Test
	public void managerSeesItsTabsAndOpensAFunctionFromTheGrid() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		// A manager gets all six tabs in this order, with the two management tabs first.
		assertEquals(Arrays.asList(main.getString(R.string.offline_manage), main.getString(R.string.business_analysis),
				main.getString(R.string.message), main.getString(R.string.main_tab_function),
				main.getString(R.string.main_tab_address_book), main.getString(R.string.main_tab_more)),
				texts(view(main, "viewTab")));
		clickText(main, main.getString(R.string.main_tab_function));
		List<String> grid = texts(view(main.getCurrentTabActivity(), "gv"));
		assertTrue(grid.toString(), grid.containsAll(Arrays.asList("Attendance", "Approvals", "Work reports")));
		clickItem(main.getCurrentTabActivity(), "Attendance");
		waitForActivity(DakaActivity.class);
	}

	@Test
	public void staffHasNoManageTabs() throws Exception {
		MainActivity main = login("bob", "bob123", MainActivity.class);
		// For staff the message tab comes first, so the management tabs are absent.
		assertEquals(main.getString(R.string.message), texts(view(main, "viewTab")).get(0));
	}

	@Test
	public void workReportNoticeShowsAsUnreadOnItsFolder() throws Exception {
		MainActivity main = login("bob", "bob123", MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_function));
		final GridView grid = (GridView)view(main.getCurrentTabActivity(), "gv");
		waitForIm();
		// Earlier activity may leave unread items, so the count is measured relative to this
		// baseline.
		int before = WQApplication.getFunctionUnread("35");
		sImServer.sendNotice("2002", WQIMSystem.Notice_WorkReportDailyAdd, null, "", null);
		waitFor("badge on Work reports", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each cell is rebuilt from the adapter on every check, so the badge reflects the
				// current count. For example, with a baseline of 0 the Work reports cell must show
				// 1.
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					List<String> item = texts(grid.getAdapter().getView(i, null, grid));
					int unread = WQApplication.getFunctionUnread("35");
					if (item.contains("Work reports")) {
						return unread > 0 && item.contains(String.valueOf(unread));
					}
				}
				// No cell labelled Work reports has been found yet.
				return false;
			}
		});
		// With a baseline of 2 this expects exactly 3, which fails if the notice was counted
		// twice.
		assertEquals("one notice counts once", before + 1, WQApplication.getFunctionUnread("35"));
	}
}
