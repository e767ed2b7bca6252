/*
 * Builds the address book screen as a tabbed view pager. The internal address book tab always
 * comes first, followed by one tab for each AddressBookTabPlugin manager that returns a non-null
 * TabPlugin; each such tab is an Intent for the plugin's class carrying its bundle. With one page,
 * the tab bar is hidden and the title is shown. With more pages, the title is hidden and the pager
 * sits below the tab bar. The screen listens for Notify_UpdateFunctionUI from onCreate until
 * onDestroy.
 */
package com.garbenor.waiqing.addressbooks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class WQAddressBooksActivity extends TitleTabViewPagerActivityGroup implements EventManager.OnEventListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WUtils.setViewMarginTop(findViewById(R.id.viewTab), 0);
		mTextViewTitle.setText(R.string.internal_addressbooks);
		updateFunctionUI();
		
		// The listener is held by a singleton manager, so it must be removed in onDestroy to stop
		// events reaching a destroyed activity.
		AndroidEventManager.getInstance().addEventListener(WQEventCode.Notify_UpdateFunctionUI,this);
	}
	
	@Override
	public boolean isDirectLoad() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(WQEventCode.Notify_UpdateFunctionUI,this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_viewpager;
	}	
	
	@Override
	public void onEventRunEnd(Event event) {
		switch(event.getEventCode()){
    	case WQEventCode.Notify_UpdateFunctionUI:
    		break;
    	}
	}
	
	protected void updateFunctionUI(){
		View viewTab = findViewById(R.id.tab);
		
		addTab(R.string.internal_addressbooks, InternalAddressBooksActivity.class);
		
		for(AddressBookTabPlugin p : XApplication.getManagers(AddressBookTabPlugin.class)){
			TabPlugin tp = p.onCreateAddressBookTabPlugin(this);
			if(tp != null){
				Intent i = new Intent(this,tp.mClass);
				if(tp.mBundle != null){
					i.putExtras(tp.mBundle);
				}
				addTab(tp.mName, i);
			}
		}
		
		// Called after every tab is added, so the pager is built from the full list.
		initViewPager();
		
    	// A lone page uses the title height as its top margin; otherwise the margin equals the tab
    	// bar's layout height.
    	if(getPageCount() == 1){
    		WUtils.setViewMarginTop(mViewPager,getResources().getDimensionPixelSize(R.dimen.title_height));
    		mTextViewTitle.setVisibility(View.VISIBLE);
    		viewTab.setVisibility(View.GONE);
    		mViewPager.setCurrentItem(0);
    	}else{
    		WUtils.setViewMarginTop(mViewPager,viewTab.getLayoutParams().height);
    		mTextViewTitle.setVisibility(View.GONE);
    		viewTab.setVisibility(View.VISIBLE);
    	}
	}
	
}
