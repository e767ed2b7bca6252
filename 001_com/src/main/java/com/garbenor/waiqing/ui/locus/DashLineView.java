/*
 * Draws a vertical dashed line by repeating one bitmap down the view, with a fixed gap between
 * copies. getFixHeight tells callers how tall to make the view so that it ends on a whole dash.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class DashLineView extends View{
	
	private Bitmap mBmp;
	private int mSpace;

	public DashLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public DashLineView(Context context) {
		super(context);
		
		init();
	}
	
	/**
	 * The drawable must be a BitmapDrawable, or the cast throws. The gap is 5 dp, converted to
	 * pixels.
	 */
	private void init(){
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.track_timeline_red);
		mBmp = ((BitmapDrawable)drawable).getBitmap();
		mSpace = SystemUtils.dipToPixel(getContext(), 5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Each dash is drawn at x 0 and at each step of bitmap height plus gap. A dash that starts
		// inside the view but runs past its bottom is clipped.
		for(int curHeight = 0; curHeight < getHeight();curHeight += mBmp.getHeight() + mSpace){
			canvas.drawBitmap(mBmp, 0, curHeight, null);
		}
	}
	
	// Rounds the height up to whole dash items, dropping the trailing space unless requested
	public int getFixHeight(int height,boolean isLastItem){
		// Example with a 10 px bitmap and a 5 px gap, so a step is 15: height 31 gives num 2 and
		// left 1, so 3 * 15 = 45, minus 5 gives 40 when not last. A height of 0 that is not last
		// gives -mSpace.
		int itemHeight = mBmp.getHeight() + mSpace;
		
		int num = height / itemHeight;
		int left = height % itemHeight > 0 ? 1 : 0;
		height = (num + left) * itemHeight - (isLastItem ? 0 : mSpace);
		
		return height;
	}

}
