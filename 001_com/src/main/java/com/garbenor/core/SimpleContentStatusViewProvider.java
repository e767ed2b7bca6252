/*
 * Creates each status view on its first show and adds it to the container, then shows and hides it
 * only by visibility, so it is added once; after a provider change the no-result view is built and
 * added again. The container comes from getContainer, which subclasses override; the protected
 * no-argument constructor leaves the field null for them, and the show and add methods do nothing
 * while it is null. The no-result text is kept in a field and applied whenever the view exists, so
 * it may be set before or after the view is created.
 */
package com.garbenor.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.library.R;

/**
 * Shows the no-result and fail views in a FrameLayout, over what it holds.
 */
public class SimpleContentStatusViewProvider implements ContentStatusViewProvider {
	
	/**
	 * A text in the middle (the view's R.id.tv).
	 */
	public static class SimpleNoResultViewProvider implements NoResultViewProvider{
		@Override
		public View createNoResultView(Context context) {
			return LayoutInflater.from(context).inflate(R.layout.xlibrary_view_no_search_result, null);
		}
	}
	
	private FrameLayout				mContainer;
	private NoResultViewProvider	mNoResultViewProvider = new SimpleNoResultViewProvider();
	private View					mNoResultView;
	private CharSequence			mNoResultText;
	private View					mFailView;
	
	public SimpleContentStatusViewProvider(FrameLayout container){
		mContainer = container;
	}
	
	protected SimpleContentStatusViewProvider(){
	}
	
	/**
	 * Where the views go.
	 */
	protected FrameLayout getContainer(){
		return mContainer;
	}
	
	public void setNoResultViewProvider(NoResultViewProvider provider){
		mNoResultViewProvider = provider;
		// Removing the old view and clearing the field makes the next showNoResultView build one
		// with the new provider.
		if(mNoResultView != null && mNoResultView.getParent() != null){
			((ViewGroup)mNoResultView.getParent()).removeView(mNoResultView);
		}
		mNoResultView = null;
	}

	@Override
	public void showNoResultView() {
		FrameLayout c = getContainer();
		if(c == null){
			return;
		}
		if(mNoResultView == null){
			mNoResultView = mNoResultViewProvider.createNoResultView(c.getContext());
			// Added over the container's current children, filling it; it was inflated with a null
			// root, so only these params apply.
			c.addView(mNoResultView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			applyNoResultText();
		}
		mNoResultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideNoResultView() {
		if(mNoResultView != null){
			mNoResultView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setNoResultText(CharSequence text) {
		mNoResultText = text;
		applyNoResultText();
	}
	
	private void applyNoResultText(){
		// Does nothing until both the view and a text exist; while the text is null, the layout
		// keeps its own text.
		if(mNoResultView != null && mNoResultText != null){
			View tv = mNoResultView.findViewById(R.id.tv);
			if(tv instanceof TextView){
				((TextView)tv).setText(mNoResultText);
			}
		}
	}

	@Override
	public void showFailView() {
		FrameLayout c = getContainer();
		if(c == null){
			return;
		}
		if(mFailView == null){
			// Inflated against the container to get its layout params, but not attached until the
			// addView below; its text is always set to the disconnect string.
			mFailView = LayoutInflater.from(c.getContext()).inflate(R.layout.xlibrary_view_fail, c, false);
			((TextView)mFailView.findViewById(R.id.tvFail)).setText(R.string.toast_disconnect);
			c.addView(mFailView);
		}
		mFailView.setVisibility(View.VISIBLE);
		// Moving it to the end of the container's children keeps it above views added after it,
		// such as the no-result view.
		mFailView.bringToFront();
	}

	@Override
	public void hideFailView() {
		if(mFailView != null){
			mFailView.setVisibility(View.GONE);
		}
	}

	@Override
	public void addContentView(View v, FrameLayout.LayoutParams lp) {
		FrameLayout c = getContainer();
		if(c != null){
			c.addView(v, lp);
		}
	}
}
