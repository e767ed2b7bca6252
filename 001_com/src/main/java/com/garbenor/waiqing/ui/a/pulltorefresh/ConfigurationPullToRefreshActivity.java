/*
 * Builds a pull-to-refresh list screen entirely from a PullToRefreshConfiguration supplied by a
 * creator plugin. onInitAttribute fetches the configuration and picks the title and layout, and
 * onCreate then applies the texts and colours, builds the optional tab strip and wires a list
 * runner and load plugin to the configured event code. When tabs exist, the current tab is shared
 * state: it feeds an HTTP parameter into every load, changes on click, and is announced to
 * TabChangePlugins. After each successful refresh, per-tab counts are read from the returned JSON
 * and shown on the tab items.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.linearlistview.LinearListView;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemLayoutAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ConfigurationPullToRefreshActivity extends PullToRefreshActivity implements View.OnClickListener,TabActivityInterface{

	/**
	 * onCreate dereferences this without a check, so it relies on onInitAttribute having set it
	 * first.
	 */
	private PullToRefreshConfiguration mConfiguration;
	/**
	 * Stays null when no tabs are configured; the HTTP param plugin checks for that case.
	 */
	private Tab mCurTab;
	private CircleItemAdapter mTabAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(TextUtils.isEmpty(mConfiguration.mNoResultText)){
			setNoResultText(WUtils.buildNoResult(mConfiguration.mNoResultText));
		}else{
			setNoResultText(mConfiguration.mNoResultText);
		}
		if(mConfiguration.mHasBgColor){
			getListView().setBackgroundColor(mConfiguration.mBgColor);
			getRefreshView().setBackgroundColor(mConfiguration.mBgColor);
		}
		if(!WUtils.isCollectionEmpty(mConfiguration.mTabs)){
			final LinearListView llv = (LinearListView)findViewById(R.id.llv);
			llv.setAdapter(new CircleItemLayoutAdapterWrapper(
					mTabAdapter = new CircleItemAdapter()));
			
			mTabAdapter.setOnClickListener(this);
			// Each CircleItem's type is its tab's index, and items are added in tab order, so
			// adapter index and tab index match.
			int i = 0;
			for(Tab t : mConfiguration.mTabs){
				// No break here, so if several tabs share the initial name, the last one wins.
				if(TextUtils.equals(t.mName, mConfiguration.mInitTabName)){
					mCurTab = t;
				}
				CircleItem ci = new CircleItem();
				ci.type = i++;
				ci.name = t.mName;
				ci.color = Integer.toHexString(t.mColor);
				mTabAdapter.addItem(ci);
			}
			// An unmatched or missing initial tab name falls back to the first tab.
			if(mCurTab == null){
				mCurTab = mConfiguration.mTabs.get(0);
			}
			for(CircleItem ci : mTabAdapter.getAllItem()){
				if(TextUtils.equals(ci.name, mCurTab.mName)){
					mTabAdapter.setSelectItem(ci);
					break;
				}
			}
			
			// Adds the tab key (for example "status") mapped to the current tab's HTTP value to
			// every load request.
			registerPlugin(new HttpParamActivityPlugin() {
				
				@Override
				public void onAddHttpParam(HashMap<String, String> map) {
					if(mCurTab != null){
						map.put(mConfiguration.mTabHttpKey, mCurTab.mHttpValue);
					}
				}
			});
			// Plugins are told about the initial tab as well, not only about later clicks.
			for(TabChangePlugin tcp : getPlugins(TabChangePlugin.class)){
				tcp.onTabChanged(mCurTab);
			}
		}
		WUtils.hideView(this, R.id.hlv);
		// The runner loads lists of the configured item class under the same event code the
		// refresh plugin fires below.
		mEventManager.registerEventRunner(mConfiguration.mEventCode, 
				new SimpleGetListRunner(mConfiguration.mEventCode, mConfiguration.mItemClass));
	
		// Load parameters come from the registered HttpParamActivityPlugins, including the tab
		// plugin above.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mConfiguration.mSetAdapter)
		.setLoadEventCode(mConfiguration.mEventCode)
		.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The layout depends on tabs: the plain pull-to-refresh layout without them, the statistic
		// layout with its tab strip otherwise.
		mConfiguration = WUtils.getSinglePlugin(this, PullToRefreshConfigurationCreator.class)
				.onCreatePullToRefreshConfiguration(this);
		baseAttribute.mTitleText = mConfiguration.mTitle;
		if(WUtils.isCollectionEmpty(mConfiguration.mTabs)){
		    baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		}else{
		    baseAttribute.mActivityLayoutId = R.layout.common_statistic_activity;
		}
	}

    @Override
    public ListAdapter onCreateAdapter() {
        return getContentAdapter();
    }
    
    private BaseAdapter getContentAdapter(){
        // A plain adapter, when set, takes precedence over the set adapter.
        return mConfiguration.mAdapter == null ? mConfiguration.mSetAdapter : mConfiguration.mAdapter;
    }

	@Override
	public Tab getCurrentTab() {
		return mCurTab;
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
    	if(obj != null && obj instanceof CircleItem){
    		CircleItem ci = (CircleItem)obj;
    		CircleItem lastSelect = mTabAdapter.getSelectItem();
    		// Clicking the already-selected tab does nothing.
    		if(!ci.equals(lastSelect)){
    		    // With zero-count clicks disallowed, a tab whose count is below 1 cannot be
    		    // selected.
    		    if(mConfiguration.mAllowClickNumberZero == false && ci.num < 1){
    		        return;
    		    }
    		    
    			mTabAdapter.setSelectItem(ci);
    			
    			// Works because circle items were added in the same order as the tabs.
    			mCurTab = mConfiguration.mTabs.get(mTabAdapter.indexOf(ci));
    			
    			for(TabChangePlugin tcp : getPlugins(TabChangePlugin.class)){
    				tcp.onTabChanged(mCurTab);
    			}
    			
    			// Reloads the list so the new tab's HTTP value is sent.
    			startRefresh();
    		}
    	}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		
		// Counts are matched to tabs by position. A tab whose count key is absent from the JSON
		// keeps its previous number.
		if(mTabAdapter != null && event.isSuccess()){
			int i = 0;
			JSONObject jo = event.findReturnParam(JSONObject.class);
			for(CircleItem ci : mTabAdapter.getAllItem()){
				Tab t = mConfiguration.mTabs.get(i++);
				if(jo.has(t.mRetCountJsonKey)){
					ci.num = WUtils.safeGetInt(jo, t.mRetCountJsonKey);
				}
			}
			mTabAdapter.notifyDataSetChanged();
		}
	}
}
