/*
 * Holds one comment notification: its author, avatar, text and time, plus the id, date string and
 * author name of the report it belongs to.
 */
package com.garbenor.waiqing.ui.workreport;

import com.garbenor.core.IDObject;

public class ComMSG extends IDObject{

	private static final long serialVersionUID = 1L;
	
	
	public String uname;
	public String avatar;
	public String uid;
	public String content;
	public long time;
	

	public String reports_id;
	public String reports_date;
	public String reports_uname;
	
	public ComMSG(String id) {
		super(id);
	}
	

}
