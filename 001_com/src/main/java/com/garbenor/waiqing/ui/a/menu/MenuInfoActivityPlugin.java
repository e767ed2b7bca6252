/*
 * Ties a title menu to an activity's HTTP request: the chosen MenuInfo's id goes under the given
 * key. A pick only marks a refresh, which runs when the menu view hides.
 */
package com.garbenor.waiqing.ui.a.menu;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;

import java.util.HashMap;

public class MenuInfoActivityPlugin extends ActivityPlugin<BaseActivity> 
		implements HttpParamActivityPlugin,OnMenuInfoSelectListener,TitleMenuViewShower.MenuViewVisibleListener{

	private String mHttpKey;
	private String mSelectId;
	private TitleMenuViewShower mMenuShower;
	private boolean mNeedRefresh;
	
	public MenuInfoActivityPlugin(String httpKey,TitleMenuViewShower tm){
		mHttpKey = httpKey;
		
		mMenuShower = tm;
		tm.addMenuViewVisibleListener(this);
		tm.addOnMenuInfoSelectListener(this);
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		// Before any pick, the adapter's selected item is used; with neither, the key is put with
		// a null value.
		if(mSelectId == null){
			MenuInfo mi = (MenuInfo)mMenuShower.getMenuAdapter().getSelectItem();
			if(mi != null){
				mSelectId = mi.getId();
			}
		}
		values.put(mHttpKey, mSelectId);
	}

	@Override
	public void onMenuInfoSelected(MenuInfo mi) {
		mSelectId = mi.getId();
		mNeedRefresh = true;
	}

	@Override
	public void onMenuViewVisibleChanged(boolean bVisible) {
		// Deferring to the hide event means several picks made while the menu is open cause one
		// reload. Pull-to-refresh activities refresh directly; others call each
		// RefreshActivityPlugin.
		if(bVisible == false && mNeedRefresh){
			mNeedRefresh = false;
			if(mActivity instanceof PullToRefreshActivity){
				((PullToRefreshActivity)mActivity).startRefresh();
			}else{
				for(RefreshActivityPlugin ap : mActivity.getPlugins(RefreshActivityPlugin.class)){
					ap.onRefresh();
				}
			}
		}
	}

}
