/*
 * Draws a grey dashed horizontal line across its full width, with a 1dp stroke, 3dp dashes and 2dp
 * gaps, in a view whose height is about one dp.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal dotted grey line, 1dp high.
 */
public class DottedLineView extends View{
	
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public DottedLineView(Context context){
		this(context, null);
	}
	
	public DottedLineView(Context context,AttributeSet attrs){
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mPaint.setColor(0xffcccccc);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(density);
		mPaint.setPathEffect(new DashPathEffect(new float[]{3 * density, 2 * density}, 0));
		// Software layer, so the DashPathEffect is applied when the line is drawn.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height ignores the spec: density 1.5 gives 1 px, and 3.0 gives 3 px.
		int height = (int) Math.max(1, getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the middle of the view.
		float y = getHeight() / 2f;
		canvas.drawLine(0, y, getWidth(), y, mPaint);
	}
}
