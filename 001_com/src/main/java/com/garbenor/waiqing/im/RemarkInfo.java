package com.garbenor.waiqing.im;

import java.io.Serializable;

/**
 * A remark the user wrote on a recent chat, kept as the chat's extra object; time in seconds.
 */
public class RemarkInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String	mInfo;
	public long		mRemarkTime;

	public RemarkInfo(){
	}

	public RemarkInfo(String info,long remarkTime){
		mInfo = info;
		mRemarkTime = remarkTime;
	}
}
