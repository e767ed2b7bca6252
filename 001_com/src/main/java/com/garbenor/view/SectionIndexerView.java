/*
 * Draws the section strings evenly down the view's height and maps a touch's y to the slot under
 * it. Down and move report each change of slot once, to the listener and the prompt; up or cancel
 * clears the slot and hides the prompt. mCurrentSection carries the chosen slot from one touch
 * event to the next.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of section letters; touching or dragging over it selects the letter under the finger
 * and shows it in the prompt view until the finger lifts.
 */
public class SectionIndexerView extends View{
	
	public static interface OnSectionListener{
		public void onSectionSelected(SectionIndexerView view,int section);
	}
	
	private List<String> mSections = new ArrayList<String>();
	private TextView mTextViewPrompt;
	private OnSectionListener mOnSectionListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no slot is chosen, so the first touch of a gesture always reports.
	 */
	private int mCurrentSection = -1;

	public SectionIndexerView(Context context) {
		this(context, null);
	}
	
	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}
	
	public void setSections(List<String> sections){
		// The list is copied, so later changes to the caller's list do not change what is drawn;
		// null becomes an empty list.
		mSections = sections == null ? new ArrayList<String>() : new ArrayList<String>(sections);
		invalidate();
	}
	
	public List<String> getSections(){
		return mSections;
	}
	
	public void setTextViewPrompt(TextView tv){
		mTextViewPrompt = tv;
		if(tv != null){
			tv.setVisibility(View.GONE);
		}
	}
	
	public void setOnSectionListener(OnSectionListener listener){
		mOnSectionListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = mSections.size();
		if(count == 0){
			return;
		}
		float itemHeight = (float)getHeight() / count;
		float x = getWidth() / 2f;
		for(int i = 0;i < count;++i){
			// Ascent is negative, so taking half of descent plus ascent moves the baseline down
			// until the glyphs are centred in the slot.
			float y = itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mSections.get(i), x, y, mPaint);
		}
	}
	
	private int sectionAt(float y){
		final int count = mSections.size();
		if(count == 0 || getHeight() <= 0){
			return -1;
		}
		// With 26 sections and a height of 520, y = 130 gives slot 6; the clamp keeps drags above
		// the top or below the bottom on the first or last slot.
		int section = (int)(y * count / getHeight());
		return Math.max(0, Math.min(count - 1, section));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
			int section = sectionAt(event.getY());
			if(section >= 0 && section != mCurrentSection){
				mCurrentSection = section;
				if(mTextViewPrompt != null){
					mTextViewPrompt.setText(mSections.get(section));
					mTextViewPrompt.setVisibility(View.VISIBLE);
				}
				if(mOnSectionListener != null){
					mOnSectionListener.onSectionSelected(this, section);
				}
			}
			// Returning true on down keeps the move and up events of the gesture coming to this
			// view.
			return true;
		}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
			mCurrentSection = -1;
			if(mTextViewPrompt != null){
				mTextViewPrompt.setVisibility(View.GONE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
