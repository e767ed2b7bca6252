package com.garbenor.waiqing.locate;

import android.os.SystemClock;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Without an Unusual param it uploads every stored row in one request. With one, it sends just
 * that record and, once sent, deletes its stored copy.
 */
public class UploadUnusualRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		Unusual un = event.findParam(Unusual.class);
		if(un == null){
			List<Unusual> us = XDB.getInstance().readAll(Unusual.class, true);
			if(us.size() > 0){
				JSONArray ja = new JSONArray();
				for(Unusual u : us){
					ja.put(toJsonObject(u));
				}

				boolean bSuccess = false;
				RequestParams rp = new RequestParams();
				rp.add("status", ja.toString());
				try{
					doPost(event, "/locus/upstatus", rp);
					// Reached only if doPost returned without throwing.
					bSuccess = true;
				}finally{
					// drop the stored records once uploaded, when too many pile up, or when the network was up
					if(bSuccess || us.size() > 500 || SystemUtils.isNetworkAvailable(XApplication.getApplication())){
						for(Unusual u : us){
							XDB.getInstance().delete(u.getId(), Unusual.class, true);
						}
					}
				}
			
			}else{
				// Tells UnusualUploadService that nothing is pending, so it can stop.
				event.addReturnParam(true);
			}
		}else{
			JSONArray ja = new JSONArray();
			ja.put(toJsonObject(un));
			RequestParams rp = new RequestParams();
			rp.add("status", ja.toString());
			doPost(event, "/locus/upstatus", rp);
			// sent: its stored copy (addUnusual stores every row) must not go again with the next batch
			XDB.getInstance().delete(un.getId(), Unusual.class, true);
		}
		event.setSuccess(true);
	}
	
	private JSONObject toJsonObject(Unusual u) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("error_code", "" + u.mErrorCode);
		String id = u.getId();
		int index = id.indexOf("-");
		// An id with no time prefix is deleted, and the method gives null for it.
		if(index <= 0){
			XDB.getInstance().delete(id, Unusual.class, true);
			jo = null;
		}else{
			long sysTime = SystemUtils.safeParseLong(id.substring(0, index));
			if(u.mErrorCode == UnusualManager.ErrorCode_OpenPhone){
				// For OpenPhone the time is recomputed at upload as the boot moment, in seconds,
				// on the corrected clock.
				jo.put("time", 
						(XApplication.getFixSystemTime() / 1000 - SystemClock.elapsedRealtime() / 1000));
			}else{
				// Other codes shift the stored local time by the known time difference and convert
				// it to seconds. sys_time keeps the uncorrected local value.
				jo.put("time",
						String.valueOf((sysTime + XApplication.getTimeDifference()) / 1000));
			}
			jo.put("sys_time", String.valueOf(sysTime / 1000));
		}
		return jo;
	}
}
