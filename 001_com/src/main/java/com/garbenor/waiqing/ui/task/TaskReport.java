/*
 * Data model for one task report: author, time, summary, location, attached pictures, voice and
 * joined users, plus a running comment count that the list comment plugin reads and changes.
 */
package com.garbenor.waiqing.ui.task;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.comment.ListCommentPlugin;
import com.garbenor.waiqing.ui.a.voice.Voice;

import java.util.Collections;
import java.util.List;

public class TaskReport extends BaseItem implements ListCommentPlugin.ListCommentItemBase{

	private static final long serialVersionUID = 1L;
	
	public long time;	
	public String uname;
	public String uid;	
	public String avatar;
	public String summarize;
	public String location;
	public double lat;
	public double lng;
	
	/**
	 * The annotation gives the element type for JSON list parsing; these fields start as empty
	 * lists, not null, when nothing assigns them.
	 */
	@JsonAnnotation(listItem=String.class)
	public List<String> pics = Collections.emptyList();
	
	@JsonAnnotation(listItem=Voice.class)
	public Voice voice;
	
	@JsonAnnotation(listItem=IdAndName.class)
	public List<IdAndName> join_user_arr = Collections.emptyList();
	
	public int comm_num;	
	
	public TaskReport(String id) {
		super(id);
	}


	@Override
	public int getTotalCommCount() {
		return comm_num;
	}

	@Override
	public void addTotalCommCount(int add) {
		// The change is added as is, so a negative value lowers the count: 3 with -1 added gives
		// 2.
		comm_num+=add;
	}
}
