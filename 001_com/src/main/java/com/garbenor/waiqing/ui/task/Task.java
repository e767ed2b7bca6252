/*
 * A task record parsed from JSON, with owner, content, counts, times, user lists and media; it
 * supplies text, pictures and voice through TextPicVoiceProtocol.
 */
package com.garbenor.waiqing.ui.task;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.viewbuilder.TextPicVoiceProtocol;
import com.garbenor.waiqing.ui.a.voice.Voice;

import java.util.Collections;
import java.util.List;

public class Task extends BaseItem implements TextPicVoiceProtocol{

	/**
	 自己未读 1
	 全部 0
	 已完成 3
	 待完成 2
	 */
	static final String Status_All = "0";
	static final String Status_NotSee = "1";
	static final String Status_ToBeCompleted = "2";
	static final String Status_Completed = "3";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 拥有者UID
	 */
	public String uid;
	public String avatar;
	public String uname;
	public String phone;
	public String content;
	public long create_time;
	public int finish_num;
	public String flag_title;
	public String alarm_id;
	public int is_receive;
	/**
	 * 本次任务执行人数
	 */
	public int person_num;
	/**
	 * 未读数（未读人数）
	 */
	public int no_view_num;
	public int include_me;
	public int will_num;
	
	public int status;
	/**
	 * 结束时间
	 */
	public long end_time;
	@JsonAnnotation(listItem=String.class)
	public List<String> pics = Collections.emptyList();
	@JsonAnnotation(listItem=Voice.class)
	public Voice voice;
	@JsonAnnotation(listItem=BaseUser.class)
	public List<BaseUser> task_user = Collections.emptyList();
	@JsonAnnotation(listItem=BaseUser.class)
	public List<BaseUser> no_view = Collections.emptyList();
	@JsonAnnotation(listItem=BaseUser.class)
	public List<BaseUser> will = Collections.emptyList();
	public int type;
	public Task(String id) {
		super(id);
	}
	
	/**
	 * Compares the int status with 3, the same value as Status_Completed.
	 */
	public boolean hasReport(){
		return status == 3;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public Voice getVoice() {
		return voice;
	}

	@Override
	public List<String> getPics() {
		return pics;
	}
	
}
