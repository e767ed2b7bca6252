/*
 * Decides whether the business-analysis tab appears in MainActivity. Each login response sets the
 * flag from "is_have_business" and saves or deletes a TipItem. isShowBusiness reads that TipItem
 * on a later start, before any login response arrives. onLoadTab records the shown state and the
 * reload handler. A later login response that disagrees asks the main activity to reload its tabs.
 */
package com.garbenor.waiqing.ui.analyze;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public class BusinessAnalysisManager implements HttpLoginListener,MainActivityTabPlugin{
	
	String mTipId = "business_analysis";
	MainActivity.ReloadTabHandler mReloadTabHandler;
	/**
	 * Null until the first login response or the first isShowBusiness call, which then fills it
	 * from the stored TipItem.
	 */
	Boolean mIsShowBusiness;
	boolean mIsBusinessShowing;
	
	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		boolean b = WUtils.safeGetBoolean(joRet, "is_have_business");
		mIsShowBusiness = b;
		if(b){
			TipItem.save(mTipId);
		}else{
			TipItem.delete(mTipId);
		}
		
		// The check runs again on the main thread, because onLoadTab may have changed
		// mIsBusinessShowing before the posted task runs. Nothing reloads if onLoadTab has never
		// supplied a handler.
		if(mIsBusinessShowing != b){
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					if(mIsBusinessShowing != isShowBusiness()){
						if(mReloadTabHandler != null)
							mReloadTabHandler.requestReloadTab();
					}
				}
			});
		}
	}
	
	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		mReloadTabHandler = activity.createReloadTabHandler();
		mIsBusinessShowing = isShowBusiness();
		// A null result means no tab is added while business analysis is off.
		return mIsBusinessShowing ? 
				new MainTabInfo(BusinessAnalysisActivity.class, 
						CustomTextManager.getInstance().formatCustomText(WUtils.getString(R.string.business_analysis)),
						R.drawable.selector_tab_stats,20) : null;
	}

	public boolean isShowBusiness(){
		if(mIsShowBusiness == null){
			mIsShowBusiness = TipItem.read(mTipId) != null;
		}
		return mIsShowBusiness;
	}
}
