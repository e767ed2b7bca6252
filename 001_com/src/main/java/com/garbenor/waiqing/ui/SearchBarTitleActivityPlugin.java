/*
 * Sets up a search-bar title in the attached activity. The cancel button finishes the activity.
 * The search field gets enter-key filtering, a visible soft keyboard with window resizing, initial
 * focus, and a clear icon managed by EditTextClearHelper.
 */
package com.garbenor.waiqing.ui;

import android.view.View;
import android.widget.EditText;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SearchBarTitleActivityPlugin extends ActivityPlugin<BaseActivity>
	implements View.OnClickListener{

	@Override
	protected void onAttachActivity(BaseActivity activity){
		// The base attach runs first, so the base attachment is done before any views are looked
		// up.
		super.onAttachActivity(activity);
		activity.findViewById(R.id.btnCancel).setOnClickListener(this);
		EditText et = (EditText) activity.findViewById(R.id.etSearch);
		SystemUtils.filterEnterKey(et);
		WUtils.setSoftInputVisibleAndResize(activity);
		et.requestFocus();
		
		new EditTextClearHelper(et, activity.findViewById(R.id.ivClear));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the cancel button registers this listener here, so other ids are ignored.
		if(id == R.id.btnCancel){
			mActivity.finish();
		}
	}
}
