/*
 * A single-row adapter holding a titled edit field. It is set up by chaining the setters after
 * construction. getText returns the trimmed input. getView always returns the same inflated view
 * and can also request focus for the edit field each time it is drawn.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.utils.WUtils;

public class SimpleEditFillAdapter extends HideableAdapter{

	public EditText mEditText;
	public TextView mTextView;
	public View mConvertView;
	
	protected boolean mCheckFocus;
	
	public SimpleEditFillAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.fields_simple_edit);
		// Fixed top padding of 15 dip is converted to pixels for the current screen density.
		WUtils.setPaddingTop(mConvertView, WUtils.dipToPixel(15));
		mTextView = (TextView)mConvertView.findViewById(R.id.tv);
		mEditText = (EditText)mConvertView.findViewById(R.id.et);
	}
	
	public SimpleEditFillAdapter setWrapContent(){
		// Needs the edit field's layout params, which inflation from the layout provides; only the
		// height changes.
		ViewGroup.LayoutParams lp = mEditText.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mEditText.setLayoutParams(lp);
		return this;
	}
	
	public SimpleEditFillAdapter setCheckFocus(boolean bCheck){
		mCheckFocus = bCheck;
		return this;
	}
	
	public SimpleEditFillAdapter setTitle(int textId){
		mTextView.setText(textId);
		return this;
	}
	
	public SimpleEditFillAdapter setTitle(String title){
		mTextView.setText(title);
		return this;
	}
	
	public SimpleEditFillAdapter setText(CharSequence text){
		mEditText.setText(text);
		return this;
	}
	
	public String getText(){
		// Surrounding whitespace is removed, so input made only of spaces comes back empty.
		return mEditText.getText().toString().trim();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mCheckFocus){
			// With checking on, focus is requested on every getView call, including each time the
			// list redraws the row.
			checkFocus(mEditText);
		}
		return mConvertView;
	}

	public static void checkFocus(EditText et) {
		// Acts only when the field can take focus in touch mode. Turning the cursor off and then
		// on again makes it show in the newly focused field.
		if(et.isFocusableInTouchMode()){
			et.requestFocus();
			et.setCursorVisible(false);
			et.setCursorVisible(true);
		}
	}
}
