/*
 * A WebViewActivity used as the home page: it writes hastab=false and a blank title into the
 * intent before the parent's onCreate runs, then adds an overtime-refresh plugin. Callers can lay
 * hidden image buttons over the top corners of the content. A back press sends the user to the
 * home screen instead of closing the activity.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.WebViewOvertimeRefreshActivityPlugin;

public class HomeWebViewActivity extends WebViewActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are written before super.onCreate so they are already in the intent when the
		// parent's setup runs.
		getIntent().putExtra("hastab", false);
		getIntent().putExtra("title", " ");
		super.onCreate(savedInstanceState);
		registerPlugin(new WebViewOvertimeRefreshActivityPlugin());
	}
	
	/**
	 * The button starts GONE and uses this activity as its click listener, so the caller must make
	 * it visible. It is placed over the content 10dp from the top and 2dp from the right edge.
	 */
	public View addImageButtonInRight(int resId){
		View v = mBaseScreen.createTitleRightImageButton(resId);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.topMargin = SystemUtils.dipToPixel(this, 10);
        lp.rightMargin = SystemUtils.dipToPixel(this, 2);
        
        v.setVisibility(View.GONE);
        v.setOnClickListener(this);
        addContentView(v, lp);
        
        return v;
	}
	
	public View addImageButtonInLeft(int resId){
		// Uses the same right-title button factory as addImageButtonInRight; only the gravity and
		// the side of the margin differ.
		View v = mBaseScreen.createTitleRightImageButton(resId);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		
		lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.topMargin = SystemUtils.dipToPixel(this, 10);
        lp.leftMargin = SystemUtils.dipToPixel(this, 2);
        
        v.setVisibility(View.GONE);
        v.setOnClickListener(this);
        addContentView(v, lp);
        
        return v;
	}
	
	@Override
	public View addTextButtonInTitleRight(int textId){
		// Always returns null, so no text button is added to the title, and callers must handle a
		// null view.
		return null;
	}

	@Override
	public void onBackPressed() {
		// The activity is not finished here; it stays behind the launcher.
		SystemUtils.launchHome(this);
	}

}
