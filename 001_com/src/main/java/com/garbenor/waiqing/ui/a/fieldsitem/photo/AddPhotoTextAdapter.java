/*
 * Single-cell adapter that draws a TextView label for a photo field: the add-photo text,
 * optionally followed by a count, in a colour chosen by whether the field is required. Each setter
 * stores its value and calls notifyDataSetChanged so the label is redrawn.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * 1.增加左上右下填充
 * 2.增加是否显示数量
 * 3.增加是否是添加
 * */
public class AddPhotoTextAdapter extends HideableAdapter{
	
	/**
	 * When true, the label shows the add text plus a counter; when false, it shows plain text and
	 * falls back to the "photo" string if the text is empty.
	 */
	public boolean mAdd = true;
	private CharSequence mAddPhotoText;
	
	public boolean mMustFit;
	
	/**
	 * Default padding is 18dp on top and 10dp on the left, converted to pixels when the adapter is
	 * created; right and bottom start at 0.
	 */
	private int mPaddingTop = SystemUtils.dipToPixel(XApplication.getApplication(), 18);
	private int mPaddingLeft = SystemUtils.dipToPixel(XApplication.getApplication(), 10);
	private int mPaddingRight = 0;
	private int mPaddingBottom = 0;

	public AddPhotoTextAdapter(boolean bMustFit){
		mMustFit = bMustFit;
		mAddPhotoText = WUtils.getString(R.string.add_photo);
	}
	
	public AddPhotoTextAdapter(boolean bMustFit,boolean bAdd) {
		this(bMustFit);
		mAdd = bAdd;
	}
	
	public AddPhotoTextAdapter setIsAdd(boolean bAdd){
		mAdd = bAdd;
		return this;
	}

	public void setMustFit(boolean bMustFit) {
		mMustFit = bMustFit;
		notifyDataSetChanged();
	}
	
	public boolean isMustFit() {
		return mMustFit;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			Context context = parent.getContext();
			TextView tv = new TextView(context);
			convertView = tv;
		}
		TextView tv = (TextView) convertView;
		// Padding and colour are reapplied on every call, so changes made through the setters also
		// reach recycled views.
		tv.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		SystemUtils.setTextColorResId(tv, mMustFit ? R.color.must_fit_light : R.color.normal_black);
		if(mAdd){
			// A max count of 0 hides the counter; for example, text "Add photo" with mCount 2 and
			// mMaxCount 9 gives "Add photo (2/9)".
			tv.setText(mAddPhotoText + (mMaxCount == 0 ? "" : (" (" + mCount+ "/" + mMaxCount+ ")")));
		}else{
			if(TextUtils.isEmpty(mAddPhotoText)){
				tv.setText(R.string.photo);
			}else{
				tv.setText(mAddPhotoText);
			}
		}
		
		return convertView;
	}
	
	/**
	 * The upper limit shown in the counter; it has no setter and is assigned directly, without a
	 * redraw.
	 */
	public int mMaxCount;
	public int mCount;
	
	public void setPaddingTop(int padding){
		mPaddingTop = padding;
		notifyDataSetChanged();
	}
	
	public void setPaddingLeft(int padding){
		mPaddingLeft = padding;
		notifyDataSetChanged();
	}
	
	public void setPaddingRight(int padding){
		mPaddingRight = padding;
		notifyDataSetChanged();
	}
	
	public void setPaddingBottom(int padding){
		mPaddingBottom = padding;
		notifyDataSetChanged();
	}
	
	public void setPadding(int left,int top,int right,int bottom){
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		notifyDataSetChanged();
	}
	
	public void setCount(int count){
		mCount = count;
		notifyDataSetChanged();
	}
	
	public void setAddPhotoTextId(int nResId){
		mAddPhotoText = WUtils.getString(nResId);
		notifyDataSetChanged();
	}
	
	public void setAddPhotoText(CharSequence text){
		mAddPhotoText = text;
		notifyDataSetChanged();
	}
	
	public CharSequence getAddPhotoText(){
		return mAddPhotoText;
	}
}
