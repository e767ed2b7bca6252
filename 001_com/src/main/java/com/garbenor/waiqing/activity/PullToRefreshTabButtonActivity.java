/*
 * Abstract base for pull-to-refresh list screens that also have a horizontal row of tab buttons.
 * The TabButtonAdapter is created once, bound to the hlv view in the layout and given a back item.
 * A tab button click must pass a guard for the done button, then goes to the tab-button plugins,
 * and reaches onTabButtonClicked only if no plugin handles it. InfoItem clicks, long clicks and
 * child-view clicks go to empty hooks that subclasses override.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonActivityPluginListener;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

/**
 * 有 下拉刷新 + 小模块的界面
 */
public abstract class PullToRefreshTabButtonActivity extends PullToRefreshActivity implements
													OnChildViewClickListener,AdapterView.OnItemLongClickListener{
	
	/**
	 * Created lazily by initTabButtonAdapter and never replaced, so both fields keep the first
	 * values set.
	 */
	protected TabButtonAdapter mTabButtonAdapter;
	protected HListView mTabButtonListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPullToRefreshPlugin.setOnItemLongClickListener(this);
		initTabButtonAdapter();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
	}
	
	/**
	 * Creates the adapter if needed, so callers get one even before onCreate reaches its own init
	 * call. If the layout has no hlv view at that point, the adapter stays unattached to any list.
	 */
	public TabButtonAdapter getTabButtonAdapter() {
		initTabButtonAdapter();
		return mTabButtonAdapter;
	}

	private void initTabButtonAdapter(){
		if(mTabButtonAdapter == null){
			mTabButtonListView = (HListView) findViewById(R.id.hlv);
			mTabButtonAdapter = new TabButtonAdapter(this, mTabButtonListView);
			// The back item is added only once, when the adapter is created.
			mTabButtonAdapter.addBackItem();
			// Layouts without an hlv view still get an adapter; it is simply not shown or wired
			// for child clicks.
			if(mTabButtonListView != null){
				mTabButtonListView.setAdapter(mTabButtonAdapter);
				mTabButtonAdapter.setOnChildViewClickListener(this);
			}
		}
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if(item != null){
			if(item instanceof TabButtonAdapter.TabButtonInfo){
				TabButtonAdapter.TabButtonInfo bi = (TabButtonAdapter.TabButtonInfo) item;
				// Only the done icon goes through onPreTabButtonDoneClicked; any other icon goes
				// straight to the plugins.
				if(bi.mIcon != R.drawable.tab_btn_done || onPreTabButtonDoneClicked()){
					if(!TabButtonActivityPluginListener.notifyTabButtonClickActivityPlugin(this, mTabButtonAdapter, bi)){
						onTabButtonClicked(bi);
					}
				}
			}else if(item instanceof InfoItemAdapter.InfoItem){
				InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) item;
				onInfoItemChildViewClicked(infoItem, viewId, v);
			}
		}
	}
	
	protected boolean onPreTabButtonDoneClicked(){
		// By default a done tap is ignored while the progress dialog is showing; subclasses may
		// add other checks.
		return !isXProgressDialogShowing();
	}
	
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo bi){
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InfoItemAdapter.InfoItem){
			InfoItemAdapter.InfoItem i = (InfoItemAdapter.InfoItem) item;
			// Exceptions from the subclass hook are printed and swallowed, so a failing handler
			// does not crash the list.
			try{
				onInfoItemClicked(i,view);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof InfoItemAdapter.InfoItem){
			InfoItemAdapter.InfoItem ii = (InfoItemAdapter.InfoItem) item;
			onInfoItemLongClicked(ii,view);
		}
		// Returns false, reporting the long click as not consumed.
		return false;
	}

	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item,View view){
		
	}
	
	protected void onInfoItemChildViewClicked(InfoItemAdapter.InfoItem infoItem,int viewId,View view){
		
	}
	
	protected void onInfoItemLongClicked(InfoItemAdapter.InfoItem infoItem,View view){
		
	}
}
