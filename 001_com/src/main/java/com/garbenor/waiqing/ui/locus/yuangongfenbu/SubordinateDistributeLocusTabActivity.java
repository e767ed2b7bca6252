/*
 * Shows subordinates on three tabs, sorting each by its status value. Each tab is keyed by one
 * string resource id, and that id is shared by three registrations: a child activity with a
 * colour, a float-tip handler, and a filter over subordinate locations. The filters route status
 * "1" to the first tab, "2" or "-1" to the second, and "3" to the third. The handlers then decide,
 * per tab, what the tip above the list says and whether it can be clicked. reload returns to the
 * first page and reloads that child's refresh plugins.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;

public class SubordinateDistributeLocusTabActivity extends BaseLocusTabActivity 
	implements AutoChangeLinearListViewHeaderViewPlugin.AutoChangeLinearListViewListener
	,OffLineRefreshLookSubordinatePlugin.OffLineRefreshListener{
	
	@Override
	protected void onPrePareLocusTabManager(BaseLocusTabManager manager) {
		super.onPrePareLocusTabManager(manager);
		// The string ids passed here must be the same ones used for the tip handlers and filters
		// below, since that id is the only link between a tab and its handler and filter.
		manager.registerChildActivity(R.string.locus_realtimereview_inline, 
				InLineActivity.class, R.color.locus_realtimeview_tab_green);
		manager.registerChildActivity(R.string.locus_realtimereview_offline_simple, 
				OffLineActivity.class, R.color.locus_realtimeview_tab_red);
		manager.registerChildActivity(R.string.locus_realtimereview_notask, 
				NoTaskActivity.class, R.color.locus_realtimeview_tab_blue);
	}
	@Override
	protected LocusTabFloatViewTipPlugin createSearchSubordinateViewTipPlugin() {
		// The tip plugin gets the shared location manager so it can count each tab's entries and
		// tell how many have a location.
		return new DistributeLocusTabFloatViewTipPlugin(mSubordinateLocationManager);
	}
	@Override
	protected void onPrePareSubordinateViewTipHandler(LocusTabFloatViewTipPlugin searchtip) {
		searchtip.registerChiledTabFloatViewTipHandler(
				R.string.locus_realtimereview_inline,new DefaultInlineFloatTipHandler());
		searchtip.registerChiledTabFloatViewTipHandler(
				R.string.locus_realtimereview_offline_simple,new DefaultOfflineFloatTipHandler());
		searchtip.registerChiledTabFloatViewTipHandler(
				R.string.locus_realtimereview_notask,new DefaultNotaskFloatTipHandler());
	}
	@Override
	protected void onPrePareSubordinateLocationManager(BaseSubordinateLocationDataManager manager) {
		super.onPrePareSubordinateLocationManager(manager);
		// Status is compared as a string and must be non-null, because equals is called on it. A
		// value outside "1", "2", "-1" and "3" matches none of the three filters, so that
		// subordinate appears on no tab.
		manager.registerSubordinateLocationFilter(new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(R.string.locus_realtimereview_inline) {
			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation sl) {
				return sl.subordinate.statu.status.equals("1");
			}
		});
		manager.registerSubordinateLocationFilter(new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(R.string.locus_realtimereview_offline_simple) {
			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation sl) {
				return sl.subordinate.statu.status.equals("2")
						||sl.subordinate.statu.status.equals("-1");
			}
		});
		manager.registerSubordinateLocationFilter(new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>(R.string.locus_realtimereview_notask) {
			@Override
			public boolean accept(LookSubordinatePlugin.SubordinateLocation sl) {
				return sl.subordinate.statu.status.equals("3");
			}
		});
	}
	@Override
	public void reload() {
		// Switching to page 0 first keeps the visible page in step with the child that is reloaded
		// below.
		mViewPager.setCurrentItem(0); 
		BaseActivity child = (BaseActivity)getActivity(0);
		// The cast requires the first child to be a BaseActivity, and every
		// RefreshLookSubordinatePlugin it holds is reloaded.
		for(RefreshLookSubordinatePlugin plugin : child.getPlugins(RefreshLookSubordinatePlugin.class)){
			plugin.reload();
		}
	}
	@Override
	public boolean whetherHigherListView() {
		// Reports true while the search tip plugin has users selected.
		return searchtip.hasselectedusers();
	}	
	
	/**
	 * In search mode the tip always shows the search-result text with the divider and second line.
	 * Otherwise it shows a one-line empty message only when the tab has zero or fewer entries, and
	 * is hidden when there are any.
	 */
	public static class DefaultInlineFloatTipHandler extends LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler{
		@Override
		public void handleFloatTipWhenPageSelected(Integer activityid,
				boolean isSearch, LinearLayout searchtip, TextView tv1,
				View divider, TextView tv2) {
			if (isSearch) {
				tv1.setText(R.string.locus_realtimereview_searchsubordinateresult);
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tv1.setClickable(false);
				divider.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				searchtip.setVisibility(View.VISIBLE);
			} else {
				if(locusTabFloatViewTip.getNumberOfActivity(activityid) <= 0){
					tv1.setText(R.string.locus_subordinatedistribute_noinline);
					tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					tv1.setClickable(false);
					divider.setVisibility(View.GONE);
					tv2.setVisibility(View.GONE);
					searchtip.setVisibility(View.VISIBLE);
				} else {
					searchtip.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Builds one line of text: an optional search-result prefix, then how many entries have a
	 * location and, if any lack one, how many. For example, 5 entries with 3 located give the
	 * located text for 3, then "，" and the unlocated text for 2. With 3 of 3 located, only the
	 * located part appears.
	 */
	public static class DefaultOfflineFloatTipHandler extends LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler{
		@Override
		public void handleFloatTipWhenPageSelected(Integer activityid,
				boolean isSearch, LinearLayout searchtip, TextView tv1,
				View divider, TextView tv2) {
			StringBuffer buffer = new StringBuffer();
			if (isSearch) {
				buffer.append(WUtils.getString(R.string.locus_realtimereview_searchsubordinateresult));
				divider.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
			} else {
				if(locusTabFloatViewTip.getNumberOfActivity(activityid) <= 0){
					tv1.setText(R.string.locus_subordinatedistribute_nooffline);
					tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					tv1.setClickable(false);
					divider.setVisibility(View.GONE);
					tv2.setVisibility(View.GONE);
					searchtip.setVisibility(View.VISIBLE);
					// Returning here keeps the empty message from being overwritten by the count
					// text built below.
					return;
				}
				divider.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
			}
			// The separator is needed only when the search prefix was added, since otherwise the
			// buffer is still empty.
			if(buffer.length()>0){
				buffer.append("，");
			}
			// This cast requires the tip plugin to be a DistributeLocusTabFloatViewTipPlugin,
			// which createSearchSubordinateViewTipPlugin supplies.
			int haseLocation = ((DistributeLocusTabFloatViewTipPlugin)locusTabFloatViewTip).getHaseLocationNumber(activityid);
			int nolocation = locusTabFloatViewTip.getNumberOfActivity(activityid) - 
					haseLocation;
			buffer.append(WUtils.getString(
					R.string.locus_realtimereview_haslocationinfowithnumberinmap,haseLocation));
			if(nolocation > 0){
				buffer.append("，");
				buffer.append(WUtils.getString(
						R.string.locus_realtimereview_nolocationinfowithnumber, nolocation));
			}
			// The arrow, the click flag and the tag make this line act as a link, and
			// handleViewClick reads the tab id back from the tag.
			tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
					R.drawable.gen_arrow_gray, 0);
			tv1.setClickable(true);
			tv1.setTag(activityid);
			tv1.setText(buffer.toString());
			searchtip.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void handleViewClick(Activity mActivity, View view) {
			super.handleViewClick(mActivity, view);
			if (view.getId() == R.id.subtip1) {
				Intent intent = new Intent(mActivity, OffLineDetailActivity.class);
				// The tag holds the Integer activity id set when the tip was shown, and the tab's
				// data is passed on as an ArrayList extra.
				intent.putExtra("data", (ArrayList)locusTabFloatViewTip.
						getDataOfActivity((Integer)view.getTag()));
				if(locusTabFloatViewTip instanceof DistributeLocusTabFloatViewTipPlugin){
					intent.putExtra("hasLocationFilter", ((DistributeLocusTabFloatViewTipPlugin)locusTabFloatViewTip).hasLocationFilterc.getName());
					if(((DistributeLocusTabFloatViewTipPlugin)locusTabFloatViewTip).hasNoLocationFilterc != null){
						intent.putExtra("hasNoLocationFilter", ((DistributeLocusTabFloatViewTipPlugin)locusTabFloatViewTip).hasNoLocationFilterc.getName());
					}
				}
				mActivity.startActivity(intent);
			}
		}
	}
	/**
	 * The tip is shown only during a search. The click flag and drawable are reset in both
	 * branches, so the arrow and click the offline handler can set do not carry over if the same
	 * views are passed in.
	 */
	public static class DefaultNotaskFloatTipHandler extends LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler{

		@Override
		public void handleFloatTipWhenPageSelected(Integer activityid,
				boolean isSearch, LinearLayout searchtip, TextView tv1,
				View divider, TextView tv2) {
			if (isSearch) {
				tv1.setText(R.string.locus_realtimereview_searchsubordinateresult);
				divider.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				searchtip.setVisibility(View.VISIBLE);
			} else {
				searchtip.setVisibility(View.GONE);
			}
			tv1.setClickable(false);
			tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}
