package com.garbenor.waiqing.activity;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the people and departments a function covers (e.g. who writes a work report): the
 * levels of the organisation with several choices and departments choosable; the ones set
 * before (the SetupInfo the level load returns) are chosen when the screen opens. The subclass
 * saves the choices (buildHttp, e.g. with SetRunner).
 */
public abstract class BaseUserSetupActivity extends BaseUserMultiLevelActivity{
	
	/**
	 * What the server says of the setup (parsed from the whole reply of a level load); the
	 * people and departments set.
	 */
	public static abstract class SetupInfo{
		public abstract Collection<BaseUserLookActivity.BaseUserLook> getSetupUsers();
	}
	
	/**
	 * Saves a setup: posts the map of the event's params (buildHttp).
	 */
	public static class SetRunner extends XHttpRunner{
		
		private String mUrl;
		
		public SetRunner(String url){
			mUrl = url;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams rp = new RequestParams();
			HashMap<String, String> values = event.findParam(HashMap.class);
			if(values != null){
				for(Map.Entry<String, String> e : values.entrySet()){
					rp.add(e.getKey(), e.getValue());
				}
			}
			doPost(event, mUrl, rp);
			event.setSuccess(true);
		}
	}
	
	private boolean mSetupInfoHandled;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			ba.mTitleTextStringId = R.string.userlook_setup;
		}else{
			ba.mTitleText = title;
		}
		ba.mAddBackButton = true;
	}
	
	public String getExcuteEventCode(){
		return onGetExcuteEventCode();
	}
	
	@Override
	public boolean isMultiChoose() {
		return true;
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}
	
	/**
	 * The values that save the choices: the chosen users (uid_str) and departments (dept_str).
	 */
	protected HashMap<String, String> buildHttp(){
		HashMap<String, String> values = new HashMap<String, String>();
		WUtils.buildUserAndDeptHttpValues(getChooseItems(), values);
		return values;
	}
	
	/** A chooser item for a person or department set before. */
	public BaseUser buildUser(String id,String name,boolean bDept){
		BaseUserLookActivity.BaseUserLook u = new BaseUserLookActivity.BaseUserLook(id);
		u.setName(name);
		u.isdept = bDept;
		return u;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(getExcuteEventCode()) && event.isSuccess() && !mSetupInfoHandled){
			SetupInfo si = event.findReturnParam(SetupInfo.class);
			if(si != null){
				mSetupInfoHandled = true;
				onHandleSetUpInfo(si);
			}
		}
	}
	
	/** The ones set before become the choices. */
	protected void onHandleSetUpInfo(SetupInfo setupInfo){
		Collection<BaseUserLookActivity.BaseUserLook> users = setupInfo.getSetupUsers();
		if(users != null){
			for(BaseUserLookActivity.BaseUserLook u : users){
				addChooseItem(buildUser(u.getId(), u.getName(), u.isDept()));
			}
		}
	}
}
