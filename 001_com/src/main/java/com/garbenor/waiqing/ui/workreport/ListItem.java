/*
 * Base for work report list entries. It holds author fields, a finished flag and a comment count
 * that the comment plugin reads and adjusts. Submit time, report time, summary and pictures are
 * left to subclasses.
 */
package com.garbenor.waiqing.ui.workreport;

import android.text.TextUtils;

import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.comment.ListCommentPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.List;

public abstract class ListItem extends BaseItem implements ListCommentPlugin.ListCommentItemBase{

	private static final long serialVersionUID = 1L;

	public String uid;
	public String uname;
	public String avatar;
	public int comm_num;
	public boolean is_finish;
	
	private String mSubmitTimeShow;
	
	public ListItem(String id) {
		super(id);
	}
	
	@Override
	public int getTotalCommCount() {
		return comm_num;
	}

	@Override
	public void addTotalCommCount(int add) {
		// The count changes by the given amount, so a negative value lowers it.
		comm_num += add;
	}
	
	public abstract long getSubmitTime();
	
	public abstract long getWorkreportTime();
	
	/**
	 * The formatted submit time is built on the first call and cached; if the result is empty, it
	 * is formatted again on the next call.
	 */
	public String getSubmitTimeShow(){
		if(TextUtils.isEmpty(mSubmitTimeShow)){
			mSubmitTimeShow = DateFormatUtils.formatMdHm(getSubmitTime());
		}
		return mSubmitTimeShow;
	}
	
	public abstract String getCurSummary();
	
	public abstract List<String> getPics();

}
