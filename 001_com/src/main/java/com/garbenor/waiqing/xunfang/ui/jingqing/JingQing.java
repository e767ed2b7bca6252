/*
 * Holds one alarm item as parsed from JSON: counters, like and comment lists, media, location, and
 * type and level fields. It can be turned into an instant message payload and serves as the source
 * for the locus view. LikeUser entries are built from their own JSON objects and joined by name
 * for display.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.core.NameObject;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.voice.Voice;
import com.garbenor.waiqing.xunfang.RelatedEvent;
import com.garbenor.waiqing.xunfang.ui.LaunchLocusViewClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@JsonImplementation(idJsonKey="alarm_id,id")
public class JingQing extends BaseItem implements LaunchLocusViewClickListener.LaunchLocusItemProtocol{

	private static final long serialVersionUID = 1L;
	
	public String uid,name,content;
	public String avatar;
	
	public String code;
	public long time;
	
	public int follow_num;
	public int follow_times;
	public int task_num;
	
	public int like_num;
	public int comm_num;
	public boolean is_like;
	
	public boolean is_important;
	public boolean is_can_del;
	public boolean is_can_add_task;
	
	@JsonAnnotation(listItem=String.class)
	public List<String> pics = Collections.emptyList();
	
	@JsonAnnotation(listItem=Voice.class)
	public Voice voice;
	@JsonAnnotation(listItem=RelatedEvent.class)
	public RelatedEvent related_event;
	
	public String location,phone;
	public double lng,lat;
	
	public String type_id,type_name,level_id,level_name;
	public int status;

	@JsonAnnotation(listItem=IdAndName.class)
	public List<IdAndName> join_user = Collections.emptyList();
	
	@JsonAnnotation(listItem=LikeUser.class)
	public List<LikeUser> like_list = new ArrayList<LikeUser>();
	
	@JsonAnnotation(listItem=Comment.class)
	public ArrayList<Comment> comm_list = new ArrayList<Comment>();
	
	public boolean view_location;
	
	public JingQing(String id) {
		super(id);
	}

	/**
	 * The message takes content as its text and this whole item as its extra object. A failure
	 * while attaching the object is only printed, and the message is still returned with its text.
	 */
	public XMessage toMessage() {
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), JQFunctionConfiguration.Msg_Type_JQ);
		xm.setContent(content);
		try {
			xm.setExtObj(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xm;
	}
	
	public boolean isFollow(){
		// Follow state comes from follow_times, not follow_num, and any count above zero counts as
		// followed.
		return follow_times > 0;
	}

	@Override
	public String getLocusUserId() {
		return uid;
	}

	@Override
	public String getLocusUserName() {
		return name;
	}

	@Override
	public boolean isLocusCanView() {
		return view_location;
	}

	@Override
	public long getLocusTime() {
		// Scales the stored time by 1000 for the locus view, so 1700 becomes 1700000.
		return time*1000;
	}
	
	/**
	 * Joins like names with commas and no spaces: users A and B give A,B, and an empty list gives
	 * an empty string.
	 */
	public String getLikeUsersName(){
		StringBuilder sb = new StringBuilder();
		for(NameObject nob : like_list){
			if(sb.length() > 0){
				sb.append(",");
			}
			sb.append(nob.getName());
		}
		return sb.toString();
	}
	
	public static class LikeUser extends NameObject{
		public String id;
		public String avatar;
		public String duty_name,dept_name;
		public long time;
		
		public LikeUser(JSONObject joUser) {
			// optString yields an empty string for a missing uid or name, so the name object is
			// not built from null here. parse then fills the remaining public fields, including
			// id, which is kept apart from uid.
			super(joUser.optString("uid"), joUser.optString("name"));
			JsonParseUtils.parse(joUser, this);
		}
		

		public LikeUser(String id, String name) {
			super(id, name);
		}
	}
	
}
