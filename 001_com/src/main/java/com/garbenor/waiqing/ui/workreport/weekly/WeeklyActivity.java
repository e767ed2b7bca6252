/*
 * Shows the list of weekly reports, built on WorkReportActivity, which fetches rows with
 * "/workreport/weeklylist". A successful "/workreport/addweekly" event from WeeklyFillActivity
 * refreshes the list through the pull-to-refresh plugin. WeeklyAdapter renders each Weekly: the
 * name and week label, with a draft marker in draft mode, and the current and next plan blocks,
 * which stay hidden when empty. The performance view pushes "/workreport/weeklydata" for the
 * tapped row's week.
 */
package com.garbenor.waiqing.ui.workreport.weekly;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.WorkReportActivity;
import com.garbenor.waiqing.ui.workreport.WorkReportUtils;
import com.garbenor.waiqing.utils.WUtils;

public class WeeklyActivity extends WorkReportActivity<Weekly>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both add and modify on the fill screen use this code, so either one reloads the list.
		registerActivityEventHandlerEx("/workreport/addweekly", new RefreshActivityEventHandler(mPullToRefreshPlugin));
	}

	@Override
	protected void onInitEventCodeAndUrl() {
		mGetEventCode = "/workreport/weeklylist";
		mDataCode = "/workreport/weeklydata";
	}

	@Override
	protected SetBaseAdapter<Weekly> onCreateSetAdapter() {
		return new WeeklyAdapter();
	}
	
	public class WeeklyAdapter extends WorkReportDetailAdapter{

		@Override
		protected void onUpdateViewNoFinish(Weekly item, TextView time, View convertView) {
			// Weeks without a report show the week label without the year inside the
			// weekly_no_finish text.
			time.setText(convertView.getContext().getString(R.string.weekly_no_finish, 
					WorkReportUtils.getWeekTimeFormatNoYears(item.week)));
		}
		
		@Override
		protected void onInitViewHolderWR(WorkReportViewHolder holder) {
			super.onInitViewHolderWR(holder);
			holder.mTextViewModify.setText(R.string.weekly_modify);
			// The label text gets ":" appended because the plan itself goes in its own view.
			holder.mTextViewCur.setText(new StringBuilder(WUtils.getString(R.string.weekly_cur_plan)).append(":").toString());
			holder.mTextViewPerformance.setText(R.string.weekly_seecurperformance);
		}
		
		@Override
		protected void onUpdateViewWR(Weekly wReport,
				WorkReportViewHolder holder, View convertView) {
			super.onUpdateViewWR(wReport, holder, convertView);
			
			// Draft rows start with the draft marker span, with the name and week label appended
			// after it.
			if(isDraft()){
				SpannableStringBuilder sb = WUtils.buildDraftShowString();
				sb.append(wReport.getNameDate());
		    	holder.mTextViewName.setText(sb);
			}else{
				holder.mTextViewName.setText(wReport.getNameDate());
			}
			// Both branches set visibility because rows reuse convertView, and a reused row would
			// otherwise show or hide blocks according to the earlier report.
			if(TextUtils.isEmpty(wReport.week_plan)){
				holder.mViewCurPlan.setVisibility(View.GONE);
			}else{
				holder.mViewCurPlan.setVisibility(View.VISIBLE);
				holder.mTextViewCurPlan.setText(wReport.week_plan);
			}
			if(TextUtils.isEmpty(wReport.next_content)){
				holder.mViewNextPlan.setVisibility(View.GONE);
			}else{
				holder.mViewNextPlan.setVisibility(View.VISIBLE);
				holder.mTextViewNextPlan.setText(wReport.next_content);
			}
		}
		
		@Override
		protected String getSummaryName() {
			return getString(R.string.weekly_cur_summary);
		}

		@Override
		protected String getSummaryHttpKey() {
			// Matches the Weekly field name and the key WeeklyFillActivity sends for the summary.
			return "week_summary";
		}

		@Override
		protected String getNextPlanName() {
			return getString(R.string.weekly_next_plan);
		}

		@Override
		protected String getNextPlanHttpKey() {
			return "next_content";
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.tvPerformance){
			// The view's tag must hold the row's Weekly, whose week string is passed as the date
			// to buildDataValues.
			Weekly weekly = (Weekly) v.getTag();
			pushEvent(mDataCode, buildDataValues(weekly.week,weekly));
		}
	}
	
}
