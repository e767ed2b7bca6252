/*
 * Draws a row of page dots in which the current page is a filled circle and every other page is an
 * outlined ring. Each dot is 6dp wide with 10dp gaps, and both can be changed with setters. For
 * wrap_content or an unspecified spec, onMeasure sizes the view to fit the dots exactly.
 * setPageCount re-measures the view, and setPageCurrent only redraws it.
 */
package com.garbenor.waiqing.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;

public class TutorialPageIndicator extends View{

	private int mColorSelect;
	private int mColorNormal;
	private int mPageCount,mPageCurrent;
	private int mIndicatorSpacing,mIndicatorSize;
	private float mIndicatorSizeBy2;
	
	private Rect mRectTemp;
	private Paint mPaint,mPaintRing;
	
	public TutorialPageIndicator(Context context) {
		super(context);
		init();
	}
	
	public TutorialPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		mColorSelect=0xFFC7FF9A;
		mColorNormal=0xFF172B04;
		mRectTemp=new Rect();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintRing= new Paint(Paint.ANTI_ALIAS_FLAG);
		// -1 matches no index, so every dot is drawn as a ring until setPageCurrent is called.
		mPageCurrent = -1;
		mIndicatorSpacing =SystemUtils.dipToPixel(getContext(), 10);
		mIndicatorSize =  SystemUtils.dipToPixel(getContext(), 6);
		// The radius is half the dot size, so a 6dp dot has a 3dp radius.
		mIndicatorSizeBy2 = mIndicatorSize / 2.0f;
		mPaintRing.setStrokeWidth(SystemUtils.dipToPixel(getContext(), 1));
		mPaintRing.setStyle(Paint.Style.STROKE);
	}
	
	public void setSelectColor(int nColor){
		mColorSelect=nColor;
	}
	public void setNormalColor(int nColor){
		mColorNormal=nColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int nHeight = getHeight();
		// Dot n starts at n × (size + spacing). With 6dp dots and 10dp spacing, the third dot
		// starts at 32dp. Every dot adds the left padding.
		for(int nIndex=0;nIndex<mPageCount;++nIndex){
			mRectTemp.set((mIndicatorSize+mIndicatorSpacing)*nIndex+getPaddingLeft(), getPaddingTop(), 0, nHeight);
			mRectTemp.right = mRectTemp.left + mIndicatorSize;
			if(nIndex == mPageCurrent){
				mPaint.setColor(mColorSelect);
				// Each centre is one radius below the top padding, so the dots line up with the
				// top edge instead of being centred in the height.
				canvas.drawCircle(mRectTemp.left+mIndicatorSizeBy2, mRectTemp.top+mIndicatorSizeBy2, mIndicatorSizeBy2, mPaint);
			}else{
				mPaintRing.setColor(mColorNormal);
				canvas.drawCircle(mRectTemp.left+mIndicatorSizeBy2, mRectTemp.top+mIndicatorSizeBy2, mIndicatorSizeBy2, mPaintRing);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		int nMeasuredWidth;
		if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Three pages give 3×6 + 2×10 = 38dp plus horizontal padding. With zero pages, max
			// keeps the gap count at 0 rather than -1.
			nMeasuredWidth = mPageCount * mIndicatorSize + Math.max(0, mPageCount - 1) * mIndicatorSpacing;
			nMeasuredWidth += getPaddingLeft() + getPaddingRight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			nMeasuredWidth = getMeasuredWidth();
		}

		int nMeasuredHeight;
		if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// The height is one dot plus the vertical padding.
			nMeasuredHeight = mIndicatorSize;
			nMeasuredHeight += getPaddingTop() + getPaddingBottom();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			nMeasuredHeight = getMeasuredHeight();
		}
		setMeasuredDimension(nMeasuredWidth, nMeasuredHeight);
	}

	public void setPageCount(int nCount){
		mPageCount = nCount;
		// The width depends on the count, so the view must be measured again, not only redrawn.
		requestLayout();
	}
	
	public void setPageCurrent(int nPage){
		mPageCurrent = nPage;
		invalidate();
	}
	
	public void setIndicatorSpacing(int nSpacing){
		// Takes effect only at the next measure or draw, because this setter schedules neither.
		mIndicatorSpacing = nSpacing;
	}
	
	public int getPageCount(){
		return mPageCount;
	}

}
