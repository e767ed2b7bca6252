/*
 * Inflater factory that builds plain TextView tags itself from android.widget and passes any
 * non-empty XML text through CustomTextManager.formatCustomText. Any other tag, or a TextView
 * whose creation throws, returns null, which lets the inflater fall back to its default creation.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LayoutInflateCustomTextFactory implements LayoutInflater.Factory{

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if(name.equals("TextView")){
			try {
				TextView view = (TextView) LayoutInflater.from(context).createView(name, "android.widget.", attrs);
				CharSequence text = view.getText();
				if(!TextUtils.isEmpty(text)){
					view.setText(CustomTextManager.getInstance().formatCustomText(text.toString()));
				}
				return view;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
