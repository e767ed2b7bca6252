/*
 * Tab empty-state handling with no visible empty views: the list is wrapped in a
 * FillBlankAdapterWrapper, and loading shows and hides the activity's progress dialog. A failure
 * is shown only by marking the endless adapter's load as failed. The text setters and the
 * no-result calls do nothing.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.widget.BaseAdapter;

import com.garbenor.waiqing.adapter.wrapper.FillBlankAdapterWrapper;

public class FillBlankEmptyViewProvider implements TabLoadActivityPlugin.EmptyViewProvider{

	/**
	 * Set by onAttachTabLoader. The loading and fail methods dereference it, so the loader must be
	 * attached before they are called.
	 */
	private TabLoadActivityPlugin.TabLoader mTabLoader;
	
	@Override
	public void onAttachTabLoader(TabLoadActivityPlugin.TabLoader tabLoader) {
		mTabLoader = tabLoader;
	}

	@Override
	public BaseAdapter onCreateWrapAdapter(BaseAdapter adapter) {
		return new FillBlankAdapterWrapper(adapter);
	}

	@Override
	public void setLoadingText(CharSequence cs) {
		
	}
	
	@Override
	public void showLoadingView() {
		mTabLoader.getActivity().showXProgressDialog();
	}

	@Override
	public void hideLoadingView() {
		mTabLoader.getActivity().dismissXProgressDialog();
	}

	@Override
	public void setNoResultText(CharSequence cs) {
		
	}
	
	@Override
	public void showNoResultView() {
		
	}

	@Override
	public void hideNoResultView() {
		
	}

	@Override
	public void setFailText(CharSequence cs) {
		
	}
	
	@Override
	public void showFailView() {
		mTabLoader.getEndlessAdapter().setLoadFail();
	}

	@Override
	public void hideFailView() {
		
	}

}
