/*
 * Shows a single prebuilt view that draws an application's approval timeline: one row per process
 * step, optional remark rows, and a vertical connector line sized to the rows. updateUI rebuilds
 * the rows on every call and hides the adapter when the process list is empty, while getView
 * always returns the same inflated view. Row text and colour come from each step's status, with
 * waiting steps greyed out once an earlier step has refused. The last step is marked as the end of
 * the process when its users match those of the last process_det entry.
 */
package com.garbenor.waiqing.ui.approval;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ApprovalStatusAdapter extends HideableAdapter{
	
	ApprovalProcessDetail mDetail;
	
	View mConvertView;
	@ViewInject(idString = "viewProcessInfo")
	public View mViewProcessInfo;
	@ViewInject(idString = "tvProcessName")
	public TextView mTextViewProcessName;
	@ViewInject(idString = "viewProcess")
	public LinearLayout mViewProcess;
	@ViewInject(idString = "viewLookProcess")
	public View mViewLookProcess;
	@ViewInject(idString = "viewLine")
	public View mViewLine;

	public ApprovalStatusAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.approval_adapter_detail_status);
		// Binds the annotated fields by their id strings against the inflated view; they are null
		// until this runs.
		FinalActivity.initInjectedView(this, mConvertView);
	}
	
	public void updateUI(ApprovalProcessDetail apd){
		if(apd == null){
			return;
		}
		mDetail = apd;
		if(apd.process_list.size() <= 0){
			setIsShow(false);
		}else{
			setIsShow(true);
			String prname = null;
			if(TextUtils.isEmpty(prname)){
				mViewProcessInfo.setVisibility(View.GONE);
			}else{
				mViewProcessInfo.setVisibility(View.VISIBLE);
				mTextViewProcessName.setText(prname);
			}
			// Clears rows from a previous call so repeated updates do not duplicate the timeline.
			mViewProcess.removeAllViews();
			Context context = mViewProcess.getContext();
			int i = 0;
			int size = apd.process_list.size(); 
			// bLastAddRemark shortens the next row's top margin after a remark; bHasDisAgree turns
			// later waiting steps into grey "not approved" rows.
			boolean bLastAddRemark = false;
			boolean bHasDisAgree = false;
			ProcessDet pd = WUtils.getLastItem(apd.process_det);
			for(ApprovalInfo ai : apd.process_list){
				boolean bSubmit = i == 0;
				// Only the final step can be marked as the end, and only when its users equal
				// those of the last process_det entry.
				boolean bEnd = i == size - 1 && pd != null && WUtils.equals(pd.user, ai.user);
				
				View v = SystemUtils.inflate(context, R.layout.approval_adapter_info);
				TextView tvInfo = (TextView)v.findViewById(R.id.tvInfo);
				TextView tvTime = (TextView)v.findViewById(R.id.tvTime);
				ImageView ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
				String names = IdAndName.getNames(ai.user);
				StringBuffer sbInfo = new StringBuffer();
				if("1".equals(ai.status)){
					sbInfo.append(context.getString(R.string.approval_agreed, names));
					if(bEnd){
						sbInfo.append("("+context.getString(R.string.approval_process_end)+")");
					}
					SystemUtils.setTextColorResId(tvInfo, R.color.green);
					ivIcon.setImageResource(R.drawable.approval_time_green);
				}else if("2".equals(ai.status)){
					if(bHasDisAgree){
						sbInfo.append(context.getString(R.string.approval_leader_not_approval, names));
						SystemUtils.setTextColorResId(tvInfo, R.color.gray);
						ivIcon.setImageResource(R.drawable.approval_time_gray);
					}else{
						sbInfo.append(context.getString(R.string.approval_wait_leader_approval, names));
						SystemUtils.setTextColorResId(tvInfo, R.color.blue);
						ivIcon.setImageResource(R.drawable.approval_time_blue);
					}
					if(bEnd){
						sbInfo.append("("+context.getString(R.string.approval_process_end)+")");
					}
				}else if("3".equals(ai.status)){
					sbInfo.append(context.getString(R.string.approval_disagreed, names));
					if(bEnd){
						sbInfo.append("("+context.getString(R.string.approval_process_end)+")");
					}
					SystemUtils.setTextColorResId(tvInfo, R.color.orange);
					ivIcon.setImageResource(R.drawable.approval_time_orange);
					bHasDisAgree = true;
				}else {
					if(bSubmit){
						ivIcon.setImageResource(R.drawable.approval_time_green);
						SystemUtils.setTextColorResId(tvInfo, R.color.normal_black);
						sbInfo.append(names+context.getString(R.string.approval_submit));
					}
				}
				tvInfo.setText(sbInfo);
				
				// Waiting steps and steps with a zero time show no time.
				if(ai.time != 0 && !"2".equals(ai.status)){
					tvTime.setText(DateFormatUtils.formatBarsYMdHm(ai.time));
				}else{
					tvTime.setText(null);
				}
				LayoutParams lp = generateLayoutParams();
				// The submitter row has no top margin; later rows get 20dp, or 8dp when a remark
				// was added just above.
				if(!bSubmit){
					if(bLastAddRemark){
						bLastAddRemark = false;
						lp.topMargin = SystemUtils.dipToPixel(context, 8);
					}else{
						lp.topMargin = SystemUtils.dipToPixel(context, 20);
					}
				}
				mViewProcess.addView(v,lp);
				if(!bSubmit){
					// After each non-submitter row, the container is measured at screen width
					// minus 40dp with unbounded height, and the line is set 10dp shorter than that
					// height. Example: 600px measured at density 2 gives 580px. This runs before
					// the step's remark is added, so that remark is not counted.
					Drawable d = mViewProcess.getResources().getDrawable(R.drawable.approval_time_green);
					mViewProcess.measure(
							View.MeasureSpec.makeMeasureSpec(XApplication.getScreenWidth()-SystemUtils.dipToPixel(context, 40), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					ViewGroup.MarginLayoutParams lpLine = (ViewGroup.MarginLayoutParams)mViewLine.getLayoutParams();
					lpLine.height = mViewProcess.getMeasuredHeight() - SystemUtils.dipToPixel(context, 10);
					// Centres the line under the icon: a 24px icon and a 2px line give a left
					// margin of 11px.
					lpLine.leftMargin = (d.getIntrinsicWidth() - lpLine.width)/2;
					mViewLine.setLayoutParams(lpLine);
					
					// Remarks appear only for steps that are not waiting, and are copyable, grey,
					// 13sp and indented 25dp.
					if(!"2".equals(ai.status) && !TextUtils.isEmpty(ai.remark)){
						TextView tvRemark = new TextView(context);
						SystemUtils.setTextColorResId(tvRemark, R.color.gray);
						tvRemark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						tvRemark.setText(ai.remark);
						CopyHelper.setCopyable(tvRemark);
						tvRemark.setBackgroundResource(R.drawable.selector_longclick_comment);
						LayoutParams lpRemark = generateLayoutParams();
						lpRemark.topMargin = SystemUtils.dipToPixel(context, 7);
						lpRemark.leftMargin = SystemUtils.dipToPixel(context, 25);
						mViewProcess.addView(tvRemark,lpRemark);
						bLastAddRemark = true;
					}
				}
				++i;
			}
		}
	}

	public LayoutParams generateLayoutParams(){
		return new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

}
