/*
 * Lets the user edit a remark for a recent chat. launch passes the id, the display name and the
 * default text as intent extras. The name goes into the title, and the default text prefills the
 * input with the cursor placed at its end. The title's OK button saves the trimmed text, with a
 * timestamp, as a RemarkInfo on the recent chat that matches the id.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatEditCallback;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.RemarkInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class RemarkActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * A global switch read in onCreate. When it is true, the OK button gets the red background, 8
	 * dip horizontal padding and white text.
	 */
	public static boolean OKBtnAddRedBg = true;
	
	private EditText mEditText;
	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mEditText = (EditText) findViewById(R.id.et);
		mEditText.setText(getIntent().getStringExtra("def"));
		TextView tvRight = (TextView) addTextButtonInTitleRight(R.string.ok);
		if (OKBtnAddRedBg) {
			//判断是否添加红色背景
			tvRight.setBackgroundResource(R.drawable.nav_btn_red_60h);
			tvRight.setPadding(SystemUtils.dipToPixel(this, 8), 0, SystemUtils.dipToPixel(this, 8), 0);
			SystemUtils.setTextColorResId(tvRight, R.color.white);
		}
		WUtils.setSoftInputVisibleAndResize(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The "name" extra is formatted into the remark_title string. If the extra is missing,
		// Android's formatting shows it as "null".
		ba.mTitleText = getString(R.string.remark_title,getIntent().getStringExtra("name"));
		ba.mActivityLayoutId = R.layout.im_activity_remark;
	}
	
	public static void launch(Activity activity,String id,String name,String defText){
		Intent intent = new Intent(activity, RemarkActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("def", defText);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This runs after onCreate has set the default text, so the cursor lands after it. With
		// empty text the position is 0.
		mEditText.setSelection(mEditText.getText().length());
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		final String text = SystemUtils.getTrimText(mEditText);
		// finish runs only inside the callback, so the screen closes only if editRecentChat
		// invokes it. The stored time is getFixSystemTime() divided by 1000.
		RecentChatManager.getInstance().editRecentChat(mId, new RecentChatEditCallback(){
			@Override
			public boolean onEditRecentChat(RecentChat rc) {
				RemarkInfo ri = new RemarkInfo(text, XApplication.getFixSystemTime()/1000);
				rc.setExtraObj(ri);
				finish();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only a view with id btnBack is handled, and it behaves like the system back key.
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
		}
	}
	
}
