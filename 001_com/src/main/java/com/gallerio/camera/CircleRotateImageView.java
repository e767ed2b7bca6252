/*
 * Draws the rotatable image clipped to the largest circle centred in the view. The path is rebuilt
 * on every draw, so size changes need no other handling.
 */
package com.gallerio.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形显示的RotateImageView，用于缩略图
 */
public class CircleRotateImageView extends RotateImageView {

	private final Path clip = new Path();

	public CircleRotateImageView(Context context) {
		super(context);
	}

	public CircleRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the shorter side, so a 100x80 view shows a circle of radius 40.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
