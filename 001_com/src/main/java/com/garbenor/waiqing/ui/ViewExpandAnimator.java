/*
 * Animates a view's layout height or width between two pixel sizes over 200 ms, writing each
 * animated value into its layout params. A setTo method must be called before start; it picks the
 * axis and the start and end sizes. The measure variants get the target by measuring the view's
 * natural size. After setWrapContentOnAnimEnd, the chosen dimension is reset to wrap content when
 * the animation ends or is cancelled.
 */
package com.garbenor.waiqing.ui;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garbenor.waiqing.utils.WUtils;

public class ViewExpandAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener,Animator.AnimatorListener{

	private View mView;
	/**
	 * True animates width and false animates height. The last setTo call decides it, and both the
	 * update and end handlers read it.
	 */
	private boolean mExpandWidth;
	
	public ViewExpandAnimator(View view){
		this.mView = view;
		setDuration(200);
	}
	
	public ViewExpandAnimator setToMeasureHeight(int measureWidth){
		mExpandWidth = false;
		// Read before measure, because measuring overwrites the measured height.
		int curHeight = mView.getMeasuredHeight();
		// Width is fixed exactly and height is unconstrained, so the result is the content's full
		// height at that width. For example, a view collapsed at 0 animates from 0 to that height.
		mView.measure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setIntValues(curHeight,mView.getMeasuredHeight());
		return this;
	}
	
	public ViewExpandAnimator setToHeight(int height){
		mExpandWidth = false;
		setIntValues(mView.getMeasuredHeight(),height);
		return this;
	}
	
	public ViewExpandAnimator setToHeightFromLayoutParams(int height){
		mExpandWidth = false;
		// Starts from the layout params height, which may be a negative constant such as
		// WRAP_CONTENT (-2) rather than a pixel size.
		setIntValues(mView.getLayoutParams().height,height);
		return this;
	}
	
	public ViewExpandAnimator setToMeasureWidth(){
		mExpandWidth = true;
		int curWidth = mView.getMeasuredWidth();
		// Both axes are unconstrained, so the target is the content's natural width with no limit
		// from the parent.
		mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setIntValues(curWidth,mView.getMeasuredWidth());
		return this;
	}
	
	public ViewExpandAnimator setToWidth(int width){
		mExpandWidth = true;
		setIntValues(mView.getMeasuredWidth(),width);
		return this;
	}
	
	public ViewExpandAnimator setWrapContentOnAnimEnd(){
		addListener(this);
		return this;
	}
	
	@Override
	public void start() {
		// The update listener is attached only here, so values reach the view only once the
		// animation runs.
		addUpdateListener(this);
		super.start();
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if(mExpandWidth){
			int value = (Integer) animation.getAnimatedValue();
			WUtils.setViewLayoutParamsWidth(mView, value);
		}else{
			int value = (Integer) animation.getAnimatedValue();
			WUtils.setViewLayoutParamsHeight(mView, value);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// Cancel goes through the end handler, so a cancelled animation still resets the dimension
		// to wrap content.
		onAnimationEnd(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if(mExpandWidth){
			WUtils.setViewLayoutParamsWidth(mView, LayoutParams.WRAP_CONTENT);
		}else{
			WUtils.setViewLayoutParamsHeight(mView, LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}
}
