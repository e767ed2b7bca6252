package com.garbenor.waiqing.function;

import com.garbenor.core.module.AppBaseListener;

/**
 * The app manager of a function whose screens are laid out by the server (custom fields). It
 * keeps the function id and the name shown for its remote screens (0: the function's own name).
 */
public class SimpleRemoteUIManager implements AppBaseListener{
	
	private String mFunId;
	private int mNameId;
	
	public SimpleRemoteUIManager(String funId,int nameId){
		mFunId = funId;
		mNameId = nameId;
	}
	
	public String getFunId(){
		return mFunId;
	}
	
	public String getName(){
		return mNameId == 0 ? FunUtils.getFunName(mFunId) : com.garbenor.waiqing.utils.WUtils.getString(mNameId);
	}
}
