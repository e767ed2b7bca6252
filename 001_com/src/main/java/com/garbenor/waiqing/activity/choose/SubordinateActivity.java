/*
 * Shows a multi-level list of subordinates, loaded over HTTP by two event runners, one for listing
 * a level and one for search, both producing Subordinate items. Intent extras set the title,
 * whether several people can be chosen, whether a leader-only filter is sent and whether a cancel
 * button appears. At the root level the local user can be inserted after the leading department
 * rows, built from their loaded vCard. In single-choice mode a tap completes the choice at once
 * instead of going through the base selection handling.
 */
package com.garbenor.waiqing.activity.choose;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.addressbooks.OrgHttpParamActivityPlugin;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.Subordinate;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;

public class SubordinateActivity extends BaseUserMultiLevelActivity{
	
	public static final String Extra_AddSelf = "isadd";
	
	protected boolean mAddSelf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default for adding self depends on mode: off when choosing several, on when choosing
		// one. An explicit extra overrides either default.
		if(isMultiChoose()){
			mAddSelf = getIntent().getBooleanExtra(Extra_AddSelf, false);
		}else{
			mAddSelf = getIntent().getBooleanExtra(Extra_AddSelf, true);
		}
		handleInputData();
		registerPlugin(new OrgHttpParamActivityPlugin());
		setNoResultTextId(R.string.no_result_subordinate);
		if(mEditText != null){
			mEditText.setHint(R.string.org_search_hint);
		}
		// These are the same codes returned by onGetExcuteEventCode and getSearchEventCode below.
		mEventManager.registerEventRunner("/index/subordinate", new GetRunner());
		mEventManager.registerEventRunner("/index/searchsubordinate", new SearchRunner());
		if(getIntent().getBooleanExtra("add_cancel", false)){
			addCancelButton();
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The title falls back from the title extra to name, then to id. With none of them
		// present, the title is null.
		if(getIntent().hasExtra("title")){
			ba.mTitleText = getIntent().getStringExtra("title");
		}else if(getIntent().hasExtra("name")){
			ba.mTitleText = getIntent().getStringExtra("name");
		}else{
			ba.mTitleText = getIntent().getStringExtra("id");
		}
		ba.mAddBackButton = true;
	}
	
	protected void addCancelButton(){
		addTextButtonInTitleRight(R.string.cancel);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Only the cancel button added under this extra closes the screen; other right-button
		// clicks do nothing.
		if(getIntent().getBooleanExtra("add_cancel", false)){
			finish();
		}
	}

	@Override
	protected void onHandleSingleSelect() {
		if(isMultiChoose()){
			super.onHandleSingleSelect();
		}else{
			handleChooseResult();
		}
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		boolean only_leader = getIntent().getBooleanExtra("only_leader", false);
		// The key sent is only_lead. True becomes "1"; false or an absent extra becomes "0".
		values.put("only_lead", only_leader?"1":"0");
	}

	@Override
	public boolean isMultiChoose() {
		// Multi-choice is on unless the extra is present and set to false.
		return getIntent().hasExtra("multichoose")?getIntent().getBooleanExtra("multichoose", true):true;
	}

	@Override
	public Class<?> getItemClass() {
		return Subordinate.class;
	}

	@Override
	protected String onGetExcuteEventCode() {
		return "/index/subordinate";
	}

	@Override
	public String getSearchEventCode() {
		return "/index/searchsubordinate";
	}

	@Override
	protected void onOKBtnClick(View v) {
		this.handleChooseResult();
	}
	
	@Override
	protected <T extends BaseUser> void updateAdapter(String parentId, BaseUserAdapter adapter, Collection<T> users) {
		super.updateAdapter(parentId, adapter, users);
		// Self is added only at the root level, and only when the adapter doesn't already hold the
		// local user, so reloading the root adds no duplicate.
		if(mAddSelf && isRootLevel(parentId)){
			boolean contains = adapter.containUser(IMKernel.getLocalUser());
			try {
				if(!contains){
					// insert self right after the leading departments
					int count = 0;
					// Counts the leading department rows. For example, items [dept, dept, user]
					// give count 2, so self lands at index 2, before the first person.
					for(BaseUser user : adapter.getAllItem()){
						if(user.isDept()){
							++count;
						}else{
							break;
						}
					}
					adapter.addItem(count,buildSelf());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected static Subordinate buildSelf() throws JSONException{
		// Name, avatar, department and duty come from the local user's vCard; the cast expects a
		// UserDetail.
		UserDetail ud = (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		Subordinate sub = new Subordinate(IMKernel.getLocalUser());
		sub.setName(ud.getName());
		sub.avatar = ud.avatar;
		sub.dept_name = ud.dept_name;
		sub.duty_name = ud.duty_name;
		return sub;
	}
	
	private static class GetRunner extends BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner{

		public GetRunner() {
			super("/index/subordinate", Subordinate.class);
			// Level requests send the parent department id under the key deptid.
			setDepartIdHttpKey("deptid");
		}
		
	}
	
	private static class SearchRunner extends BaseUserMultiLevelActivity.SimpleSearchHttpRunner{

		public SearchRunner() {
			super("/index/searchsubordinate", Subordinate.class);
		}
		
	}

}
