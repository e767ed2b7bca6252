/*
 * Draws a stroked, anti-aliased circle centred in its bounds. Its intrinsic size is 10dp square,
 * and alpha and colour filters are passed to the paint.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garbenor.waiqing.utils.WUtils;

/**
 * A small ring in one colour, used as a coloured bullet before a text.
 */
public class HollowCircleDrawable extends Drawable{
	
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSize = WUtils.dipToPixel(10);
	
	public HollowCircleDrawable(int color){
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(WUtils.dipToPixel(2));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float stroke = mPaint.getStrokeWidth();
		// The radius is pulled in by half the stroke so the ring's outer edge touches the shorter
		// side: in 10px bounds with a 2px stroke, the radius is 5 - 1 = 4.
		float radius = Math.min(b.width(), b.height()) / 2f - stroke / 2;
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, mPaint);
	}
	
	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent, because only the ring is painted and the centre and corners stay clear.
		return PixelFormat.TRANSLUCENT;
	}
}
