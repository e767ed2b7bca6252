/*
 * Recent-chat list adapter that adds a top marker and a remark marker to each row, and lets one
 * row be open. The open row's remark panel expands and every other row's panel collapses, while
 * each row's mask, the open row's included, fades to half opacity. setOpenItem stores the chat,
 * raises mIsAnimate and makes the list rebind, so the next binds run 200ms animations. The first
 * animation to end or be cancelled clears the shared flag, and binds after that jump straight to
 * the final state. Passing null collapses every panel and fades the masks back to transparent.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatAdapter;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.RemarkInfo;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WQRecentChatAdapter extends RecentChatAdapter{

	/**
	 * The row whose remark panel is expanded; null when none is open.
	 */
	private RecentChat mOpenItem;
	/**
	 * Mask alpha captured at the first bind after setOpenItem; -1 means not yet captured, so every
	 * row fades from the same starting value.
	 */
	private float mCurrentAlpha;
	/**
	 * elapsedRealtime taken when mCurrentAlpha was captured; rows bound 200ms or more later skip
	 * the fade.
	 */
	private long mAlphaAnimStartTime;
	/**
	 * Shared by all rows: true from setOpenItem until the first 200ms animation ends or is
	 * cancelled.
	 */
	private boolean mIsAnimate;
	
	public WQRecentChatAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Pass null to close. mCurrentAlpha is reset to -1 so the next close fade captures a fresh
	 * starting alpha.
	 */
	public void setOpenItem(RecentChat rc){
		mOpenItem = rc;
		mIsAnimate = true;
		mCurrentAlpha = -1;
		notifyDataSetChanged();
	}
	
	public RecentChat getOpenItem(){
		return mOpenItem;
	}

	@Override
	protected RcViewHolder onCreateViewHolder() {
		return new WViewHolder();
	}

	@Override
	protected void onSetViewHolder(RcViewHolder viewHolder, View convertView) {
		super.onSetViewHolder(viewHolder, convertView);
		
		WViewHolder holder = (WViewHolder) viewHolder;
		FinalActivity.initInjectedView(holder, convertView);
		// The adapter itself is the listener; the tags set in onUpdateView tell it which chat a
		// tapped view belongs to.
		holder.mBtnClose.setOnClickListener(this);
		holder.mBtnRemark.setOnClickListener(this);
		holder.mViewRemarkClick.setOnClickListener(this);
	}

	@Override
	protected void onUpdateView(RcViewHolder viewHolder, final RecentChat item, int position) {
		super.onUpdateView(viewHolder, item, position);
		
		WViewHolder holder = (WViewHolder) viewHolder;
		// Row views are reused for other items, so the tags are refreshed on every bind.
		holder.mBtnClose.setTag(item);
		holder.mViewRemarkClick.setTag(item);
		holder.mBtnRemark.setTag(item);
		holder.mViewMask.setTag(item);
		if(isSelected(item)){
			holder.mViewBg.setBackgroundResource(R.drawable.gen_list_withe_p);
		}else{
			holder.mViewBg.setBackgroundResource(R.drawable.selector_list_item_bg);
		}
		if(RecentChatManager.getInstance().isTopId(item.getId())){
			holder.mViewTop.setVisibility(View.VISIBLE);
		}else{
			holder.mViewTop.setVisibility(View.GONE);
		}
		// getExtraObj must be null or a RemarkInfo, or this cast throws. A null RemarkInfo or an
		// empty mInfo hides both the remark flag and its tap area.
		RemarkInfo ri = (RemarkInfo) item.getExtraObj();
		if(ri == null || TextUtils.isEmpty(ri.mInfo)){
			holder.mViewRemarkClick.setVisibility(View.GONE);
			holder.mViewRemarkFlag.setVisibility(View.GONE);
		}else{
			holder.mViewRemarkClick.setVisibility(View.VISIBLE);
			holder.mViewRemarkFlag.setVisibility(View.VISIBLE);
		}
		if(item.equals(mOpenItem)){
			if(ri != null){
				holder.mTextViewRemark.setText(ri.mInfo);
				// The time line is the remark_time label, a space, then mRemarkTime formatted by
				// formatBarsYMdHm.
				holder.mTextViewRemarkTime.setText(new StringBuilder(String.valueOf(WUtils.getString(R.string.remark_time)))
				.append(" ").append(DateFormatUtils.formatBarsYMdHm(ri.mRemarkTime)).toString());
			}
			if(mIsAnimate){
				final View viewRemark = holder.mViewRemark;
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewRemark.getLayoutParams();
				// Start of the expand animation, often 0 after an earlier collapse.
				final int oldHeight = mlp.height;
				// measure the remark at the row width to get its expanded height
				int width = XApplication.getScreenWidth() - SystemUtils.dipToPixel(XApplication.getApplication(), 24);
				// An EXACTLY width with an UNSPECIFIED height lets the text wrap and report its
				// full height. For example, at 3 pixels per dp on a 1080px screen the width is
				// 1080 − 72 = 1008px.
				viewRemark.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int newHeight = viewRemark.getMeasuredHeight();
				ValueAnimator va = ValueAnimator.ofInt(oldHeight,newHeight);
				va.setDuration(200);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Each frame writes the interpolated height into the layout params, which
						// resizes the panel and its row.
						int height = (Integer) animation.getAnimatedValue();
						WUtils.setViewLayoutParamsHeight(viewRemark,height);
					}
				});
				va.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						// Clears the flag for every row, so rows bound after this no longer
						// animate.
						mIsAnimate = false;
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						mIsAnimate = false;
					}
				});
				va.start();
			}else{
				// Without animation the open panel simply wraps its content.
				WUtils.setViewLayoutParamsHeight(holder.mViewRemark,ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}else{
			final View viewRemark = holder.mViewRemark;
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewRemark.getLayoutParams();
			// Already collapsed, so nothing is done.
			if(mlp.height == 0){
				
			}else{
				if(mIsAnimate){
					// A negative layout height is WRAP_CONTENT (-2) or MATCH_PARENT (-1), not a
					// pixel size, so the panel's drawn height is used as the start.
					ValueAnimator va = ValueAnimator.ofInt(mlp.height < 0 ? viewRemark.getHeight() : mlp.height,0);
					va.setDuration(200);
					va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int height = (Integer) animation.getAnimatedValue();
							WUtils.setViewLayoutParamsHeight(viewRemark,height);
						}
					});
					va.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {}
						
						@Override
						public void onAnimationRepeat(Animator animation) {}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							mIsAnimate = false;
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
							mIsAnimate = false;
						}
					});
					va.start();
				}else{
					// Collapses at once by writing 0 back into the same params object.
					mlp.height = 0;
					holder.mViewRemark.setLayoutParams(mlp);
				}
			}
		}
		if(mOpenItem == null){
			if(mIsAnimate){
				// Only the first row bound after a close records the start alpha and time; later
				// rows reuse them so all masks fade in step.
				if(mCurrentAlpha == -1){
					mCurrentAlpha = ViewHelper.getAlpha(holder.mViewMask);
					mAlphaAnimStartTime = SystemClock.elapsedRealtime();
				}
				// Once 200ms have passed since that capture, the first row's fade is over, so
				// later rows are set to 0 directly.
				if(SystemClock.elapsedRealtime() - mAlphaAnimStartTime >= 200){
					ViewHelper.setAlpha(holder.mViewMask, 0);
				}else{
					ObjectAnimator anim = ObjectAnimator.ofFloat(holder.mViewMask, "alpha", mCurrentAlpha,0)
							.setDuration(200);
					anim.start();
				}
			}else{
				ViewHelper.setAlpha(holder.mViewMask, 0);
			}
			// With no open row, the mask no longer takes taps.
			holder.mViewMask.setOnClickListener(null);
			holder.mViewMask.setClickable(false);
		}else{
			if(mIsAnimate){
				// Fades from the mask's current alpha, so rebinding a row already at 0.5 animates
				// from 0.5 to 0.5 with no jump.
				ObjectAnimator anim = ObjectAnimator.ofFloat(holder.mViewMask, "alpha", 
						ViewHelper.getAlpha(holder.mViewMask),0.5f)
						.setDuration(200);
				anim.start();
			}else{
				ViewHelper.setAlpha(holder.mViewMask, 0.5f);
			}
			// setOnClickListener also makes the mask clickable again, undoing setClickable(false)
			// from the closed state.
			holder.mViewMask.setOnClickListener(this);
		}
		
	}
	
	/**
	 * FinalActivity.initInjectedView fills these fields from the id in each annotation, so the row
	 * layout must contain every one of them.
	 */
	private static class WViewHolder extends RcViewHolder{
		@ViewInject(idString = "viewBg")
		View mViewBg;
		@ViewInject(idString = "viewMask")
		View mViewMask;
		@ViewInject(idString = "viewRemarkClick")
		View mViewRemarkClick;
		@ViewInject(idString = "ivTop")
		View mViewTop;
		@ViewInject(idString = "ivRemark")
		View mViewRemarkFlag;
		
		@ViewInject(idString = "viewRemark")
		View mViewRemark;
		@ViewInject(idString = "btnRemark")
		View mBtnRemark;
		@ViewInject(idString = "btnClose")
		View mBtnClose;
		@ViewInject(idString = "tvRemark")
		TextView mTextViewRemark;
		@ViewInject(idString = "tvRemarkTime")
		TextView mTextViewRemarkTime;
	}
	

}
