/*
 * Draws the image clipped to a rounded rectangle the size of the view. onDraw rebuilds the path
 * from the current size and radii, clips the canvas, lets ImageView draw, then restores the
 * canvas; setRound changes the radii and redraws.
 */
package com.garbenor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garbenor.library.R;

/**
 * An ImageView with rounded corners (attributes roundWidth and roundHeight; 5dp by default).
 */
public class RoundAngleImageView extends ImageView{
	
	private float mRoundWidth;
	private float mRoundHeight;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}
	
	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The dp default is turned into pixels (density 2 gives 10px), and each styled attribute
		// may then override one radius on its own.
		mRoundWidth = mRoundHeight = 5 * density;
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			mRoundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, mRoundWidth);
			mRoundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, mRoundHeight);
			a.recycle();
		}
	}
	
	/**
	 * Both radii are in pixels, not dp.
	 */
	public void setRound(float roundWidth,float roundHeight){
		mRoundWidth = roundWidth;
		mRoundHeight = roundHeight;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The path is reused on each draw, so it is reset first; otherwise the rectangles from
		// earlier sizes would pile up in it.
		mPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.addRoundRect(mRect, mRoundWidth, mRoundHeight, Path.Direction.CW);
		// Saving and restoring to this count keeps the clip from outliving this draw.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
