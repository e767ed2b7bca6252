/*
 * Lists daily reports through WorkReportActivity, setting the list and data event codes and
 * supplying an adapter that fills each row. Pushes of /workreport/adddaily, the code
 * DailyFillActivity uses for both add and modify, are handled with the pull-to-refresh plugin.
 * Tapping a row's performance view pushes the data code for that report's day.
 */
package com.garbenor.waiqing.ui.workreport.daily;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.WorkReportActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

public class DailyActivity extends WorkReportActivity<Daily>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate because it needs mPullToRefreshPlugin.
		registerActivityEventHandlerEx("/workreport/adddaily", 
				new RefreshActivityEventHandler(mPullToRefreshPlugin));
	}
	
	@Override
	protected void onInitEventCodeAndUrl() {
		mGetEventCode = "/workreport/dailylist";
		// Also pushed from onClick below with a clicked report's day.
		mDataCode = "/workreport/dailydata";
	}
	
	@Override
	protected SetBaseAdapter<Daily> onCreateSetAdapter() {
		return new DailyAdapter();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.tvPerformance:{
			// The tvPerformance view carries its Daily as its tag; the key sent is today_date in
			// seconds, as a string.
			Daily item = (Daily)v.getTag();
			pushEvent(mDataCode, 
					buildDataValues(String.valueOf(item.today_date),item));
			break;
		}
		}
	};
	
	@Override
	protected void onNotifyClicked(
			Daily item) {
		// With no notify plugin, the click does nothing.
		if(mNotifyPlugin != null){
			mNotifyPlugin.handleClick(item.uid, item.uname, item.today_date);
		}
	};
	
	public class DailyAdapter extends WorkReportDetailAdapter{
		@Override
		protected void onUpdateViewNoFinish(Daily item, TextView time,View convertView) {
			// today_date is passed in seconds, the unit DateFormatUtils.format takes throughout
			// this code.
			time.setText(convertView.getContext().getString(
					R.string.daily_no_finish, 
					DateFormatUtils.format(item.today_date, 
							DateFormatUtils.getDateFormat("y-M-d(E)"))));
		}
		
		@Override
		protected void onInitViewHolderWR(WorkReportViewHolder holder) {
			super.onInitViewHolderWR(holder);
			holder.mTextViewModify.setText(R.string.daily_modify);
			// The label is the "today plan" resource followed by a colon.
			holder.mTextViewCur.setText(new StringBuilder(WUtils.getString(R.string.daily_today_plan)).append(":"));
			holder.mTextViewPerformance.setText(R.string.daily_seecurperformance);
		}
		
		@Override
		protected void onUpdateViewWR(Daily item,
				WorkReportViewHolder holder, View convertView) {
			super.onUpdateViewWR(item, holder, convertView);
			// Draft rows get the draft marker prefix in front of the same name-and-date text.
			if(isDraft()){
				SpannableStringBuilder sb = WUtils.buildDraftShowString();
				sb.append(item.getNameDate());
				holder.mTextViewName.setText(sb);
			}else{
				holder.mTextViewName.setText(item.getNameDate());
			}
			// Both branches set visibility because convertView may be recycled. Otherwise a row
			// with an empty plan could keep the section and text from an earlier item.
			if(TextUtils.isEmpty(item.today_plan)){
				holder.mViewCurPlan.setVisibility(View.GONE);
			}else{
				holder.mViewCurPlan.setVisibility(View.VISIBLE);
				holder.mTextViewCurPlan.setText(item.today_plan);
			}
			if(TextUtils.isEmpty(item.tomorrow_content)){
				holder.mViewNextPlan.setVisibility(View.GONE);
			}else{
				holder.mViewNextPlan.setVisibility(View.VISIBLE);
				holder.mTextViewNextPlan.setText(item.tomorrow_content);
			}
		}
		
		@Override
		protected void onSetNextPlanTitle(TextView tv, Daily item,
				String name) {
			// The title is changed only when there is next-day content, giving, for example,
			// "name:" for a plan on the next day and "name[date plan]:" for any later day.
			if(!TextUtils.isEmpty(item.tomorrow_content)){
				tv.setText(new StringBuilder(String.valueOf(name)).append(item.getTomorrowDateShow()).append(":"));
			}
		}

		
	}
}
