/*
 * An ImageView that turns against the device angle and can run a long-press session. When the
 * listener accepts a long press, the next lift or cancel of that touch ends the session through
 * stopLongPress.
 */
package com.gallerio.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 随屏幕方向旋转的图片按钮，可监听长按的开始与结束
 */
public class RotateImageView extends ImageView implements RotateView {

	/**
	 * 长按监听：startLongPress返回true时，松手后调用stopLongPress
	 */
	public interface RotateImageViewLongPressListener {
		boolean startLongPress();

		void stopLongPress();
	}

	private RotateImageViewLongPressListener listener;
	private boolean longPressing;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(RotateImageViewLongPressListener listener) {
		this.listener = listener;
		// Long clicks are enabled only while a listener is set.
		setLongClickable(listener != null);
	}

	@Override
	public void setDegree(int degree) {
		// The view turns against the device, so the content stays upright. 90 gives -90.
		int d = ((degree % 360) + 360) % 360;
		setRotation(-d);
	}

	@Override
	public boolean performLongClick() {
		// If there is no listener or it declines, the normal long-click handling runs.
		if (listener != null && isEnabled() && listener.startLongPress()) {
			longPressing = true;
			return true;
		}
		return super.performLongClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean r = super.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// super.onTouchEvent runs first, so the base view handles the lift before stopLongPress is
		// called.
		if (longPressing && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			longPressing = false;
			listener.stopLongPress();
		}
		return r;
	}
}
