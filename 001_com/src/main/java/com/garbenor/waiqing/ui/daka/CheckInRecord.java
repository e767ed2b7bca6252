/*
 * One check-in record parsed from JSON into package-visible fields. The leave and travel lists
 * hold OtherInfo entries (id plus remark). pics, leave and travel start as empty lists, but status
 * starts as null.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CheckInRecord extends IDObject {

	private static final long serialVersionUID = 1L;

	int type;
	long checkin_time;
	String day;
	String start_time;
	String end_time;
	String classes_name;
	String uid;
	String uname;
	/**
	 * The annotation gives the element type of this list's items.
	 */
	@JsonAnnotation(listItem=String.class)
	List<String> pics = new ArrayList<String>();
	String location;
	String explain;
	int data_type;
	String remark;
	String leave_type;
	@JsonAnnotation(listItem=String.class)
	List<String> status;
	@JsonAnnotation(listItem=OtherInfo.class)
	List<OtherInfo> leave = new ArrayList<OtherInfo>();
	@JsonAnnotation(listItem=OtherInfo.class)
	List<OtherInfo> travel = new ArrayList<OtherInfo>();
	
	public CheckInRecord(String aId) throws JSONException {
		super(aId);
	}
	
	/**
	 * It is Serializable so that it can travel inside the serializable record.
	 */
	static class OtherInfo implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public String id;
		public String remark;
	}

}
