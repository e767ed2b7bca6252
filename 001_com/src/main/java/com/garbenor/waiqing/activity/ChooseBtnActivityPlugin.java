package com.garbenor.waiqing.activity;

import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing_core.R;

/**
 * Keeps a choose screen's OK button up to date: enabled with the number of choices, e.g.
 * "OK(2)", disabled while nothing is chosen.
 */
public class ChooseBtnActivityPlugin<T> extends ActivityPlugin<BaseActivity> implements ChooseActivityPlugin.ChooseChangePlugin<T>{
	
	private TextView mBtnOK;
	
	public ChooseBtnActivityPlugin(TextView btnOK){
		mBtnOK = btnOK;
		update(0);
	}

	@Override
	public void onChooseChanged(ChooseActivityPlugin<T> chooser) {
		update(chooser.getChooseCount());
	}
	
	private void update(int count){
		String ok = mBtnOK.getContext().getString(R.string.ok);
		mBtnOK.setText(count > 0 ? ok + "(" + count + ")" : ok);
		mBtnOK.setEnabled(count > 0);
	}
}
