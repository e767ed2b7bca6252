/*
 * Styles the TextView in its constructor alone: the 9dp corner radius is half the 18dp minimum
 * height, so a count narrower than 18dp shows as a circle and longer counts stretch into a pill.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A red badge with a white unread count.
 */
public class UnreadNumberView extends TextView{

	public UnreadNumberView(Context context) {
		this(context, null);
	}
	
	public UnreadNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(9 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		// The dp sizes are multiplied by density and cut to whole pixels.
		setMinWidth((int)(18 * density));
		setMinHeight((int)(18 * density));
		int padding = (int)(4 * density);
		setPadding(padding, 0, padding, 0);
	}
}
