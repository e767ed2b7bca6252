package com.garbenor.common.menu;

import com.garbenor.core.XApplication;

/**
 * One entry of a menu dialog: an id for the click handler, a text (given or a string id) and an
 * optional text appearance style (0 for the default).
 */
public class Menu {
	
	private int mId;
	private int mTextId;
	private CharSequence mText;
	private int mTextAppearance;
	
	public Menu(int id,int textId){
		this(id, textId, 0);
	}
	
	public Menu(int id,int textId,int textAppearance){
		mId = id;
		mTextId = textId;
		mTextAppearance = textAppearance;
	}
	
	public Menu(int id,CharSequence text){
		mId = id;
		mText = text;
	}
	
	public int getId(){
		return mId;
	}
	
	public CharSequence getText(){
		if(mText == null && mTextId != 0){
			mText = XApplication.getApplication().getString(mTextId);
		}
		return mText;
	}
	
	public int getTextAppearance(){
		return mTextAppearance;
	}
	
	@Override
	public String toString() {
		return String.valueOf(getText());
	}
}
