/*
 * Builds a realtime review screen of subordinate locations split into three tabs: in work, off
 * work and exception. Each tab is keyed by one string resource id, and that same id links its
 * child activity and colour, its float tip handler and its location filter, so all three
 * registrations must use matching ids. Filters sort each location by the subordinate's status
 * string. The in-work tab shows a "no data" tip when empty, while the other two tabs only show a
 * tip during search.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.waiqing_core.R;

public class RealtimeReviewLocusTabActivity extends BaseLocusTabActivity implements AutoChangeListViewHeaderViewPlugin.AutoChangeListViewListener{
	
	@Override
	protected void onPrePareSubordinateViewTipHandler(
			LocusTabFloatViewTipPlugin searchtip) {
		// The in-work tab gets its own handler because it alone reports an empty list. The
		// off-work and exception tabs share one handler that only reacts to search mode.
		searchtip.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_inwork, new InworkTabFloatViewHandler());
		searchtip.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_offwork, new OtherTabFloatViewHandler());
		searchtip.registerChiledTabFloatViewTipHandler(R.string.locus_realtimereview_exception, new OtherTabFloatViewHandler());
	}

	@Override
	protected void onPrePareLocusTabManager(BaseLocusTabManager manager) {
		super.onPrePareLocusTabManager(manager);
		manager.registerChildActivity(R.string.locus_realtimereview_inwork, InWorkActivity.class, R.color.locus_realtimeview_tab_green);
		manager.registerChildActivity(R.string.locus_realtimereview_offwork, OffWorkActivity.class, R.color.locus_realtimeview_tab_red);
		manager.registerChildActivity(R.string.locus_realtimereview_exception, ExceptionWorkActivity.class, R.color.locus_realtimeview_tab_blue);
	}
	
	@Override
	protected void onPrePareSubordinateLocationManager(
			BaseSubordinateLocationDataManager manager) {
		// The base registrations run first, and this class's tabs are then added on top of them.
		super.onPrePareSubordinateLocationManager(manager);
		manager.registerSubordinateLocationFilter(new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(R.string.locus_realtimereview_inwork) {

			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation sl) {
				// Status is compared as a string, so "1" matches but a numeric-looking value such
				// as "01" does not.
				return sl.subordinate.statu.status.equals("1");
			}
		});
		manager.registerSubordinateLocationFilter(new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(R.string.locus_realtimereview_offwork) {

			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation sl) {
				return sl.subordinate.statu.status.equals("2");
			}
		});
		manager.registerSubordinateLocationFilter(new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(R.string.locus_realtimereview_exception) {

			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation sl) {
				// The exception tab takes both "3" and "-1". A status outside "1", "2", "3" and
				// "-1" matches none of the three filters.
				return sl.subordinate.statu.status.equals("3")
						||sl.subordinate.statu.status.equals("-1");
			}
		});
	}
	
	@Override
	public boolean whetherHigherListView() {
		// The list header is made taller only while the search tip holds selected users.
		return searchtip.hasselectedusers();
	}
	/**
	 * Shows the in-work tab's float tip in one of two forms: a two-line search result header, or a
	 * single-line empty notice.
	 */
	private static class InworkTabFloatViewHandler extends LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler{

		@Override
		public void handleFloatTipWhenPageSelected(Integer activityid,
				boolean issearch,LinearLayout searchtip,TextView tv1,View divider,TextView tv2) {
			if(issearch){
				tv1.setText(R.string.locus_realtimereview_searchsubordinateresult);
				divider.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				searchtip.setVisibility(View.VISIBLE);
			}
			else{
				// A count of zero or less means the tab has nothing to show. The divider and
				// second text are hidden so only the empty message appears.
				if(locusTabFloatViewTip.getNumberOfActivity(activityid)<=0){
					tv1.setText(R.string.locus_realtimereview_noinworkdata);
					divider.setVisibility(View.GONE);
					tv2.setVisibility(View.GONE);
					searchtip.setVisibility(View.VISIBLE);
				}
				else{
					searchtip.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Shows the search result header during search and hides the tip in every other case.
	 */
	private static class OtherTabFloatViewHandler extends LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler{

		@Override
		public void handleFloatTipWhenPageSelected(Integer activityid,
				boolean issearch,LinearLayout searchtip,TextView tv1,View divider,TextView tv2) {
			if(issearch){
				tv1.setText(R.string.locus_realtimereview_searchsubordinateresult);
				divider.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				searchtip.setVisibility(View.VISIBLE);
			}
			else{
				searchtip.setVisibility(View.GONE);
			}
		}
	}

}
