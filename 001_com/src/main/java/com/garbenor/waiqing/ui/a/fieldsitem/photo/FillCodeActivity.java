/*
 * Screen where the user types or picks a code, then takes a camera photo and returns both to the
 * caller. Saved codes load on a background thread and fill the list, and tapping one copies it
 * into the edit box. The done tab button stays disabled while the trimmed text is empty. Pressing
 * it saves the code to recent use, moves it to the top of the list and starts the camera. When a
 * picture arrives, its path and the code go back as the "pic" and "code" extras with RESULT_OK,
 * and the screen closes.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBVersion;
import com.garbenor.waiqing.RecentUseHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.XDBUpgradeHandler;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

import java.util.Collections;
import java.util.List;

public class FillCodeActivity extends PullToRefreshTabButtonActivity implements TextWatcher{
	
	private EditText mEditTextCode;
	
	private CodeAdapter mCodeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setUseDefaultAnimation(false);
		super.onCreate(savedInstanceState);
		disableRefresh();
		
		mEditTextCode = (EditText) findViewById(R.id.etCode);
		mEditTextCode.addTextChangedListener(this);
		// Input is limited to 30 characters.
		SystemUtils.addEditTextLengthFilter(mEditTextCode, 30);
		registerEditTextForClickOutSideHideIMM(mEditTextCode);
		
		// This button is later found by its string id when it is enabled, and by its icon when a
		// click is handled.
		mTabButtonAdapter.addItem(R.string.report_fill_code_ok, R.drawable.tab_btn_done);
		loadCodes();
		
		// Sets the starting enabled state, because onTextChanged only fires once the text changes.
		checkInfoItemEmpty();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.report_fill_code;
		ba.mActivityLayoutId = R.layout.fields_activity_fillcode;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Kept in a field so that loadCodes and the done button can update the list.
		mCodeAdapter = new CodeAdapter();
		return mCodeAdapter;
	}
	
	protected void loadCodes(){
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// one-time move of codes saved under the old class name
				if(DBVersion.readVersionCode("PhotoFillCode") < 1){
					String tableName = RecentUseHelper.getTableName(Code.class);
					List<Code> upgradeCodes = XDBUpgradeHandler.readAll("com.garbenor.waiqing.ui.report.display.Code", tableName, Code.class);
					for(Code code : upgradeCodes){
						XDB.getInstance().updateOrInsert(RecentUseHelper.getTableName(Code.class), code);
					}
					DBVersion.saveVersionCode("PhotoFillCode", 1);
				}
				final List<Code> codes = RecentUseHelper.readAll(Code.class);
				// The order returned by readAll is reversed for display, which matches the top
				// insert made by the done button.
				Collections.reverse(codes);
				// The adapter is only changed on the UI thread.
				WQApplication.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						mCodeAdapter.replaceAll(codes);	
					}
				});
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
		if(obj != null){
			if(obj instanceof Code){
				Code code = (Code) obj;
				mEditTextCode.setText(code.getId());
			}
		}
	}

	@Override
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo tabButtonInfo) {
		super.onTabButtonClicked(tabButtonInfo);
		if(tabButtonInfo.mIcon == R.drawable.tab_btn_done){
			String text = SystemUtils.getTrimText(mEditTextCode);
			if(!TextUtils.isEmpty(text)){
				Code code = new Code(text);
				// Saved to recent use with a limit argument of 20; the same id is then removed
				// from the list and added again at the top, so a reused code appears only once.
				RecentUseHelper.save(code,20);
				mCodeAdapter.removeItemByIdWithOutAnim(text);
				mCodeAdapter.addItem(0, code);
				launchCameraPhoto(false);
			}
		}
	}
	
	@Override
	protected void onPictureChoosed(String path, String displayName) {
		super.onPictureChoosed(path, displayName);
		Intent data = new Intent();
		data.putExtra("pic", path);
		// The code is read from the edit box when the picture comes back, not taken from the value
		// saved when the button was pressed.
		data.putExtra("code", SystemUtils.getTrimText(mEditTextCode));
		setResult(RESULT_OK,data);
		finish();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		checkInfoItemEmpty();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Enables the done button only when the trimmed text is non-empty; for example, "   " counts
	 * as empty.
	 */
	public void checkInfoItemEmpty(){
	    mTabButtonAdapter.setEnableItem(R.string.report_fill_code_ok, !TextUtils.isEmpty(SystemUtils.getTrimText(mEditTextCode)));
	}
	
	/**
	 * Plain text rows that show each code's id; the styling is set only when a row view is first
	 * created.
	 */
	private static class CodeAdapter extends SetBaseAdapter<Code>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				Context context = parent.getContext();
				TextView tv = new TextView(context);
				SystemUtils.setTextColorResId(tv, R.color.normal_black);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setBackgroundResource(R.drawable.selector_list_item_bg);
				tv.setMinimumHeight(SystemUtils.dipToPixel(context, 50));
				tv.setPadding(SystemUtils.dipToPixel(context, 14), SystemUtils.dipToPixel(context, 4), 
						SystemUtils.dipToPixel(context, 6), SystemUtils.dipToPixel(context, 4));
				convertView = tv;
			}
			TextView tv = (TextView) convertView;
			Code code = (Code) getItem(position);
			tv.setText(code.getId());
			return convertView;
		}
	}
}
