/*
 * Turns the base SeekBar upright by swapping width and height wherever it measures and sizes
 * itself, and rotating the canvas before the base class draws. Touches are handled here and not by
 * the base class: the finger's y position becomes the progress, and the listener kept from
 * setOnSeekBarChangeListener gets the start and stop tracking calls.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar{
	
	/**
	 * Kept because onTouchEvent calls the tracking methods on it directly.
	 */
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are passed swapped, so the base class lays its track out along the
		// view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with the specs swapped, then the result is swapped back so the view comes out
		// narrow and tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// Rotating by -90 turns the drawing's x axis upward; translating by minus the height moves
		// it back into view, so the track's start sits at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The drawing is rotated, so the thumb is placed again for the new value.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar does not consume the touch.
		if(!isEnabled()){
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(mListener != null){
				mListener.onStartTrackingTouch(this);
			}
			setProgressByY(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressByY(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressByY(event.getY());
			if(mListener != null){
				mListener.onStopTrackingTouch(this);
			}
			break;
		// A cancel sets no progress; it only ends the tracking.
		case MotionEvent.ACTION_CANCEL:
			if(mListener != null){
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}
	
	private void setProgressByY(float y){
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout the height can be zero, which would divide by zero below.
		if(height <= 0){
			return;
		}
		// For example, height 200, top padding 10 and y 60 give (200 - 50) / 200 = 0.75, so a max
		// of 100 gives 75; touches above or below the track clamp to the max or 0.
		float ratio = (height - (y - getPaddingTop())) / height;
		int progress = (int)(getMax() * Math.max(0f, Math.min(1f, ratio)));
		// SeekBar tells the listener of the change.
		setProgress(progress);
	}
}
