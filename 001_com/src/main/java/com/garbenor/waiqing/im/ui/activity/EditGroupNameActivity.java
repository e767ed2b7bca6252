/*
 * Edits a group chat's name in a single-line editor. The group id and current name arrive as the
 * "id" and "name" intent extras. Pressing the added submit tab trims the text and, if it is not
 * empty, calls pushEventSuccessFinish with IM_ChangeGroupChatName, a success toast and the id and
 * new name.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.waiqing.editactivity.SingleLineEditActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

public class EditGroupNameActivity extends SingleLineEditActivity implements OnChildViewClickListener{
	
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mEditText.setText(getIntent().getStringExtra("name"));
		// The submit tab is later recognised only by this icon, so the icon and the check in
		// onChildViewClicked must change together.
		mTabAdapter.addItem(R.string.submit, R.drawable.tab_btn_done);
		mTabAdapter.setOnChildViewClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = null;
		ba.mTitleTextStringId = R.string.chatinfo_group_name;
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if(item != null && item instanceof TabButtonAdapter.TabButtonInfo){
			TabButtonAdapter.TabButtonInfo tbi = (TabButtonAdapter.TabButtonInfo) item;
			if(tbi.mIcon == R.drawable.tab_btn_done){
				String text = mEditText.getText().toString().trim();
				// Whitespace-only input such as "  " trims to "", so it shows the empty-content
				// toast and no event is pushed.
				if(!TextUtils.isEmpty(text)){
					pushEventSuccessFinish(RosterServicePlugin.IM_ChangeGroupChatName, R.string.toast_modify_success,
							new Object[]{mId, text});
				}else{
					mToastManager.show(R.string.toast_content_can_not_empty);
				}
			}
		}
	}
}
