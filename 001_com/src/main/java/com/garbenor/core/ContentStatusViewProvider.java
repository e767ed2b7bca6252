package com.garbenor.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows, over a list's place, that it has no result or that loading it failed.
 */
public interface ContentStatusViewProvider {
	
	public interface NoResultViewProvider{
		public View createNoResultView(Context context);
	}
	
	public void showNoResultView();
	
	public void hideNoResultView();
	
	public void setNoResultText(CharSequence text);
	
	public void showFailView();
	
	public void hideFailView();
	
	/**
	 * Adds a view of the caller's over the content.
	 */
	public void addContentView(View v,FrameLayout.LayoutParams lp);
}
