/*
 * Lets EditTexts sit inside scrolling lists. Managed boxes stay unfocusable until clicked, and
 * then at most one of them holds focus. A soft keyboard listener hides the registered views while
 * the keyboard is open, and when it closes it shows them again and makes the last clicked box
 * inert. mLastFocus links the click handler to the close callback.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.InputMethodHelper;
import com.garbenor.waiqing.ui.ViewHideable;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonViewHideable;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在ListView中使用输入法时，处理滑动、输入法弹出时隐藏指定视图等功能
 */
public class EditTextInListViewHelper implements InputMethodHelper.OnInputMethodListener{
	
	private EditText mLastFocus;
	/**
	 * Created on the first add; null means there is nothing to hide.
	 */
	private List<Hideable> mViewsHideWhenSoftInputOpen;
	
	public EditTextInListViewHelper(BaseActivity activity){
		InputMethodHelper imh = new InputMethodHelper();
		// The input method helper reports keyboard opening and closing back to this object.
		imh.startListen(activity, this);
	}
	
	public EditTextInListViewHelper setTabButtonListView(HListView hlv){
		if(hlv != null){
			addHideableWhenSoftInputOpen(new TabButtonViewHideable(hlv));
		}
		return this;
	}
	
	public EditTextInListViewHelper addViewHideWhenSoftInputOpen(View v){
		if(v != null){
			addHideableWhenSoftInputOpen(new ViewHideable(v));
		}
		return this;
	}
	
	public EditTextInListViewHelper addHideableWhenSoftInputOpen(Hideable h){
		if(h != null){
			if(mViewsHideWhenSoftInputOpen == null){
				mViewsHideWhenSoftInputOpen = new ArrayList<Hideable>();
			}
			mViewsHideWhenSoftInputOpen.add(h);
		}
		return this;
	}

	public void manageEditText(final EditText et){
		// The box starts unfocusable; focus is granted only by the click handler below.
		et.setFocusableInTouchMode(false);
		et.setFocusable(false);
		et.setOnTouchListener(new HandleScrollTouchListener(et));
		et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one managed box holds focus: the earlier box loses it before the clicked
				// box gains focus and the keyboard.
				if(mLastFocus != null && mLastFocus != v){
					mLastFocus.setFocusableInTouchMode(false);
					mLastFocus.clearFocus();
				}
				final EditText et = (EditText) v;
				et.setFocusable(true);
				et.setFocusableInTouchMode(true);
				et.requestFocus();
				InputMethodManager imm =(InputMethodManager)XApplication.getApplication()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.showSoftInput(et, 0);
	            
	            mLastFocus = et;
	            // Cursor visibility is toggled in a posted task, after the focus change has been
	            // applied, which redraws the cursor in the newly focused box.
	            et.post(new Runnable() {
					
					@Override
					public void run() {
						et.setCursorVisible(false);
						et.setCursorVisible(true);
					}
				});
			}
		});
	}
	
	
	private static class HandleScrollTouchListener implements View.OnTouchListener{
		
		EditText et;
		
		public HandleScrollTouchListener(EditText et){
			this.et = et;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Rect r = new Rect();
				// If the last line's bottom lies below the box's height, the text overflows, so
				// the parent is told not to intercept the gesture and the box can scroll its own
				// text. Returning false keeps normal touch handling.
				et.getLineBounds(et.getLineCount() - 1, r);
				if(r.bottom > et.getHeight()){
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			return false;
		}
		
	}

	@Override
	public void onInputMethodOpend() {
		if(mViewsHideWhenSoftInputOpen != null){
			for(Hideable hideable : mViewsHideWhenSoftInputOpen){
				hideable.setIsShow(false);
			}
		}
	}

	@Override
	public void onInputMethodClosed() {
		// Reverses the click handler by dropping focus, focusability and the cursor, so the box
		// stays inert until it is clicked again.
		if(mLastFocus != null){
			mLastFocus.clearFocus();
			mLastFocus.setFocusableInTouchMode(false);
			mLastFocus.setFocusable(false);
			mLastFocus.setCursorVisible(false);
			mLastFocus = null;
		}
		if(mViewsHideWhenSoftInputOpen != null){
			for(Hideable hideable : mViewsHideWhenSoftInputOpen){
				hideable.setIsShow(true);
			}
		}
	}
	
}
