/*
 * Holds server settings parsed from JSON and stores them as a single database record. Every
 * instance uses the fixed id "serverinfo", so save, read and delete all act on the same row.
 */
package com.garbenor.waiqing.model;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo extends IDObject{
	private static final long serialVersionUID = 1L;

	public String oss_bucket;
	public String oss_endpoint;
	public String com_id;
	public String url;
	/**
	 * Annotated with the JSON key "import", which differs from the field name.
	 */
	@JsonAnnotation(jsonKey="import")
	public int im_port;
	public String imurl;
	public ServerInfo(JSONObject jsonObject) throws JSONException{
		super("serverinfo");
		JsonParseUtils.parse(jsonObject, this);
		if(imurl != null){
			// A value starting with "http" is cut down to its authority, meaning host and optional
			// port, with the scheme and path dropped. If URL parsing throws, imurl keeps its
			// parsed value.
			if(imurl.startsWith("http")){
				try {
					URL clientURL = new URL(imurl);
					imurl = clientURL.getAuthority();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static ServerInfo save(ServerInfo si){
		XDB.getInstance().updateOrInsert(si, false);
		return si;
	}
	
	public static ServerInfo read(){
		return XDB.getInstance().readById("serverinfo", ServerInfo.class, false);
	}
	
	public static void delete(){
		XDB.getInstance().delete("serverinfo", ServerInfo.class, false);
	}
}
