/*
 * Supplies a single tip row whose TextView is created on the first getView and returned on every
 * later call; convertView is ignored.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

/**
 * The tip line under a photo field's grid (how to add or remove photos).
 */
public class PhotoTipTextAdapter extends HideableAdapter{
	
	private TextView mTextView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Built with the first parent's context: 12sp gray text, 10dp side padding and half that
		// on top.
		if(mTextView == null){
			mTextView = new TextView(parent.getContext());
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			SystemUtils.setTextColorResId(mTextView, R.color.gray);
			int padding = SystemUtils.dipToPixel(parent.getContext(), 10);
			mTextView.setPadding(padding, padding / 2, padding, 0);
			mTextView.setText(R.string.photo_tip);
		}
		return mTextView;
	}
}
