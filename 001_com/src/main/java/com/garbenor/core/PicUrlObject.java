package com.garbenor.core;

/**
 * A NameObject with a picture, such as a user with an avatar.
 */
public class PicUrlObject extends NameObject {
	
	private static final long serialVersionUID = 1L;
	
	private String mPicUrl;

	public PicUrlObject(String id) {
		super(id);
	}
	
	public String getPicUrl(){
		return mPicUrl;
	}
	
	public void setPicUrl(String url){
		mPicUrl = url;
	}
}
