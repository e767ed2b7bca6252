package com.garbenor.waiqing.im;

import android.text.TextUtils;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.ui.approval.ApplyItem;

/**
 * The state of an apply (approval, task ...) that a function message shows: status, type line,
 * apply info and content. Kept as the message's extension object.
 */
public class MessageApplyItem extends IDObject{

	private static final long serialVersionUID = 1L;

	public String mStatus;
	public String mTime;
	public String mApplyInfo;
	public String mTypeContent;
	public String mContent;

	public MessageApplyItem(String id,String status,String time,String applyInfo,String typeContent,String content){
		super(id);
		mStatus = status;
		mTime = time;
		mApplyInfo = applyInfo;
		mTypeContent = typeContent;
		mContent = content;
	}

	public MessageApplyItem(ApplyItem it){
		this(it.getId(), it.status, null, it.getApplyInfo(), it.getTypeContent(), it.getInfo());
	}

	/** True when other (a fetched detail) differs from this stored state. */
	public boolean needUpdate(MessageApplyItem other){
		return other != null && (!TextUtils.equals(mStatus, other.mStatus)
				|| !TextUtils.equals(mApplyInfo, other.mApplyInfo)
				|| !TextUtils.equals(mTypeContent, other.mTypeContent)
				|| !TextUtils.equals(mContent, other.mContent));
	}
}
