/*
 * Shows no-result and fail messages inside the tab list through an EmptyViewAdapterWrapper, and
 * shows loading through the activity's progress dialog. onAttachTabLoader must come first, because
 * onCreateWrapAdapter needs the loader's activity. The wrapper must be created before any show or
 * hide call. Showing a message hides the endless adapter's bottom view, and hiding it brings the
 * bottom view back only for paginated loaders.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.garbenor.waiqing.adapter.wrapper.EmptyViewAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SimpleEmptyViewProvider implements TabLoadActivityPlugin.EmptyViewProvider{

	private EmptyViewAdapterWrapper mEmptyViewAdapterWrapper;
	private TabLoadActivityPlugin.TabLoader mTabLoader;
	private CharSequence mNoResultText;
	private CharSequence mFailText;
	
	@Override
	public void onAttachTabLoader(TabLoadActivityPlugin.TabLoader tabLoader) {
		mTabLoader = tabLoader;
	}

	@Override
	public BaseAdapter onCreateWrapAdapter(BaseAdapter adapter) {
		mEmptyViewAdapterWrapper = new EmptyViewAdapterWrapper(mTabLoader.getActivity(), adapter)
			.setAutoShowEmpty(false);
		return mEmptyViewAdapterWrapper;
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
		mNoResultText = cs;
	}

	@Override
	public void showNoResultView() {
		// If no text was set, the default string is used. It is stored, so later calls reuse it
		// unless setNoResultText replaces it.
		if(TextUtils.isEmpty(mNoResultText)){
			mNoResultText = WUtils.getString(R.string.no_result_prefix);
		}
		showEmptyView(mNoResultText);
	}

	@Override
	public void hideNoResultView() {
		hideEmptyView();
	}

	@Override
	public void setFailText(CharSequence cs) {
		mFailText = cs;
	}
	
	@Override
	public void showFailView() {
		if(TextUtils.isEmpty(mFailText)){
			mFailText = WUtils.getString(R.string.pull_to_refresh_fail);
		}
		showEmptyView(mFailText);
	}

	@Override
	public void hideFailView() {
		hideEmptyView();
	}
	
	public void showEmptyView(CharSequence cs){
		// Hides the load-more footer so it does not appear under the message.
		mTabLoader.getEndlessAdapter().hideBottomView();
		mEmptyViewAdapterWrapper.setEmptyText(cs).showEmptyView();
	}
	
	public void hideEmptyView(){
		// The footer comes back only when the loader has pagination. Without pagination there is
		// nothing more to load.
		if(mTabLoader.getHttpPagination() != null){
			mTabLoader.getEndlessAdapter().showBottomView();
		}
		mEmptyViewAdapterWrapper.hideEmptyView();
	}
	
}
