/*
 * A plain view that shows focus state through its background: one drawable each for focusing,
 * focused and failed, and no background after clear.
 */
package com.gallerio.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.example.test.R;

/**
 * 对焦框：对焦中、成功、失败各显示一种背景，clear后无背景
 */
public class FocusRectangle extends View {

	public FocusRectangle(Context context) {
		super(context);
	}

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showStart() {
		setBackgroundResource(R.drawable.focus_focusing);
	}

	public void showSuccess() {
		setBackgroundResource(R.drawable.focus_focused);
	}

	public void showFail() {
		setBackgroundResource(R.drawable.focus_focus_failed);
	}

	public void clear() {
		setBackgroundDrawable(null);
	}
}
