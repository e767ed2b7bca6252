/*
 * Plugs a chat message type with body type "wechattasklink" into the IM layer. On receive, the
 * "json" attribute becomes a WeChatItem kept as the message's ext object. Opening a message loads
 * its url in WechatWebViewActivity. For display, a WechatUIDelegate is created per message adapter
 * and passed to WechatViewLeftProvider. The delegate asks "/extra/alarm/status" for a message's
 * current status. GetWeChatDetailRunner writes the answer into the item and the message database.
 * Once the request succeeds, the delegate records the status per message id and redraws on status
 * "2".
 */
package com.garbenor.waiqing.xunfang.ui.wechat;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessageFilterPlugin;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.ui.ApplyViewLeftProvider;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.ui.task.TaskEx;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatMessageConfig extends MessagePlugin.PluginConfig 
implements ContentProvider,ChatActivity.AddMessageViewProviderPlugin,ChatActivity.ChatActivityInitFinishPlugin,MessageTypeProcessor,ChatActivity.MessageOpener,MessageFilterPlugin{
	public WeChatMessageConfig(int msgType) {
		super(msgType);
		// Registers itself as an application manager when constructed.
		XApplication.addManager(this);
		setBodyType("wechattasklink");
	}

	@Override
	public boolean isFilterMessage(XMessage xm) {
		// Returns true exactly for messages of this type sent by the user; received ones are shown
		// through WechatViewLeftProvider.
		return xm.isFromSelf() && xm.getType() == mMessageType;
	}
	
	static class GetWeChatDetailRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// The parameter order, id first and message second, must match the array built in
			// requestGetDetail.
			String id = (String) event.getParamAtIndex(0);
			XMessage msg = (XMessage) event.getParamAtIndex(1);
			WeChatItem item=(WeChatItem) msg.getExtObj();
			
			RequestParams params = new RequestParams();
			params.add("ids", id);
			JSONObject jo = doPost(event,"/extra/alarm/status",params);
			if(jo.has("list")){
				JSONArray array=jo.getJSONArray("list");
				// only the first entry is applied
				if(array.length()>0){
					JSONObject jobj=array.getJSONObject(0);
					String status=jobj.optString("status");
					// Updates the same item object that the message holds and persists it, so
					// later redraws read the new status.
					item.status=status;
					msg.setExtObj(item);
					msg.updateDB();
				}				
			}
			// Marked successful even when "list" is absent or empty. onHandleEventEnd then records
			// the old status, and this message is not requested again.
			event.setSuccess(true);
		}
	}
	
	public static class WechatUIDelegate implements ApplyViewLeftProvider.ApplyEventHandler,BaseActivity.ActivityEventHandler{
		private ChatActivity activity;
		/**
		 * Maps message id to the status seen after a successful request; any id in it is never
		 * requested again by this delegate.
		 */
		private HashMap<String, String> hasRequst=new HashMap<String, String>();
		public WechatUIDelegate(ChatActivity activity){	
			this.activity=activity;			
			// Every new delegate registers the listener, the handler and a new runner for the same
			// event code.
			this.activity.addAndManageEventListener("/extra/alarm/status", false);
			this.activity.registerActivityEventHandler("/extra/alarm/status", this);
			AndroidEventManager.getInstance().registerEventRunner("/extra/alarm/status", 
					new GetWeChatDetailRunner());
		}
		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			if(event.isSuccess() && event.isEventCode("/extra/alarm/status")){
                XMessage msg = event.findParam(XMessage.class);
                WeChatItem item=(WeChatItem) msg.getExtObj();
                hasRequst.put(msg.getId(), item.status);
				// Example: status "1" leaves the list as is, while "2" redraws it, so the row
				// moves to the handled label.
				if("2".equals(item.status)){
					this.activity.redrawMessage(null);
				}
			}
		}
		@Override
		public String isDelete(Event event, BaseActivity activity) {
			return null;
		}
		
		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event, BaseActivity activity) {
			// Returns null when the event failed. Otherwise the summary is built from the task:
			// with pic_num 2 and a voice it reads "[<2 photos>,<voice>]" followed by the content,
			// and with neither only the content remains. The deadline text is added only when
			// end_time is above 0.
			MessageApplyItem item = null;
			if(event.isSuccess()){
				TaskEx t = event.findReturnParam(TaskEx.class);
				StringBuffer sb = new StringBuffer();
				if (t.pic_num > 0) {
					sb.append("[").
					append(WUtils.getString(R.string.photo_num, t.pic_num));
				}
				if (t.voice != null) {
					if (sb.length() > 0) {
						sb.append(",");
					}else{
						sb.append("[");
					}
					sb.append(WUtils.getString(com.garbenor.waiqing_core.R.string.voice));
				}
				if(sb.length() > 0){
					sb.append("]");
				}
				sb.append(t.content);
				String timeDesc = null;
				if (t.end_time > 0) {
					timeDesc = DateFormatUtils
							.formatCharacterYMdHm(t.end_time)
							+ " "
							+ WUtils.getString(com.garbenor.waiqing_core.R.string.prev_finish);
				}
				item = new MessageApplyItem(t.getId(),
						String.valueOf(t.status), null, timeDesc,
						sb.toString(),null);
			}
			return item;
		}		
		
	    public void requestGetDetail(XMessage msg){
	    	// Until a successful reply is recorded for this id, every call pushes a new request,
	    	// which happens on each redraw of a status "1" row.
	    	if(!hasRequst.containsKey(msg.getId())){
	        WeChatItem item=(WeChatItem) msg.getExtObj();
	        AndroidEventManager.getInstance().pushEventCheckRunning("/extra/alarm/status", 
	        		new Object[]{item.getId(),msg});
	    	}
	    }
	}
	
	/**
	 * All fields are strings from the message JSON. Status "1" and "2" are the values compared by
	 * the view provider and the delegate.
	 */
	public static class WeChatItem extends IDObject{
		public String title;
		public String status,loc,url;
		public WeChatItem(String id,String title,String status,String loc,String url){
			super(id);
			this.title=title;
			this.status=status;
			this.loc=loc;
			this.url=url;
		}
		
	}
	
	@Override
	public void onOpenMessage(XMessage xm, ChatActivity activity) {
		WeChatItem item = (WeChatItem) xm.getExtObj();
		Bundle d=WebViewActivity.buildLaunchBundle(item.url, item.title, false, false);
		SystemUtils.launchActivity(activity, WechatWebViewActivity.class, d);
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm,
			Message.Body body) {
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		// On missing or malformed JSON the ext object is an item with empty fields; the providers
		// cast it and read its fields.
		WeChatItem item = null;
		try {
			item = onCreateMessageApplyItem(xm,m, body);
		} catch (Exception e) {
			e.printStackTrace();
			item = new WeChatItem("", "", "", "", "");
		}
		if (item != null) {
			xm.setExtObj(item);
			
		}
	}
	
    public WeChatItem onCreateMessageApplyItem(XMessage xm,Message m, Message.Body body)throws JSONException {
		// The message content is set to the JSON title, and getContent below returns "".
		JSONObject json = new JSONObject(body.attributes.getAttributeValue("json"));
		xm.setContent(json.optString("title"));
		return new WeChatItem(json.optString("id"),json.optString("title"),
				json.optString("status"),json.optString("loc"),json.optString("url"));
	}
	
	
	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		// The adapter's context must be a ChatActivity, or this cast throws. Each adapter gets its
		// own delegate, and with it its own request map.
		WechatUIDelegate delegate = new WechatUIDelegate((ChatActivity)adapter.getContext());
		adapter.addIMMessageViewProvider(new WechatViewLeftProvider(mMessageType,delegate));
	}

	@Override
	public String getContent(Context context, XMessage xm) {
		return "";
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public ActivityBasePlugin createChatActivityPlugin(ChatActivity activity) {
		// Opening a message of this type is routed to onOpenMessage once a chat activity creates
		// this plugin.
		activity.registerMessageOpener(mMessageType, this);
		return this;
	}

}
