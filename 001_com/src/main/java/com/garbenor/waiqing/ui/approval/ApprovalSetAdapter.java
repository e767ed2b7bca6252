/*
 * List adapter for approval items that adds a type label, modified time, info line and coloured
 * status label on top of the basic item row. The status label maps "1" to passed in green, "3" to
 * refused in orange and "2" to waiting in blue, each with its own icon; any other value clears the
 * text and icon.
 */
package com.garbenor.waiqing.ui.approval;

import android.view.View;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing_core.R;

public class ApprovalSetAdapter<E extends ApplyItem> extends SimpleItemAdapter<E>{
	
	@Override
	protected void onUpdateView(E item, ViewHolder holder, View convertView) {
		// The base class binds its own fields first; the lines below then fill the
		// approval-specific views of the same holder.
		super.onUpdateView(item, holder, convertView);
		setTypeText(
				holder.mTextViewType, 
				item.getTypeContent(), item.getApplyInfo());
		holder.mTextViewTime.setText(item.getModifyTimeShow());
		holder.mTextViewInfo.setText(item.getInfo());
		setStatus(holder.mTextViewStatus, item.status);
	}
	
	static void setStatus(TextView tv,String status){
		if("1".equals(status)){
			tv.setText(R.string.approval_passed);
			SystemUtils.setTextColorResId(tv, R.color.green);
			tv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.approval_icon_passed, 0, 0, 0);
		}else if("3".equals(status)){
			tv.setText(R.string.approval_refuse);
			SystemUtils.setTextColorResId(tv, R.color.orange);
			tv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.approval_icon_fail, 0, 0, 0);
		}else if("2".equals(status)){
			tv.setText(R.string.approval_wait_approval);
			SystemUtils.setTextColorResId(tv, R.color.blue);
			tv.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.approval_icon_question, 0, 0, 0);
		}else{
			tv.setText(null);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}
