/*
 * Replacement of CircularProgressDrawable (com.sefford.circularprogressdrawable), written from
 * the app's callers: a thin outline circle with a thicker ring over it whose arc, starting at the
 * top and running clockwise, covers the progress (0 to 1) of the circle.
 */
package com.sefford.circularprogressdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcBounds = new RectF();
	private int mOutlineColor;
	private int mRingColor;
	private int mOutlineWidth;
	private int mRingWidth;
	private float mProgress;

	CircularProgressDrawable(int ringWidth, int outlineColor, int ringColor) {
		mRingWidth = ringWidth;
		mOutlineWidth = 1;
		mOutlineColor = outlineColor;
		mRingColor = ringColor;
		mPaint.setStyle(Paint.Style.STROKE);
	}

	/** The share of the circle covered, from 0 to 1; anything else is held to that range. */
	public void setProgress(float progress) {
		mProgress = Float.isNaN(progress) ? 0f : Math.max(0f, Math.min(1f, progress));
		invalidateSelf();
	}

	public float getProgress() {
		return mProgress;
	}

	public void setOutlineWidth(int outlineWidth) {
		mOutlineWidth = outlineWidth;
		invalidateSelf();
	}

	/**
	 * Only the outline and the progress ring are drawn, unlike the library's drawable, which also
	 * fills an inner circle in a center color set on its Builder.
	 */
	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float inset = Math.max(mRingWidth, mOutlineWidth) / 2f;
		float size = Math.min(b.width(), b.height()) - 2 * inset;
		if (size <= 0) {
			return;
		}
		float left = b.left + (b.width() - size) / 2f;
		float top = b.top + (b.height() - size) / 2f;
		mArcBounds.set(left, top, left + size, top + size);

		mPaint.setColor(mOutlineColor);
		mPaint.setStrokeWidth(mOutlineWidth);
		canvas.drawArc(mArcBounds, 0, 360, false, mPaint);

		if (mProgress > 0) {
			mPaint.setColor(mRingColor);
			mPaint.setStrokeWidth(mRingWidth);
			canvas.drawArc(mArcBounds, -90, 360 * mProgress, false, mPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {
		private int mRingWidth;
		private int mOutlineColor;
		private int mRingColor;

		public Builder setRingWidth(int ringWidth) {
			mRingWidth = ringWidth;
			return this;
		}

		public Builder setOutlineColor(int outlineColor) {
			mOutlineColor = outlineColor;
			return this;
		}

		public Builder setRingColor(int ringColor) {
			mRingColor = ringColor;
			return this;
		}

		public CircularProgressDrawable create() {
			return new CircularProgressDrawable(mRingWidth, mOutlineColor, mRingColor);
		}
	}
}
