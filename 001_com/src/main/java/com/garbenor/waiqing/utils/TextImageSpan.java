/*
 * Inline span that draws a string over a drawable. The constructor lays the text out in an
 * off-screen TextView with the drawable as background to get a size. getDrawable stretches the
 * drawable to that size, and draw paints the text in white on top, centred horizontally.
 */
package com.garbenor.waiqing.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing_core.R;

public class TextImageSpan extends OffsetImageSpan{
	
	private String mText;
	private TextPaint mPaint;
	private int mWidth;
	private int mHeight;

	public TextImageSpan(Context context, int resourceId,String sText) {
		super(context, resourceId, DynamicDrawableSpan.ALIGN_BASELINE);
		TextView tv = new TextView(context);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 10sp.
		tv.setTextSize(2, 10);
		tv.setText(sText);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		tv.setBackgroundResource(resourceId);
		// UNSPECIFIED specs let the view take its natural size, which covers both the text and the
		// background.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv.measure(w, h);
		mText = sText;
        mPaint = new TextPaint();
        mPaint.set(tv.getPaint());
        mPaint.setColor(context.getResources().getColor(R.color.white));
        mWidth = tv.getMeasuredWidth();
        mHeight = tv.getMeasuredHeight();
	}

	public TextPaint getTextPaint(){
		return mPaint;
	}
	
	@Override
	public Drawable getDrawable() {
		Drawable d = super.getDrawable();
		d.setBounds(0, 0, mWidth, mHeight);
		return d;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		float textWidth = mPaint.measureText(mText);
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		// Worked example with bottom 40, top 0, height 30, descent 5, offset 0, fm.top -20 and
		// fm.bottom 6: dy becomes 5, then 30+5+0-6+20 = 49, then 24.
		int dy = bottom - mHeight;
		if(getVerticalAlignment() == DynamicDrawableSpan.ALIGN_BASELINE){
			dy -= fm.descent;
		}
		dy += mYOffset;
		// baseline that centers the text vertically over the drawable
		dy = mHeight + dy + top - fm.bottom - fm.top;
		dy = dy/2;
		canvas.drawText(mText, (mWidth-textWidth)/2+x, dy, mPaint);
	}
	
}
