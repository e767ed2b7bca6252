/*
 * Sends a comment on an alarm and turns it into a Comment locally. The constructor passes
 * "/alarm/index/addComm" to the base send handler and registers a runner for that code. The runner
 * posts the comment fields, merges the server response into them, and adds the local user's id and
 * name and the current time in seconds. It then returns the built Comment with the event.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.a.voice.VoiceAndTextBottomEditPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JQReplyHandler extends VoiceAndTextBottomEditPlugin.SimpleCommentEditSendHandler{

	public JQReplyHandler(BaseActivity ba) {
		super(ba, "/alarm/index/addComm");
		AndroidEventManager.getInstance().registerEventRunner("/alarm/index/addComm", new SimpleRunner());
	}
	
	private static class SimpleRunner extends XHttpRunner{

		@SuppressWarnings("unchecked")
		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap<String, String> values = event.findParam(HashMap.class);
			RequestParams params = new RequestParams(values);
			JSONObject joRet = doPost(event, "/alarm/index/addComm",params);
			// Keys from the server overwrite sent keys with the same name, and uid, name and time
			// then overwrite both.
			JSONObject jo = new JSONObject(values);
			Iterator<String> it = joRet.keys();
			while(it.hasNext()){
				String key = it.next();
				jo.put(key, joRet.get(key));
			}
			jo.put("uid", IMKernel.getLocalUser());
			jo.put("name", WUtils.getSelfName());
			// Milliseconds become seconds by integer division, e.g. 1700000000123 gives
			// 1700000000.
			jo.put("time", XApplication.getFixSystemTime() /1000);
			event.addReturnParam(JsonParseUtils.buildObject(Comment.class, jo));
			event.setSuccess(true);
		}
		
	}
}
