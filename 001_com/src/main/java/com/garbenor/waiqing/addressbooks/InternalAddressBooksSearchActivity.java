/*
 * Searches the internal contacts by name, narrowing the list as the user types. Contacts passed in
 * the "adbs" extra fill the adapter and skip the refresh on open; without them, the list loads
 * through InternalAddressBooksActivity.GetRunner. onCreate uses mAdapter, which is assigned only
 * in onCreateAdapter, so the adapter must be built during super.onCreate.
 */
package com.garbenor.waiqing.addressbooks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garbenor.adapter.FilterAdapterWrapper;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.wrapper.AnimatableAdapterWrapper;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class InternalAddressBooksSearchActivity extends PullToRefreshActivity{

	private InternalAddressBooksActivity.AdbAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		@SuppressWarnings("unchecked")
		List<InternalAddressBooksActivity.Adb> adbs = (ArrayList<InternalAddressBooksActivity.Adb>) getIntent().getSerializableExtra("adbs");
		if(adbs != null){
			// The data is already there, so no refresh runs when the screen opens.
			setIsCreateRefresh(false);
			mAdapter.replaceAll(adbs);
		}
		mEventManager.registerEventRunner(URLUtils.InternalAddressBooks, new InternalAddressBooksActivity.GetRunner());
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode(URLUtils.InternalAddressBooks));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.search;
		ba.mActivityLayoutId = R.layout.adb_activity_search;
		ba.mAddBackButton = true;
	}
	
	public static void launch(Activity activity,ArrayList<InternalAddressBooksActivity.Adb> adbs){
		Intent intent = new Intent(activity, InternalAddressBooksSearchActivity.class);
		// An empty list is not put in the intent, so adbs is null in onCreate and the screen loads
		// from the server.
		if(adbs != null && adbs.size() > 0){
			intent.putExtra("adbs", adbs);
		}
		activity.startActivity(intent);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		EditText et = (EditText) findViewById(R.id.etSearch);
		SystemUtils.filterEnterKey(et);
		// Wrapping order: the contact adapter inside the name filter, inside the animation wrapper
		// returned to the list.
		FilterAdapterWrapper fa = new FilterAdapterWrapper(mAdapter = new InternalAddressBooksActivity.AdbAdapter());
		fa.addItemFilter(new EditTextNameItemFilter(fa,et));
		return new AnimatableAdapterWrapper(fa);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InternalAddressBooksActivity.Adb){
			InternalAddressBooksActivity.Adb a = (InternalAddressBooksActivity.Adb) item;
			// Opens a chat with the tapped contact, passing its id and name.
			ActivityType.launchChatActivity(this, 6, a.getId(), a.getName());
		}
	}
	
	public static class EditTextNameItemFilter implements FilterAdapterWrapper.ItemFilter,TextWatcher{

		private EditText mEditText;
		private FilterAdapterWrapper mAdapter;
		
		public EditTextNameItemFilter(FilterAdapterWrapper fa,EditText et){
			mAdapter = fa;
			mEditText = et;
			mEditText.addTextChangedListener(this);
		}
		
		@Override
		public boolean onFilter(Object item) {
			String key = mEditText.getText().toString();
			if(TextUtils.isEmpty(key)){
				return false;
			}
			VCardProvider.NameProtocol np = (VCardProvider.NameProtocol) item;
			return !SystemUtils.nameFilter(np.getName(), key);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Re-runs the filter on each edit of the search field.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
}
