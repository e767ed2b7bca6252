/*
 * Runs a search panel inside an activity as a pull-to-refresh plugin. A search button click reads
 * the trimmed edit text and pushes a search event built from the SearchInterface. The returned
 * list of users is passed through every FilterItemsPlugin on the activity, then replaces or
 * extends the search adapter's contents. The frame's visibility is the only state that records
 * whether search is showing, and an empty query or a back press hides it. The adapter is created
 * on the first search click, so mSearchAdapter is null until then.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.garbenor.common.SimpleFrameLayoutContentStatusViewProvider;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimpleAdapterCreator;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SearchPlugin extends PullToRefreshPlugin<BaseActivity> implements View.OnClickListener{


	/**
	 * Supplies what varies per screen: the result adapter, the event code pushed for each search
	 * and load-more, and the request values built from the query text.
	 */
	public static interface SearchInterface{
		public BaseUserAdapter createSearchAdapter();
		public String getSearchEventCode();
		public HashMap<String, String> buildSearchValues(String key);
	}
	
	protected EditText mEditText;
	protected BaseUserAdapter mSearchAdapter;
	protected AdapterView.OnItemClickListener mOnItemClickListener;
	protected String mSearchText;
	protected SearchInterface mSearchInterface;

	protected ListView mListViewSearch;

	protected FrameLayout mViewSearch;
	protected SimpleAdapterEmptyChecker mAdapterEmptyChecker;
	
	/**
	 * A new empty checker is kept in a field so the search adapter can be added to it once it
	 * exists.
	 */
	public SearchPlugin(SearchInterface si){
		setIsScrollToFirstItemWhenClickTitle(false);
		setAdapterEmptyChecker(mAdapterEmptyChecker = new SimpleAdapterEmptyChecker());
		mSearchInterface = si;
	}
	
	@Override
	public SearchPlugin setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mOnItemClickListener = l;
		return this;
	}
	
	@Override
	public void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Search wiring happens only if the layout has etSearch; without it btnSearch gets no
		// listener. mViewSearch must already be set by onCreateContentStatusViewProvider before
		// the hide call below.
		if((mEditText = (EditText)activity.findViewById(R.id.etSearch)) != null){
			mListViewSearch = (ListView)activity.findViewById(R.id.lvSearch);
			// The item listener must be set before attach, because a later setOnItemClickListener
			// call only updates the field.
			mListViewSearch.setOnItemClickListener(mOnItemClickListener);
			mListViewSearch.setDivider(null);
			mViewSearch.setVisibility(View.GONE);
			
			activity.findViewById(R.id.btnSearch).setOnClickListener(this);
			
			activity.setIsEditTextClickOutSideSwallowTouch(false);
			activity.registerEditTextForClickOutSideHideIMM(mEditText);
			SystemUtils.filterEnterKey(mEditText);
		}
	}
	
	@Override
	protected ContentStatusViewProvider onCreateContentStatusViewProvider() {
		// This also assigns mViewSearch, which later methods use without a null check.
		mViewSearch = (FrameLayout)mActivity.findViewById(R.id.viewSearch);
		return new SimpleFrameLayoutContentStatusViewProvider(mViewSearch);
	}
	
	public BaseUserAdapter getSearchAdapter(){
		return mSearchAdapter;
	}

	@Override
	protected void createAdapter() {
		super.createAdapter();
		// Sets the endless adapter only when the base created one; onClick calls this right after
		// installing mAdapterCreator.
		if(mEndlessAdapter != null){
			setAdapter(mEndlessAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSearch && mEditText != null){
			// On the first click only, this builds the search adapter, registers it with the empty
			// checker and creates the list adapter; later clicks reuse them.
			if(mAdapterCreator == null){
				mAdapterCreator = new SimpleAdapterCreator(mActivity,
						mSearchAdapter = mSearchInterface.createSearchAdapter());
				mAdapterEmptyChecker.addCheckAdapter(mSearchAdapter);
				createAdapter();
			}
			mSearchText = mEditText.getText().toString().trim();
			cancelRefresh();
			if(TextUtils.isEmpty(mSearchText)){
				searchBack();
			}else{
				// Params are [query, values]; for example, the query "li" sends {"li",
				// buildSearchValues("li")}, added as a refresh event.
				addRefreshEvent(mActivity.pushEvent(mSearchInterface.getSearchEventCode(), new Object[]{ mSearchText, mSearchInterface.buildSearchValues(mSearchText)}));
			}
		}
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		super.onStartLoadMore(adapter);
		// Load-more reuses the last searched text and adds the current pagination as a third
		// param, so it pages through the same query.
		pushEventLoad(mSearchInterface.getSearchEventCode(), new Object[]{ mSearchText, mSearchInterface.buildSearchValues(mSearchText)
			,getXHttpPagination()});
	}

	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// The panel becomes visible only when results arrive, not when the button is clicked.
		mViewSearch.setVisibility(View.VISIBLE);
		Collection<BaseUser> items = event.findReturnParam(List.class);
		// Each FilterItemsPlugin filters the list in turn, and the output of one feeds the next.
		for(BaseUserMultiLevelActivity.FilterItemsPlugin<BaseUser> p : ((BaseActivity)mActivity).getPlugins(BaseUserMultiLevelActivity.FilterItemsPlugin.class)){
			items = p.onFilterItems(items);
		}
		mSearchAdapter.replaceAll(items);
		mActivity.getBaseScreen().dismissAllXProgressDialog();
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		Collection<BaseUser> items = event.findReturnParam(List.class);
		for(BaseUserMultiLevelActivity.FilterItemsPlugin<BaseUser> p : ((BaseActivity)mActivity).getPlugins(BaseUserMultiLevelActivity.FilterItemsPlugin.class)){
			items = p.onFilterItems(items);
		}
		mSearchAdapter.addAll(items);
	}

	@Override
	protected void onCompleteRefresh() {
	}

	
	@Override
	public boolean onBackPressed() {
		boolean result = false;
		// Back closes a visible search panel and is consumed; the base handler decides only when
		// the panel is hidden.
		if(isSearchShowing()){
			searchBack();
			result = true;
		}else{
			result = super.onBackPressed();
		}
		return result;
	}
	
	public void searchBack(){
		mViewSearch.setVisibility(View.GONE);
	}
	
	public boolean isSearchShowing(){
		return mViewSearch.getVisibility() == View.VISIBLE;
	}

	@Override
	public ListView getListView() {
		return mListViewSearch;
	}

	/**
	 * These refresh hooks do nothing: search starts only from the button and load-more, and it
	 * always reports as not refreshing and not disabled.
	 */
	@Override
	public void onStartRefreshImpl() {
	}

	@Override
	public boolean isRefreshing() {
		return false;
	}

	@Override
	public void disableRefresh() {
	}

	@Override
	public void enableRefresh() {
	}

	@Override
	public boolean isRefreshDisabled() {
		return false;
	}

	@Override
	public void invalidateViews() {
		// The list is redrawn only while the panel is shown.
		if(mViewSearch.getVisibility() == View.VISIBLE){
			mListViewSearch.invalidateViews();
		}
	}
}
