/*
 * Sets up the chat message kind for task links, sent with body type "tasklink", and links those
 * messages to task screens. TaskMessageTypeProcessor keeps the raw body text on each parsed item.
 * TaskUIDelegate draws the chat card for both sides: a status label, two text lines, and items
 * built from a TaskEx that GetTaskExRunner fetches from the detail URL. Opening a message launches
 * the report fill screen in detail mode when the item's status is "4", and the task detail tab
 * screen otherwise.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.ApplyMessageTypeProcessor;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ApplyViewLeftProvider;
import com.garbenor.waiqing.im.ui.ApplyViewRightProvider;
import com.garbenor.waiqing.im.ui.FunMessagePluginConfig;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.ui.xftask.XFTaskDetailTabActivity;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class TaskMessagePluginConfig extends FunMessagePluginConfig{

	public TaskMessagePluginConfig(String funId) {
		// The superclass gets the fixed message type together with the function id.
		super(32, funId);
		setBodyType("tasklink");
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new TaskMessageTypeProcessor();
	}
	
	@Override
	public void onOpenMessage(XMessage m, ChatActivity activity) {
		MessageApplyItem mai = WQMessageUtils.getMessageApplyItem(m);
		// A message with no apply item opens nothing.
		if(mai != null){
			if("4".equals(mai.mStatus)){
				Bundle b = new Bundle();
				b.putString("task_id", mai.getId());
				b.putBoolean("detail", true);
				SystemUtils.launchActivity(activity, TaskReportFillActivity.class, b);
			}else{
				Bundle b = new Bundle();
				b.putString("task_id", mai.getId());
				SystemUtils.launchActivity(activity, XFTaskDetailTabActivity.class, b);
			}
		}
	}
	
	@Override
	public String getContentPrefix() {
		return WUtils.getString(R.string.task_name);
	}
	
	@Override
	public String getContentSuffix(XMessage m) {
		return getSimpleContentSuffix(m);
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter messageAdapter) {
		// One delegate is shared by the left and right view providers; the adapter's context must
		// be a ChatActivity, or this cast throws.
		TaskUIDelegate delegate = new TaskUIDelegate((ChatActivity) messageAdapter.getContext(),mFunId);
		messageAdapter.addIMMessageViewProvider(new ApplyViewLeftProvider(mMessageType,delegate));
		messageAdapter.addIMMessageViewProvider(new ApplyViewRightProvider(mMessageType,delegate));
	}
	
	private static class TaskMessageTypeProcessor extends ApplyMessageTypeProcessor{
		@Override
		public MessageApplyItem onCreateMessageApplyItem(XMessage m,
				Message packet, Message.Body body) {
			MessageApplyItem mai = super.onCreateMessageApplyItem(m, packet, body);
			// The type content is the raw body text, which onSetInfo shows as the card's info
			// line.
			mai.mTypeContent = body.getMessage();
			return mai;
		}
	}
	
	private static class TaskUIDelegate extends ApplyViewLeftProvider.ApplyViewUIDelegate implements ApplyViewLeftProvider.ApplyEventHandler{
		public TaskUIDelegate(ChatActivity activity,String funId) {
			super(activity, funId);
			// Detail events go to the detail handler, and the delete path gets a handler of its
			// own.
			setDetailEventCode(TaskURL.Task_Detail);
			addApplyEventHandler(TaskURL.Task_Detail, new ApplyViewLeftProvider.DetailApplyEventHandler(this));
			addApplyEventHandler("/hold/task/del", new ApplyViewLeftProvider.DeleteApplyEventHandler());
		}

		@Override
		public String getTitle() {
			return WUtils.getString(R.string.task_assigned);
		}
		
		@Override
		public void onSetViewHolder(ApplyViewLeftProvider.ApplyViewHolder holder) {
			super.onSetViewHolder(holder);
			// The info line is capped at two lines.
			holder.mTextViewApplyInfo.setMaxLines(2);
		}
		
		/**
		 * Maps status strings to label, color and icon: "3" green with the passed icon, "2" blue
		 * with the question icon, "1" and "4" the same blue to-be-handled label, and anything
		 * else, null included, the orange unread label.
		 */
		private void setStatus(TextView tv,String status){
			if("3".equals(status)){
				tv.setText(R.string.task_tobe_over);
				SystemUtils.setTextColorResId(tv, R.color.green);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_passed, 0, 0, 0);
			}else if("2".equals(status)){
				tv.setText(R.string.task_tobe_check);
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_question, 0, 0, 0);
			}else if("1".equals(status)){
				tv.setText(R.string.task_tobe_handle);
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_info, 0, 0, 0);
			}else if("4".equals(status)){
				tv.setText(R.string.task_tobe_handle);
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_info, 0, 0, 0);
			}else{
				tv.setText(R.string.task_not_see);
				SystemUtils.setTextColorResId(tv, R.color.orange);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_unread, 0, 0, 0);
			}
		}

		@Override
		public void onSetStatus(ApplyViewLeftProvider.ApplyViewHolder holder, MessageApplyItem l) {
			setStatus(holder.mTextViewStatus,l.mStatus);
		}

		@Override
		public void onSetInfo(ApplyViewLeftProvider.ApplyViewHolder holder, MessageApplyItem l) {
			holder.mTextViewApplyInfo.setText(l.mTypeContent);
			holder.mTextViewContent.setText(l.mApplyInfo);
		}

		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event,
				BaseActivity activity) {
			MessageApplyItem mai = null;
			// the task detail screen's ends of this code carry a Task: the card takes its own (TaskEx) only
			TaskEx t = event.findReturnParam(TaskEx.class);
			if(t != null){
				StringBuffer sb = new StringBuffer();
				// The prefix lists attachments in brackets: two photos and a voice give
				// "[<photo_num text>,<voice text>]" before the content, a voice alone gives
				// "[<voice text>]", and with neither the content stands alone.
				if(t.pic_num > 0){
					sb.append("[").append(WUtils.getString(R.string.photo_num,t.pic_num));
				}
				if(t.voice != null){
					if(sb.length() > 0){
						sb.append(",");
					}else{
						sb.append("[");
					}
					sb.append(WUtils.getString(R.string.voice));
				}
				if(sb.length() > 0){
					sb.append("]");
				}
				sb.append(t.content);
				String timeDesc = null;
				// A time line is added only for a positive end_time: the formatted date, a space,
				// then the prev_finish string.
				if(t.end_time > 0){
					timeDesc = new StringBuilder(DateFormatUtils.formatCharacterYMdHm(t.end_time)).append(" ").append(WUtils.getString(R.string.prev_finish)).toString();
				}
				// The numeric status is turned into a string so that setStatus can compare it with
				// "1" to "4".
				mai = new MessageApplyItem(t.getId(), String.valueOf(t.status), null, timeDesc, sb.toString() , null);
			}
			return mai;
		}

		@Override
		public void requestGetDetail(String url, String id) {
			// The task detail screen has a runner of its own for this code: the card's is registered as it asks.
			AndroidEventManager.getInstance().registerEventRunner(TaskURL.Task_Detail, new GetTaskExRunner());
			// Parameter 0 is the id that GetTaskExRunner reads; that runner does not read the
			// false at index 1.
			AndroidEventManager.getInstance().pushEventCheckRunning(url, new Object[]{id,false});
		}

		@Override
		public String isDelete(Event event, BaseActivity activity) {
			return null;
		}
		
	}
	
	/**
	 * Posts the id to the task detail URL and returns the parsed TaskEx as the event's return
	 * parameter.
	 */
	static class GetTaskExRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.add("id", id);
			JSONObject jo = doPost(event, TaskURL.Task_Detail, params);
			// The id is written into the JSON before parsing, so the TaskEx gets the requested id
			// whatever the response holds under that key.
			jo.put("id", id);
			event.addReturnParam(JsonParseUtils.buildObject(TaskEx.class, jo));
			// If doPost throws, the exception leaves this method before success is set.
			event.setSuccess(true);
		}
		
	}
	
}
