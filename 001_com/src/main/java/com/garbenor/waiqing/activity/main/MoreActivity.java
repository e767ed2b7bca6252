/*
 * Fills the header from the local user's vcard on every resume and after any successful event this
 * screen receives, except the web URL request. A tap on the market row pushes Http_GetWebViewUrl
 * with FunctionMarketPath, and when that succeeds the returned URL opens in WebViewActivity.
 * ShowFunctionMarket has to be set before the screen is created, because the market row's
 * visibility is read only in onCreate.
 */
package com.garbenor.waiqing.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.settings.SettingActivity;
import com.garbenor.waiqing.settings.SettingUserInfoActivity;
import com.garbenor.waiqing_core.R;

/**
 * The more tab: the user's own card (opens the profile), the settings and, when shown, the
 * function market (a page of the company's server).
 */
public class MoreActivity extends BaseActivity{
	
	/**
	 * Read only in onCreate, so a change after that does not affect a screen that is already open.
	 */
	public static boolean ShowFunctionMarket;
	
	private static final String FunctionMarketPath = "/fun/market";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.viewHead).setOnClickListener(this);
		findViewById(R.id.viewSetting).setOnClickListener(this);
		View market = findViewById(R.id.viewMarket);
		// GONE takes the row out of the layout; its click listener is still set.
		market.setVisibility(ShowFunctionMarket ? View.VISIBLE : View.GONE);
		market.setOnClickListener(this);
		addAndManageEventListener(WQEventCode.HTTP_GetUserDetail);
		addAndManageEventListener(WQEventCode.HTTP_Login);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.main_tab_more;
		ba.mActivityLayoutId = R.layout.main_activity_more;
		ba.mAddBackButton = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header shows the vcard as it is loaded at that moment.
		updateUI();
	}
	
	private void updateUI(){
		String user = IMKernel.getLocalUser();
		VCardProvider.getInstance().setAvatar((ImageView)findViewById(R.id.ivAvatar), user);
		VCardProvider.getInstance().setName((TextView)findViewById(R.id.tvName), user);
		// The info line is filled only when the loaded vcard is a UserDetail; otherwise it is set
		// to empty text.
		Object vcard = VCardProvider.getInstance().loadVCard(user, false);
		((TextView)findViewById(R.id.tvInfo)).setText(
				vcard instanceof UserDetail ? ((UserDetail)vcard).getInfo() : "");
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A failed URL request does nothing; any other successful event, such as user detail or
		// login, refreshes the header.
		if(event.isEventCode(WQEventCode.Http_GetWebViewUrl)){
			if(event.isSuccess()){
				SystemUtils.launchActivity(this, WebViewActivity.class, 
						WebViewActivity.buildLaunchBundle(event.findReturnParam(String.class), 
								getString(R.string.more_function_market), true, false));
			}
		}else if(event.isSuccess()){
			updateUI();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.viewHead){
			SystemUtils.launchActivity(this, SettingUserInfoActivity.class);
		}else if(id == R.id.viewSetting){
			SystemUtils.launchActivity(this, SettingActivity.class);
		}else if(id == R.id.viewMarket){
			// Only the URL request is sent here; the page opens in onEventRunEnd when the request
			// succeeds.
			pushEvent(WQEventCode.Http_GetWebViewUrl, FunctionMarketPath);
		}else{
			super.onClick(v);
		}
	}
}
