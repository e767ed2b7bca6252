/*
 * Draws a white fill over the bounds, then a one-pixel strip of the line colour along the bottom
 * edge, both scaled by the alpha given to setAlpha.
 */
package com.garbenor.waiqing.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A white background with a one-pixel line of the given colour at its bottom.
 */
public class BottomLineDrawable extends Drawable{
	
	private Paint mPaint = new Paint();
	private int mLineColor;
	private int mAlpha = 255;
	
	public BottomLineDrawable(int lineColor){
		mLineColor = lineColor;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		mPaint.setColor(0xffffffff);
		mPaint.setAlpha(mAlpha);
		canvas.drawRect(b, mPaint);
		mPaint.setColor(mLineColor);
		// setColor resets the alpha to the colour's own, so it is scaled afterwards: a line alpha
		// of 128 at mAlpha 102 gives 128*102/255 = 51.
		mPaint.setAlpha((mLineColor >>> 24) * mAlpha / 255);
		canvas.drawRect(b.left, b.bottom - 1, b.right, b.bottom, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
