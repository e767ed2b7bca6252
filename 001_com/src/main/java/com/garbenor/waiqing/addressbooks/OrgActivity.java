/*
 * Shows an organization tree of departments and people one level at a time, with search, either as
 * a directory or as a picker that returns chosen items to the caller. onCreate reads the intent
 * extras, registers plugins (HideSelfFilterItemPlugin only when hide_self is true), and binds
 * GetRunner and SearchRunner to the Org and OrgSearch event codes, which load OrgItem lists.
 * Clicks on departments go to the base class. Other clicks are chosen in choose mode and open
 * UserDetailActivity otherwise. When an add_no label is given, updateAdapter puts a placeholder
 * item with id "-1" at the top of the root level, and the click handler returns it as an empty
 * choice.
 */
package com.garbenor.waiqing.addressbooks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;

public class OrgActivity extends BaseUserMultiLevelActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Name of the request parameter that carries the department id when GetRunner loads a level.
	 */
	public static String HttpDeptKey = "deptid";
	
	public static final String Extra_NeedAll = "need_all";
	public static final String Extra_AddNo = "add_no";
	public static final String Extra_HideSelf = "hide_self";
	
	protected String mAddNo;
	
	/**
	 * Id of the placeholder item that updateAdapter adds; isNoItem and onItemClicked recognise it
	 * by this value.
	 */
	private final String EmptyID = "-1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAddNo = getIntent().getStringExtra(Extra_AddNo);
		if(getIntent().getBooleanExtra(Extra_HideSelf, false)){
			registerPlugin(new HideSelfFilterItemPlugin());
		}
		mEditText.setHint(R.string.org_search_hint);
		setNoResultTextId(R.string.org_no_result);
		
		registerPlugin(new OrgHttpParamActivityPlugin());
		
		mEventManager.registerEventRunner(URLUtils.Org, new GetRunner());
		mEventManager.registerEventRunner(URLUtils.OrgSearch, new SearchRunner());
		
		// Incoming data is handled only in choose mode, after the runners above are registered.
		if(WUtils.isChoose(this)){
			handleInputData();
		}
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return URLUtils.Org;
	}
	
	@Override
	public String getSearchEventCode() {
		return URLUtils.OrgSearch;
	}
	
	@Override
	protected int initLeftWidth() {
		return SystemUtils.dipToPixel(this, 125);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// In choose mode the title comes from the "title" extra, then "name", then "id"; an intent
		// with only id "12" shows "12".
		if(WUtils.isChoose(this)){
			if(getIntent().hasExtra("title")){
				ba.mTitleText = getIntent().getStringExtra("title");
			}else{
				if(getIntent().hasExtra("name")){
					ba.mTitleText = getIntent().getStringExtra("name");
				}else{
					ba.mTitleText = getIntent().getStringExtra("id");
				}
			}
		}else{
			ba.mTitleTextStringId = R.string.org;
		}
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		BaseUserAdapter adapter =  super.onCreateUserAdapter();
		// The "disable_ids" extra may be absent, in which case null is passed to addDisableIds.
		ArrayList<String> disable_ids = getIntent().getStringArrayListExtra("disable_ids");
		adapter.addDisableIds(disable_ids);
		return adapter;
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		if(WUtils.isChoose(this)){
			handleChooseResultWithHandleNoItem();
		}else{
			super.onOKBtnClick(v);
		}
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		// Only non-department items are chosen or opened here.
		if(user.isDept()){
			super.onItemClicked(adapter, user);
		}else{
			if(WUtils.isChoose(this)){
				// Items rejected by checkChooseUserFilter are ignored without feedback.
				if(WUtils.checkChooseUserFilter(this, user)){
		    		if(isMultiChoose()){
		    			toggleChooseItem(user);
		    		}else{
		    			Intent data = new Intent();
		    			
		    			// The placeholder returns an empty id with the add_no label as name and no
		    			// attached object; real items also carry the BaseUser in result.object.
		    			if(EmptyID.equals(user.getId())){
		    				data.putExtra("result", new DataContext("",user.getName()));
		    				//调用setResult 方法表示我将Intent对象返回给之前的那个Activity，这样就可以在onActivityResult方法中得到Intent对象
		    			}else{
		    				DataContext result = new DataContext(user.getId(),user.getName());
		    				result.object = user;
		    				
		    				data.putExtra("result", result);
		    			}
		    			// setResult runs before finish so the caller's onActivityResult receives
		    			// the intent.
		    			setResult(RESULT_OK, data);
		    			finish();
		    		}
		    	}
			}else{
				SystemUtils.launchIDActivity(this, UserDetailActivity.class, user.getId());
			}
		}
	}
	
	@Override
	public Class<?> getItemClass() {
		return OrgItem.class;
	}
	
	@Override
	public boolean isNoItem(BaseUser bu) {
		return EmptyID.equals(bu.getId());
	}
	
	@Override
	protected <T extends BaseUser> void updateAdapter(String departId,
			BaseUserAdapter adapter, Collection<T> users) {
		super.updateAdapter(departId, adapter, users);
		// The placeholder is added only when add_no is non-empty, the level is the root and the
		// screen was not opened from find; index 0 puts it above the items that super just filled
		// in.
		if(!TextUtils.isEmpty(mAddNo) && isRootLevel(departId) && !WUtils.isFromFind(this)){
			OrgItem oi = new OrgItem(EmptyID);
			oi.setName(mAddNo);
			adapter.addItem(0, oi);
		}
	}
	
	public static class SearchRunner extends SimpleSearchHttpRunner{

		public SearchRunner() {
			super(URLUtils.OrgSearch,OrgItem.class);
		}
	}
	
	/**
	 * Loads one level of the org tree and sends the department id under HttpDeptKey.
	 */
	public static class GetRunner extends SimpleMultiLevelHttpRunner{

		public GetRunner() {
			super(URLUtils.Org,OrgItem.class);
			setDepartIdHttpKey(HttpDeptKey);
		}
		
	}

	/**
	 * Row model for both runners: isdept decides whether a click drills down or selects the item,
	 * num is the count the adapter reads, and getInfo shows duty_name.
	 */
	public static class OrgItem extends BaseUser{
		
		private static final long serialVersionUID = 1L;
		
		public OrgItem(String id) {
			super(id);
		}
		
		public boolean is_mycontact;
		public boolean isdept;
		public int num;
		
		@Override
		public boolean isDept() {
			return isdept;
		}
		
		@Override
		public void setIsDept(boolean b) {
			isdept = b;
		}
		
		@Override
		public int getNum() {
			return num;
		}
		
		@Override
		public String getInfo() {
			return this.duty_name;
		}
	}

}
