/*
 * List adapter for a user and department picker that leaves all choice state to the owning
 * BaseUserMultiLevelActivity. For each row it sets a click-area tag, a check or arrow image
 * according to the activity's multi-choose and department-selectable modes, and a highlight for
 * the selected row. In multi-choose mode, clicks on a row's click area go to the activity, which
 * reads the row's BaseUser from the view tag.
 */
package com.garbenor.waiqing.activity;

import android.view.View;
import android.widget.ImageView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

public class MultiChooseUserAdapter extends BaseUserAdapter{
	
	private BaseUserMultiLevelActivity mActivity;
	
	public MultiChooseUserAdapter(BaseUserMultiLevelActivity activity){
		mActivity = activity;
	}
	
	@Override
	protected void onSetViewHolder(ViewHolder holder, View convertView) {
		super.onSetViewHolder(holder, convertView);
		
		if(mActivity.isMultiChoose()){
			// The listener is set only when the holder is created, so it reflects the activity's
			// mode at that moment.
			holder.mViewForClick.setOnClickListener(mActivity);
		}
	}

	@Override
	protected void onUpdateView(View convertView, ViewHolder holder, BaseUser l) {
		super.onUpdateView(convertView, holder, l);
		
		// The tag is set on every bind because views are recycled, and the activity's click
		// handler needs the current row's user.
		holder.mViewForClick.setTag(l);
		
		// Reset to visible on each bind because the department branch below may have hidden a
		// recycled view.
		holder.mViewForClick.setVisibility(View.VISIBLE);
		
		// In arrow mode the check-image logic is skipped and the image is left to the base
		// adapter.
		if(!mShowArrow){
			if(l.isDept()){
				if(mShowUser){
					if(mActivity.isDepartSelectable()){
						setImageCheckByChoose(holder.mImageViewCheck, l);
					}else{
						holder.mImageViewCheck.setImageResource(R.drawable.gen_arrow_gray);
					}
				}else{
					// When users are hidden and departments are selectable, a department row loses
					// its click area and shows no image.
					if(mActivity.isDepartSelectable()){
						holder.mViewForClick.setVisibility(View.GONE);
					}
					holder.mImageViewCheck.setImageDrawable(null);
				}
			}else{
				setImageCheckByChoose(holder.mImageViewCheck, l);
			}
		}
		
		// isSelected drives the row highlight, which is separate from the chosen state that drives
		// the check image.
		if(isSelected(l)){
			SystemUtils.setTextColorResId(holder.mTextViewName, R.color.white);
			convertView.setBackgroundResource(R.drawable.gen_organization_s);
		}else{
			SystemUtils.setTextColorResId(holder.mTextViewName, R.color.normal_black);
			convertView.setBackgroundResource(R.drawable.selector_list_item_bg);
		}
		
		if(isShowAvatar() && mActivity.isNoItem(l)){
			holder.mImageViewAvatar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * In both modes a disabled user shows the disabled check and a chosen one shows the selected
	 * check. The modes differ only for unchosen users: multi-choose shows an empty box, single
	 * choice shows no image.
	 */
	public void setImageCheckByChoose(ImageView ivCheck,BaseUser user){
		if(mActivity.isMultiChoose()){
			if(isDisable(user)){
				ivCheck.setImageResource(R.drawable.gen_icon_check_d);
			}else if(mActivity.isChooseItem(user)){
				ivCheck.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				ivCheck.setImageResource(R.drawable.gen_icon_check);
			}
		}else{
			if(isDisable(user)){
				ivCheck.setImageResource(R.drawable.gen_icon_check_d);
			}else if(mActivity.isChooseItem(user)){
				ivCheck.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				ivCheck.setImageDrawable(null);
			}
		}
	}

}
