/*
 * Mutable bag of display and behavior settings attached to an InfoItem's extra and read by the
 * photo row providers on each bind. Every setter returns this, so settings can be chained at
 * creation.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.text.TextWatcher;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;

public class UIParam{
	
	/**
	 * The header text is on by default and the tip is off.
	 */
	public boolean mAddPhotoText = true,mAddTip;
	/**
	 * Left and top default to 10dp and 18dp, and right and bottom to 0. They are converted through
	 * the application context at construction, so a UIParam must be created after the application
	 * object exists.
	 */
	public int mPhotoTextPaddingLeft = SystemUtils.dipToPixel(XApplication.getApplication(), 10),
		mPhotoTextPaddingTop = SystemUtils.dipToPixel(XApplication.getApplication(), 18),
		mPhotoTextPaddingRight,mPhotoTextPaddingBottom;
	/**
	 * Photo limit passed to the PhotoAdapter, and shown as the denominator in the fill-mode label.
	 */
	public int mMaxCount = 30;
	public GridAdapterWrapper.OnGridItemClickListener mOnGridItemClickListener;
	/**
	 * Used by PhotoViewProviderVersion2.createAdapter; a null value there falls back to a plain
	 * PhotoAdapter.
	 */
	public PhotoViewProvider.PhotoAdapterCreator mPhotoAdapterCreator;
	public EditAdapterWrapper.OnDelListener mOnDelListener;
	/**
	 * Bottom padding for the row when the header is shown or the row has no top space.
	 */
	public int mPaddingBottom = WUtils.dipToPixel(12);
	public TextWatcher mTextWatcher;
	
	public UIParam setAddPhotoText(boolean bAdd){
		mAddPhotoText = bAdd;
		return this;
	}
	
	public UIParam setMaxCount(int count){
		mMaxCount = count;
		return this;
	}
	
	public UIParam setPaddingBottom(int paddingBottom){
		mPaddingBottom = paddingBottom;
		return this;
	}
	
	public UIParam setPhotoTextPaddingTop(int paddingTop){
		mPhotoTextPaddingTop = paddingTop;
		return this;
	}
	
	public UIParam setPhotoTextPaddingBottom(int padding){
		mPhotoTextPaddingBottom = padding;
		return this;
	}
	
	public UIParam setPhotoTextPadding(int left,int top,int right,int bottom){
		mPhotoTextPaddingLeft = left;
		mPhotoTextPaddingTop = top;
		mPhotoTextPaddingRight = right;
		mPhotoTextPaddingBottom = bottom;
		return this;
	}
	
	public UIParam setAddTip(boolean bAdd){
		mAddTip = bAdd;
		return this;
	}
	
	public UIParam setPhotoAdapterCreator(PhotoViewProvider.PhotoAdapterCreator creator){
		mPhotoAdapterCreator = creator;
		return this;
	}
	
	public UIParam setOnGridItemClickListener(GridAdapterWrapper.OnGridItemClickListener listener){
		mOnGridItemClickListener = listener;
		return this;
	}
	
	public UIParam setOnDelListener(EditAdapterWrapper.OnDelListener listener){
		mOnDelListener = listener;
		return this;
	}
	
	public UIParam setTextWatcher(TextWatcher tw){
		mTextWatcher = tw;
		return this;
	}
	
}
