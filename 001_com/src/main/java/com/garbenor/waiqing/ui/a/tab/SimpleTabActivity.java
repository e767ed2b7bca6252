/*
 * Tab list screen built from a TabActivityConfiguration. The configuration is created in
 * onInitAttribute. onCreateAdapter builds the tab adapter and a TabLoadActivityPlugin that holds
 * one loader per tab, and puts both in a SectionAdapter. onCreate then reads those fields. With
 * title search on, the title and pull-down refresh are turned off, tabs do not load on their own,
 * and loading is driven by the search box and button. With title search off, the search bar is
 * hidden.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.EditTextHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SearchBarTitleActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SimpleTabActivity extends PullToRefreshActivity{

	private TabActivityConfiguration mConfiguration;
	private TabLoadActivityPlugin mTabLoadActivityPlugin;
	private SimpleTabAdapter mTabAdapter;
	private EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This block uses mTabLoadActivityPlugin and mTabAdapter, which are assigned only in
		// onCreateAdapter, so that method must have run by this point.
		if(mConfiguration.mUseTitleSearch){
			EditText editText = (EditText) findViewById(R.id.etSearch);
			mEditText = editText;
			new SearchTabLoaderHelper(mTabLoadActivityPlugin, editText);
			registerPlugin(new EditTextHttpParamActivityPlugin(editText));
			View viewSearch = findViewById(R.id.btnSearch);
			if(viewSearch != null){
				viewSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The search button only marks the current tab as needing a refresh. The
						// request is built from the edit text by the registered plugins.
						mTabLoadActivityPlugin.setNeedRefresh(mTabLoadActivityPlugin.getCurrentTabId());
					}
				});
			}
			// While the search box is blank, a refresh just clears the tab instead of loading.
			registerPlugin(new EditTextEmptyClearRefreshDataIntercepter(editText));
			mTabAdapter.initTab();
			disableRefresh();//使用标题搜索栏时不用下拉刷新
			
			registerPlugin(new SearchBarTitleActivityPlugin());
		}else{
			findViewById(R.id.viewSearchBar).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		// Assigned here because onCreate and onCreateAdapter both read mConfiguration, and this
		// method runs before either of them uses it.
		mConfiguration = onCreateTabActivityConfiguration();
		ba.mActivityLayoutId = R.layout.common_tab_activity_simple;
		if(mConfiguration.mUseTitleSearch){
			// The search bar takes the place of the title, so no title is shown.
			ba.mHasTitle = false;
		}
	}
	
	protected TabActivityConfiguration onCreateTabActivityConfiguration(){
		return WUtils.getSinglePlugin(this, TabActivityConfigurationCreator.class)
				.onCreateTabActivityConfiguration(this);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		
		SimpleTabAdapter tabAdapter = null;
		// The creator is optional and may return null. Either way, SimpleTabAdapter is the
		// fallback.
		if(mConfiguration.mTabAdapterCreator != null){
			tabAdapter = mConfiguration.mTabAdapterCreator.onCreateTabAdapter(this);
		}
		if(tabAdapter == null){
			tabAdapter = new SimpleTabAdapter(this);
		}
		TabLoadActivityPlugin ap = new TabLoadActivityPlugin();
		// Tabs are added to the adapter and loaders to the plugin in the same order, so tab
		// positions line up with the loader order.
		for(TabLoadActivityPlugin.TabLoader tc : mConfiguration.mTabLoaders){
			tabAdapter.addTab(tc.getId(),tc.getName());
			if(mConfiguration.mUseTitleSearch){
				tc.setNeedRefresh(false);//使用标题搜索栏时不自动加载数据
			}
			ap.addTabLoader(tc);
		}
		mTabLoadActivityPlugin = ap;
		mTabAdapter = tabAdapter;
		sa.addSection(tabAdapter);
		registerPlugin(ap);
		// The tab adapter is added as the first section before the plugin builds on sa.
		ap.createWithSectionAdapter(sa);
		return sa;
	}

	public EditText getEditText(){
		return mEditText;
	}
	
	public TabLoadActivityPlugin getTabLoadActivityPlugin() {
		return mTabLoadActivityPlugin;
	}
}
