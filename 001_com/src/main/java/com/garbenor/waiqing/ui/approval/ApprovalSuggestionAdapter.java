/*
 * Hideable adapter that supplies one inflated view holding a suggestion label and text input, both
 * bound by id strings in the constructor.
 */
package com.garbenor.waiqing.ui.approval;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ApprovalSuggestionAdapter extends HideableAdapter{

	View mConvertView;
	
	@ViewInject(idString = "tvSuggestion")
	public TextView mTextView;
	@ViewInject(idString = "etSuggestion")
	public EditText mEditText;
	
	public ApprovalSuggestionAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.approval_adapter_suggestion);
		FinalActivity.initInjectedView(this, mConvertView);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Focus is requested on every getView call, so the input takes focus each time the list
		// lays out this row.
		mEditText.requestFocus();
		return mConvertView;
	}

}
