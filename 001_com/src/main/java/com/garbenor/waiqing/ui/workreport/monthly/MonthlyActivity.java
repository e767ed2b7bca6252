/*
 * Shows the list of monthly reports on top of WorkReportActivity, which loads rows with the
 * "/workreport/monthlylist" event code. When a "/workreport/addmonthly" event from the fill screen
 * succeeds, the registered handler refreshes the list through the pull-to-refresh plugin.
 * MonthlyAdapter fills each row from a Monthly: a draft marker when in draft mode, the name and
 * month label, and the current and next plan sections, each hidden when its text is empty. Tapping
 * the performance view pushes a "/workreport/monthlydata" event built for that row's month.
 */
package com.garbenor.waiqing.ui.workreport.monthly;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.waiqing.ui.workreport.R;
import com.garbenor.waiqing.ui.workreport.WorkReportActivity;
import com.garbenor.waiqing.utils.WUtils;

public class MonthlyActivity extends WorkReportActivity<Monthly>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding or modifying a report on the fill screen pushes this same event code, so the list
		// reloads after either one.
		registerActivityEventHandlerEx("/workreport/addmonthly", new RefreshActivityEventHandler(mPullToRefreshPlugin));
	}

	@Override
	protected void onInitEventCodeAndUrl() {
		mGetEventCode = "/workreport/monthlylist";
		mDataCode = "/workreport/monthlydata";
	}

	@Override
	protected SetBaseAdapter<Monthly> onCreateSetAdapter() {
		return new MonthlyAdapter();
	}
	
	public class MonthlyAdapter extends WorkReportDetailAdapter{

		@Override
		protected void onUpdateViewNoFinish(Monthly item, TextView time, View convertView) {
			// A month with no report shows the "yyyy-MM" label from getDate inside the
			// monthly_no_finish text.
			time.setText(convertView.getContext().getString(R.string.monthly_no_finish, item.getDate()));
		}
		
		@Override
		protected void onInitViewHolderWR(WorkReportViewHolder holder) {
			super.onInitViewHolderWR(holder);
			holder.mTextViewModify.setText(R.string.monthly_modify);
			// The label gets a trailing ":" because the plan text is set into a separate view.
			holder.mTextViewCur.setText(new StringBuilder(WUtils.getString(R.string.monthly_cur_plan)).append(":").toString());
			holder.mTextViewPerformance.setText(R.string.monthly_seecurperformance);
		}
		
		@Override
		protected void onUpdateViewWR(Monthly wReport,
				WorkReportViewHolder holder, View convertView) {
			super.onUpdateViewWR(wReport, holder, convertView);
			
			// In draft mode the name line starts with the draft marker span, followed by the
			// "uname,yyyy-MM" label.
			if(isDraft()){
				SpannableStringBuilder sb = WUtils.buildDraftShowString();
				sb.append(wReport.getNameDate());
		    	holder.mTextViewName.setText(sb);
			}else{
				holder.mTextViewName.setText(wReport.getNameDate());
			}
			// Visibility is set on both branches because row views are reused through convertView,
			// and a reused row would otherwise keep the previous report's visibility.
			if(TextUtils.isEmpty(wReport.month_plan)){
				holder.mViewCurPlan.setVisibility(View.GONE);
			}else{
				holder.mViewCurPlan.setVisibility(View.VISIBLE);
				holder.mTextViewCurPlan.setText(wReport.month_plan);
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
			return getString(R.string.monthly_cur_summary);
		}

		@Override
		protected String getSummaryHttpKey() {
			// Same key as the Monthly field and the one MonthlyFillActivity sends.
			return "month_summary";
		}

		@Override
		protected String getNextPlanName() {
			return getString(R.string.monthly_next_plan);
		}

		@Override
		protected String getNextPlanHttpKey() {
			return "next_content";
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The cast relies on the performance view's tag holding that row's Monthly; its month
		// string becomes the date passed to buildDataValues.
		if(v.getId() == R.id.tvPerformance){
			Monthly monthly = (Monthly) v.getTag();
			pushEvent(mDataCode, buildDataValues(monthly.month,monthly));
		}
	}
	
}
