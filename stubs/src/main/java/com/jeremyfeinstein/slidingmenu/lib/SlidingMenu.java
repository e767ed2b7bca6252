/*
 * Replacement of SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), written from the app's
 * callers: a menu view behind the content, on the left or the right; showing the menu moves the
 * content aside, leaving behindOffset pixels of it in view, with a shadow along its edge. A tap
 * on that visible strip, showContent or the back key (through the helper) closes the menu and
 * tells the OnClosedListener. The content is never dragged: only TOUCHMODE_NONE is used.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_NONE = 2;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;

	private int mMode = LEFT;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_NONE;
	private boolean mMenuShowing;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** The view shown above the menu. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu view behind the content. */
	public void setMenu(View view) {
		if (view.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) view.getParent()).removeView(view);
		}
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mBehind.getChildCount() == 0 ? null : mBehind.getChildAt(0);
	}

	public View getContent() {
		return mAbove.getChildCount() == 0 ? null : mAbove.getChildAt(0);
	}

	/** LEFT or RIGHT: the side the menu lies on. */
	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT or RIGHT");
		}
		mMode = mode;
		layoutMenu();
	}

	public int getMode() {
		return mMode;
	}

	/** How much of the content, in pixels, stays in view while the menu shows. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		layoutMenu();
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** How far the menu is dimmed while it slides in; the menu here shows at once, undimmed. */
	public void setFadeDegree(float degree) {
		if (degree > 1f || degree < 0f) {
			throw new IllegalStateException("The fade degree must be between 0.0f and 1.0f");
		}
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(VISIBLE);
		layoutMenu();
	}

	public void showContent() {
		boolean wasShowing = mMenuShowing;
		mMenuShowing = false;
		mBehind.setVisibility(INVISIBLE);
		layoutMenu();
		if (wasShowing && mOnClosedListener != null) {
			mOnClosedListener.onClosed();
		}
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutMenu();
	}

	/** The menu takes all but behindOffset of the width; the content moves aside by as much. */
	private void layoutMenu() {
		int menuWidth = Math.max(0, getWidth() - mBehindOffset);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.width = menuWidth > 0 ? menuWidth : LayoutParams.MATCH_PARENT;
		lp.gravity = mMode == RIGHT ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
		mBehind.setLayoutParams(lp);
		float shift = mMenuShowing ? menuWidth : 0;
		mAbove.setTranslationX(mMode == RIGHT ? -shift : shift);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the menu shows, touches on the strip of content still in view are taken.
		return mMenuShowing && isOnContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && isOnContent(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnContent(MotionEvent ev) {
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		return ev.getX() >= left && ev.getX() < left + mAbove.getWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int edge = (int) (mAbove.getLeft() + mAbove.getTranslationX());
			if (mMode == RIGHT) {
				edge += mAbove.getWidth();
				mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			} else {
				mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			}
			mShadowDrawable.draw(canvas);
		}
	}
}
