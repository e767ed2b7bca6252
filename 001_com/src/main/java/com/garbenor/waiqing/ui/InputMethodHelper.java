/*
 * startListen must run before any layout pass: it stores the listener and the decor view that
 * onGlobalLayout reads. Each layout pass measures the visible frame, and the listener fires only
 * when the open state differs from the last one, kept in mIsOpen.
 */
package com.garbenor.waiqing.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens and closes, judged by how much of the window it covers.
 */
public class InputMethodHelper implements ViewTreeObserver.OnGlobalLayoutListener{
	
	public interface OnInputMethodListener{
		public void onInputMethodOpend();
		public void onInputMethodClosed();
	}
	
	private View mRootView;
	private OnInputMethodListener mListener;
	private boolean mIsOpen;
	
	public void startListen(Activity activity,OnInputMethodListener listener){
		mListener = listener;
		mRootView = activity.getWindow().getDecorView();
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		mRootView.getWindowVisibleDisplayFrame(r);
		int height = mRootView.getRootView().getHeight();
		// Counts as open when more than a quarter of the root lies below the visible frame. With
		// root 1920 and bottom 1100, 820 > 480, so it is open; with bottom 1920 it is closed. A
		// zero height counts as closed.
		boolean open = height > 0 && height - r.bottom > height / 4;
		if(open != mIsOpen){
			mIsOpen = open;
			if(open){
				mListener.onInputMethodOpend();
			}else{
				mListener.onInputMethodClosed();
			}
		}
	}
}
