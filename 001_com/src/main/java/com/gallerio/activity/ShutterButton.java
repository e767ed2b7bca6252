/*
 * Sends a button's presses and clicks to one listener. A change of pressed state goes to
 * onShutterButtonFocus, and a click goes to onShutterButtonClick.
 */
package com.gallerio.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 快门按钮：按下与抬起报告对焦，点击报告拍照
 */
public class ShutterButton extends Button {

	public interface OnShutterButtonListener {
		void onShutterButtonFocus(ShutterButton b, boolean pressed);

		void onShutterButtonClick(ShutterButton b);
	}

	private OnShutterButtonListener listener;
	private boolean oldPressed;

	public ShutterButton(Context context) {
		super(context);
	}

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		this.listener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		boolean pressed = isPressed();
		// drawableStateChanged also runs for other state changes, such as focus or enabled.
		// Comparing with oldPressed passes on only real press and release edges.
		if (pressed != oldPressed) {
			oldPressed = pressed;
			if (listener != null) {
				listener.onShutterButtonFocus(this, pressed);
			}
		}
	}

	@Override
	public boolean performClick() {
		boolean result = super.performClick();
		// The click is reported only while the button is enabled, and only after the base click
		// handling has run.
		if (listener != null && isEnabled()) {
			listener.onShutterButtonClick(this);
		}
		return result;
	}
}
