/*
 * Supplies a main-screen tab whose visibility is stored per function id as a TipItem keyed
 * "function_tab_" plus that id. A saved entry means shown, and deleting it means hidden. Loading
 * is delegated to the helper, and each HTTP login asks it to reload the tab. When the tab is
 * built, the helper registers the alarm tab-load plugin on the main activity and returns a tab
 * pointing at JingQingNewsActivity.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.core.Event;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.activity.main.AsyncLoadMainTabHelpler;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.waiqing_xunfang.R;

import org.json.JSONObject;

public class FunctionMainTabPlugin implements MainActivityTabPlugin,HttpLoginListener{

	private AsyncLoadMainTabHelpler mLoadHelper;
	private String mFunId;
	private String mTipItemId;
	
	
	public FunctionMainTabPlugin(String funId) {
		mFunId = funId;
		mTipItemId = "function_tab_"+funId;
		mLoadHelper = new FunctionAsyncLoadMainTabHelper();
	}

	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		return mLoadHelper.loadTab(activity);
	}

	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		mLoadHelper.reloadTab(true);
	}
	
	private class FunctionAsyncLoadMainTabHelper extends AsyncLoadMainTabHelpler{

		@Override
		public Boolean readIsShow() {
			return TipItem.read(mTipItemId) != null;
		}

		@Override
		public void saveIsShow(boolean bShow) {
			if(bShow){
				TipItem.save(mTipItemId);
			}else{
				TipItem.delete(mTipItemId);
			}
		}

		@Override
		public MainTabInfo onLoadTab(MainActivity activity) {
			activity.registerPlugin(new JQFunctionConfiguration.JQTabLoadPlugin());
			return new MainTabInfo(JingQingNewsActivity.class,activity.getString(R.string.xunfang_jq_tab)
					,R.drawable.xunfang_selector_tab_icon_home,0);
		}
		
	}
}
