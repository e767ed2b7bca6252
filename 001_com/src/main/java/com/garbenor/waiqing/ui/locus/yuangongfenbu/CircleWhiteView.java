/*
 * Draws a filled circle, white by default, and animates it as an endlessly repeating pulse in
 * which the circle grows from nothing to full size while it fades out. The width measured in
 * onMeasure sets the animation range and the scale pivot. The animator is built lazily on the
 * first start() after measuring. Each start() cancels any running pulse and posts the view itself
 * as a Runnable, so run() begins the animation after startdelay milliseconds. Attaching to a
 * window starts the pulse and detaching stops it.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;

public class CircleWhiteView extends View implements Runnable{

	private Paint mPaint;
	private ValueAnimator animator;
	private int maxsize = 0;
	private int startdelay = 0;
	
	public CircleWhiteView(Context context) {
		super(context);
		init();
	}
	
	public CircleWhiteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.FILL);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every measure pass records the width, moves the pivot to (width/2, width/2) and restarts
		// the pulse hidden.
		maxsize = MeasureSpec.getSize(widthMeasureSpec);
		ViewHelper.setPivotX(this, maxsize/2);
		ViewHelper.setPivotY(this, maxsize/2);
		start();
		ViewHelper.setAlpha(this, 0.0f);
	}

	@Override
	public void run() {
		if(animator != null){
			// The first delay is handled by postDelayed, so the animator's own delay is cleared
			// here; onAnimationRepeat later sets 1600 ms.
			animator.setStartDelay(0);
			animator.start();
		}
	}
	
	public void startDelay(int ms){
		startdelay = ms;
		start();
	}

	public void start(){
		// Until the view has been measured nothing can be scaled, so start() does nothing;
		// onMeasure calls it again once the width is known.
		if(maxsize == 0) return;
		if(animator == null){
			animator = ValueAnimator.ofFloat(0f, maxsize);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float val = (Float)animation.getAnimatedValue();
					// Maps the animated value onto a 0..1 scale with alpha falling twice as fast,
					// e.g. maxsize 200, val 50 gives scale 0.25 and alpha 0.5, and val 100 gives
					// scale 0.5 and alpha 0.
					float scale = val/maxsize;
					ViewHelper.setScaleX(CircleWhiteView.this, scale);
					ViewHelper.setScaleY(CircleWhiteView.this, scale);
					ViewHelper.setAlpha(CircleWhiteView.this, 1-2*scale);
				}
			});
			animator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
					animator.setStartDelay(1600);
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			// A repeat count of -1 loops forever, each cycle running 3500 ms at constant speed.
			animator.setRepeatCount(-1);
			animator.setDuration(3500);
			animator.setInterpolator(new LinearInterpolator());
		}
		// Cancelling first keeps repeated start() calls from queuing a second run or leaving an
		// old cycle running.
		stop();
		postDelayed(this, startdelay);
	}
	
	public void stop(){
		if(animator != null){
			animator.cancel();
		}
		removeCallbacks(this);
		ViewHelper.setAlpha(this, 0.0f);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is half the width, so the circle fills the view's width.
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, mPaint);
	}

}
