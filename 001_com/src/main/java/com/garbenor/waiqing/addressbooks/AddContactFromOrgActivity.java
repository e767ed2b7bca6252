/*
 * Lets the user pick several organisation members and adds them to the address book in one
 * request. Choices are joined into a comma-separated id string and pushed as an AddAddressBooks
 * event, which the AddInternalAdbRunner registered in onCreate handles. Members flagged
 * is_mycontact are shown disabled and refused by the interceptor, and picking the local user shows
 * a toast. The org list request carries getcontact=1.
 */
package com.garbenor.waiqing.addressbooks;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.MultiChooseUserAdapter;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class AddContactFromOrgActivity extends OrgActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner has to be registered here, before onOKBtnClick can push the AddAddressBooks
		// event it serves.
		mEventManager.registerEventRunner(URLUtils.AddAddressBooks, new AddInternalAdbRunner());
		addTextButtonInTitleRight(R.string.cancel);
		registerPlugin(new ChooseItemIntercepter());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		if(getIntent().hasExtra("title")){
			ba.mTitleText = getIntent().getStringExtra("title");
		}else{
			ba.mTitleTextStringId = R.string.add_contact;
		}
	}

	@Override
	public boolean isMultiChoose() {
		return true;
	}

	@Override
	public boolean isChooseBarImageMode() {
		return true;
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new AddContactAdapter(this);
	}

	private static class AddContactAdapter extends MultiChooseUserAdapter{
		public AddContactAdapter(BaseUserMultiLevelActivity activity) {
			super(activity);
		}
		@Override
		public boolean isDisable(BaseUser bu) {
			// Every listed item must be an OrgItem, or this cast throws ClassCastException.
			OrgItem item = (OrgItem)bu;
			return item.is_mycontact;
		}
		
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		finish();
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> hmValues) {
		super.onBuildHttpValues(hmValues);
		hmValues.put("getcontact", "1");
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		super.onOKBtnClick(v);
		// With nothing chosen, no event is pushed and the screen stays open.
		if(getChooseItemCount() > 0){
			StringBuffer sb = new StringBuffer();
			for(BaseUser bu : getChooseItems()){
				sb.append(bu.getId()).append(",");
			}
			// The guard above keeps the buffer non-empty, so cutting the last character only drops
			// the trailing comma, e.g. ids 7 and 9 give "7,9," then "7,9".
			pushEventSuccessFinish(URLUtils.AddAddressBooks, R.string.toast_add_success, 
					sb.substring(0, sb.length() - 1));
		}
	}

	private class ChooseItemIntercepter implements ChooseActivityPlugin.ChooseIntercepterPlugin<OrgItem>{
		@Override
		public boolean onInterceptRemoveItem(OrgItem item) {
			return false;
		}
		@Override
		public boolean onInterceptAddItem(OrgItem item,boolean is_check_choose) {
			// True blocks the add. The local user is blocked, with a toast, only when
			// is_check_choose is false; when it is true the item passes.
			boolean r = false;
			if(IMKernel.isLocalUser(item.getId())){
				if(is_check_choose == false){
					mToastManager.show(R.string.org_cannot_add_self);
					r = true;
				}
			}else if(item.is_mycontact){
				r = true;
			}
			return r;
		}
	}
}
