/*
 * Shows one user's off-duty intervals, grouped under day headers, with pull-to-refresh paging. The
 * user id and name come from the intent extras "id" and "name". Each successful load passes
 * through TitleTimePlugin, which picks the time of the last header row; onEventRunEnd stores it in
 * mTitleTime. The next load-more request sends it as last_day_time, so each page continues after
 * the last day already shown. Tapping an interval opens LocusActivity at that interval's start
 * time.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.ListHeadableAdapter;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FenceWarningDetailActivity extends PullToRefreshActivity{
	
	private FenceWarningDetailAdapter mAdapter;
	private long mTitleTime;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		// The title is the user name followed by a fixed suffix. A missing name extra shows as
		// "null".
		ba.mTitleText = new StringBuilder(String.valueOf(getUserName()))
		.append(getString(R.string.locus_offduty_detail)).toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(URLUtils.LocusUserOffDutyDetail, 
				new SimpleGetListRunner(URLUtils.LocusUserOffDutyDetail, FenceWarningDetail.class)
				.addEventReturnParamProvider(new TitleTimePlugin()));
		
		registerPlugin(new HttpParamActivityPlugin() {
			
			@Override
			public void onAddHttpParam(HashMap<String, String> values) {
				// Only load-more requests carry the anchor, so a refresh starts without
				// last_day_time.
				if(mPullToRefreshPlugin.isCurrentRequestLoadMore()){
					values.put("last_day_time", String.valueOf(mTitleTime));
				}
			}
		});
		
		setNoResultTextId(R.string.fence_warning_detail_no_result);
		
		// Every request for this screen is sent with the user id under "uid".
		registerPlugin(new SimpleHttpParamActivityPlugin("uid", getUserId_2()));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter).setLoadEventCode(
				URLUtils.LocusUserOffDutyDetail).setLoadEventParamProvider(
				new HttpParamActivityPluginLoadEventParamProvider(this)));
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new FenceWarningDetailAdapter();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.LocusUserOffDutyDetail) && event.isSuccess()){
			// The provider returns a long, which arrives here boxed as a Long. It is 0 when the
			// page has no header rows.
			mTitleTime = event.findReturnParam(Long.class);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object view, View v) {
		super.onItemClick(parent, view, v);
		if(view instanceof FenceWarningDetail){
			FenceWarningDetail fw = (FenceWarningDetail)view;
			// Header rows are not clickable. start_time is in seconds, so it is converted to
			// milliseconds for LocusActivity.
			if(!fw.isHead()){
				LocusActivity.launch(this, getUserId_2(), getUserName(), fw.start_time * 1000l);
			}
		}
	}
	
	private static class FenceWarningDetailAdapter extends ListHeadableAdapter<FenceWarningDetail>{

		@Override
		public View getHeadView(ListHeadProtocol item, int position,
				View convertView, ViewGroup parent) {
			// Header rows use a plain TextView built in code, so a recycled header view only needs
			// its text reset.
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				SystemUtils.setTextColorResId(tv,R.color.gray);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setMinHeight(WUtils.dipToPixel(50));
				tv.setBackgroundResource(R.drawable.gen_list_withe);
				tv.setPadding(WUtils.dipToPixel(12), 0, 0, 0);
				convertView = tv;
			}
			TextView tv = (TextView) convertView;
			FenceWarningDetail fw = (FenceWarningDetail)item;
			StringBuffer sb = new StringBuffer();
			// The header shows "today" or the date, followed by the day's off-duty count in
			// brackets. time is in seconds and is multiplied by 1000 only for the isToday check.
			if(DateUtils.isToday(fw.time * 1000l)){
				sb.append(WUtils.getString(R.string.today));
			}else{
				sb.append(DateFormatUtils.format(fw.time, DateFormatUtils.getYMd()));
			}
			sb.append("(").append(WUtils.getString(R.string.fence_warning_detail_offduty_num, fw.num)).append(")");
			tv.setText(sb);
			return convertView;
		}

		@Override
		public View getItemView(ListHeadProtocol item, int position,
				View convertView, ViewGroup parent) {
			FenceWarningDetail d = (FenceWarningDetail) item;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_offduty_detail_adapter);
				// These two fields are hidden once, when the view is inflated. Recycled views keep
				// them hidden.
				SimpleViewHolder.get(convertView).setVisible(R.id.tvTime2, View.GONE);
				SimpleViewHolder.get(convertView).setVisible(R.id.tvExplain, View.GONE);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			// An open interval (no end time yet) runs until now
			final long ts;
			if(d.end_time == 0){
				ts = XApplication.getFixSystemTime() / 1000l;
			}else{
				ts = d.end_time;
			}
			holder.setText(R.id.tvTime1, new StringBuilder(String.valueOf(DateFormatUtils
					.format(d.start_time, DateFormatUtils.getHm())))
			.append("~").append(DateFormatUtils.format(ts, DateFormatUtils.getHm())).toString());
			// The duration is in seconds. For example, start 1000 and end 4600 gives 3600 seconds.
			// With an open interval, it counts up to the current time.
			holder.setText(R.id.tvTimeDis, WUtils.getDisTimeShow(ts - d.start_time, false, true));
			return convertView;
		}
		
	}
	
	public static class FenceWarningDetail implements ListHeadableAdapter.ListHeadProtocol{

		public long time;
		public long start_time;
		public long end_time;
		public String num;
		
		/**
		 * Marks a day header row. Both isHead and TitleTimePlugin read it.
		 */
		public boolean is_title;
		
		@Override
		public boolean isHead() {
			return is_title;
		}
		
	}
	
	public String getUserId_2(){
		return getIntent().getStringExtra("id");
	}
	
	public String getUserName(){
		return getIntent().getStringExtra("name");
	}
	
	// Returns the time of the last title item, used as the paging anchor for load more
	private static class TitleTimePlugin implements SimpleBaseRunner.EventReturnParamProvider{
		
		@Override
		public Object onBuildReturnParam(JSONObject jo, Event event) {
			// The loop keeps overwriting time, so the last header in the page wins. If there is no
			// header, the result stays 0.
			long time = 0;
			List<FenceWarningDetail> fws = (List<FenceWarningDetail>)
					event.findReturnParam(List.class);
			for(FenceWarningDetail fw : fws){
				if(fw.is_title){
					time = fw.time;
				}
			}
			return time;
		}
	}

}
