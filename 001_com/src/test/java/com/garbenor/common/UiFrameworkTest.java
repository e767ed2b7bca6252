/*
 * Checks the list framework's paging, no-result text, and section and hideable adapters. PagedList
 * loads through the event code "ui.page", whose runner open registers before the activity is
 * built, since the first page is asked for on opening. The runner reads the paging state the event
 * carries, records its offset in sOffsets, and returns the next slice of up to three items from
 * sItems together with a new paging object holding the next offset and whether more remain. The
 * tests wait on the adapter or the shown texts through waitFor, which runs the main looper, where
 * loaded pages arrive.
 */
package com.garbenor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.waiqing.AppTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The list framework's rules: paging, section and hideable adapters, the no-result check. */
public class UiFrameworkTest extends AppTestCase {

	/**
	 * Each paging test replaces this before opening the list; the runner reads it when each page
	 * is asked for.
	 */
	static List<String> sItems = new ArrayList<String>();
	/**
	 * The offset each page request arrived with, null for the first; open clears it so only the
	 * current test's requests are seen.
	 */
	static final List<String> sOffsets = new ArrayList<String>();

	static class Names extends SetBaseAdapter<String> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(parent.getContext());
			tv.setText((String) getItem(position));
			return tv;
		}
	}

	/** A list of pages of three, as the app's list screens load them. */
	public static class PagedList extends SimplePullToRefreshActivity<String> {
		@Override
		protected SetBaseAdapter<String> onCreateSetAdapter() {
			Names names = new Names();
			// The observer ties the adapter's item changes to the pull-to-refresh plugin, so the
			// no-result text shows or hides as the items change.
			names.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
			return names;
		}

		@Override
		public void onPullDownToRefresh() {
			// The text is set before the refresh is pushed, so an empty first page already has it
			// to show.
			setNoResultText("nothing here");
			pushEventRefresh("ui.page");
		}

		@Override
		public void onStartLoadMore(XEndlessAdapter adapter) {
			pushEventLoad("ui.page");
		}
	}

	private PagedList open() throws Exception {
		AndroidEventManager.getInstance().registerEventRunner("ui.page", new EventManager.OnEventRunner() {
			public void onEventRun(Event event) throws Exception {
				// With five items, the first request has no paging (from 0, to 3: a, b, c, next
				// "3", more true) and the second has offset "3" (from 3, to min(6, 5) = 5: d, e,
				// next "5", more false).
				XHttpPagination before = event.findParam(XHttpPagination.class);
				sOffsets.add(before == null ? null : before.getOffset());
				// Offsets are always strings this runner made with String.valueOf, so parsing them
				// back is exact.
				int from = before == null ? 0 : Integer.parseInt(before.getOffset());
				int to = Math.min(from + 3, sItems.size());
				event.addReturnParam(new ArrayList<String>(sItems.subList(from, to)));
				event.addReturnParam(new XHttpPagination(String.valueOf(to), to < sItems.size()));
				// On an empty sItems the runner returns an empty list with offset "0" and no more
				// pages, which is what brings up the no-result text.
				event.setSuccess(true);
			}
		});
		sOffsets.clear();
		return Robolectric.buildActivity(PagedList.class).setup().get();
	}

	private static void waitForCount(final BaseAdapter adapter, final int count) throws Exception {
		waitFor(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == count;
			}
		});
	}

	/** The first page loads on opening; the list showing its bottom row loads the next from the page's offset. */
	@Test
	public void pagesLoadFromTheOffsetOfThePageBefore() throws Exception {
		sItems = Arrays.asList("a", "b", "c", "d", "e");
		PagedList a = open();
		waitForCount(a.getSetAdapter(), 5);
		// Exactly two requests: none for the first page, then offset "3" from the first page's
		// paging.
		assertEquals(Arrays.asList(null, "3"), sOffsets);
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), a.getSetAdapter().getAllItem());
		assertFalse(a.getEndlessAdapter().hasMore());
		assertFalse(texts(a).contains("nothing here"));
	}

	/** An empty list shows the no-result text; an item added hides it. */
	@Test
	public void noResultShowsWhileTheListIsEmpty() throws Exception {
		sItems = new ArrayList<String>();
		final PagedList a = open();
		waitFor("no result", new Callable<Boolean>() {
			public Boolean call() {
				return texts(a).contains("nothing here");
			}
		});
		a.getSetAdapter().addItem("new");
		assertFalse(texts(a).contains("nothing here"));
	}

	/** Sections follow each other with their own view types; a hidden header takes no row. */
	@Test
	public void sectionsAndHideableRows() {
		// Its views are never asked for; only the row it takes while shown matters (one, as the
		// count of 3 shows).
		HideableAdapter header = new HideableAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		Names names = new Names();
		// Filled before the observer is registered, so this change is not counted below.
		names.replaceAll(Arrays.asList("x", "y"));
		SectionAdapter sections = new SectionAdapter();
		sections.addSection(header);
		sections.addSection(names);
		final int[] changes = {0};
		sections.registerDataSetObserver(new android.database.DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		// Rows are header 0, x 1, y 2; the header's view type is 0 and the names' is 1, giving two
		// types.
		assertEquals(3, sections.getCount());
		assertEquals("x", sections.getItem(1));
		assertEquals(2, sections.getViewTypeCount());
		assertEquals(1, sections.getItemViewType(2));
		header.setIsShow(false);
		// Hiding the header shifts every names row up by one, with its view type kept.
		assertEquals(2, sections.getCount());
		assertEquals("x", sections.getItem(0));
		assertEquals(1, sections.getItemViewType(0));
		names.addItem("z");
		assertEquals("z", sections.getItem(2));
		// Two notifications: one from hiding the header and one from adding "z".
		assertEquals(2, changes[0]);
	}
}
