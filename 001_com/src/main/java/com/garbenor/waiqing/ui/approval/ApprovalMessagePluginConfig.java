/*
 * Configures an approval-style chat message type: it registers left and right view providers that
 * share one UI delegate, supplies an approval message type processor, and builds the summary text
 * saying who agreed or disagreed with whom. Subclasses supply the body type, which the constructor
 * stores, and may override the delegate factory. The appended suffix is the function name looked
 * up by the function id. The summary uses the approval JSON carried by the message when present,
 * and otherwise falls back to the message's own agreed flag and user name.
 */
package com.garbenor.waiqing.ui.approval;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ApproveMessageJson;
import com.garbenor.waiqing.im.ApproveMessageTypeProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ApprovalViewLeftProvider;
import com.garbenor.waiqing.im.ui.ApprovalViewRightProvider;
import com.garbenor.waiqing.im.ui.FunMessagePluginConfig;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public abstract class ApprovalMessagePluginConfig extends FunMessagePluginConfig{

	public ApprovalMessagePluginConfig(int msgType, String funId) {
		super(msgType, funId);
		
		// getBodyType is virtual and runs here before any subclass field initializer or
		// constructor body, so overrides must return a value that does not depend on subclass
		// instance state.
		setBodyType(getBodyType());
	}

	@Override
	public void onOpenMessage(XMessage message, ChatActivity activity) {
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		// One delegate instance is shared by both providers; its config back-reference must be set
		// before either provider can call onSetType, which reads mConfig.
		ApprovalMessageUIDelegate d = onCreateApprovalMessageUIDelegate();
		d.mConfig = this;
		
		adapter.addIMMessageViewProvider(new ApprovalViewLeftProvider(mMessageType, d));
		adapter.addIMMessageViewProvider(new ApprovalViewRightProvider(mMessageType, d));
	}
	
	/**
	 * Fills the type label of an approval bubble with the owning config's summary text; mConfig is
	 * null until onAddMessageViewProvider assigns it.
	 */
	public static class ApprovalMessageUIDelegate extends ApprovalViewLeftProvider.ApprovalUIDelegate{

		protected ApprovalMessageUIDelegate() {
		}
		
		public ApprovalMessagePluginConfig mConfig;

		@Override
		public void onSetType(ApprovalViewLeftProvider.ApproveViewHolder holder, XMessage msg,
				ApproveMessageJson ai) {
			holder.mTextViewType.setText(mConfig.getContentSuffix(msg));
		}
	}
	
	/**
	 * Hook for subclasses to return a delegate subclass; whatever is returned gets mConfig
	 * assigned by onAddMessageViewProvider.
	 */
	protected ApprovalMessageUIDelegate onCreateApprovalMessageUIDelegate(){
		return new ApprovalMessageUIDelegate();
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new ApproveMessageTypeProcessor();
	}
	
	public abstract String getBodyType();
	
	@Override
	public String getContentSuffix(XMessage msg) {
		// The message_agree and message_disagree strings take the actor first and the target
		// second, with the local user shown by the ni string. Example: a received message without
		// JSON, from a sender named A and marked agreed, formats message_agree with A and ni, then
		// appends the function name.
		String suffix = getSuffixName();
		String approval_json = WQMessageUtils.getJson(msg);
		Context c = XApplication.getApplication();
		String show;
		// Without approval JSON, agreement is read from the message itself; a self-sent message
		// targets the message's user name, while a received one names the sender as actor.
		if(TextUtils.isEmpty(approval_json)){
			if(msg.isFromSelf()){
				if(WQMessageUtils.isApplyAgreed(msg)){
					show = c.getString(R.string.message_agree, 
							c.getString(R.string.ni), msg.getUserName())+suffix;
				}else{
					show = c.getString(R.string.message_disagree, 
							c.getString(R.string.ni), msg.getUserName())+suffix;
				}
			}else{
				if(WQMessageUtils.isApplyAgreed(msg)){
					show = c.getString(R.string.message_agree, 
							msg.getUserName(), c.getString(R.string.ni))+suffix;
				}else{
					show = c.getString(R.string.message_disagree, 
							msg.getUserName(), c.getString(R.string.ni))+suffix;
				}
			}
		}else{
			// With JSON, the agree flag and target come from the parsed payload; for a self-sent
			// message the target is always to_uname.
			JSONObject jo = WUtils.safeToJsonObject(approval_json);
			ApproveMessageJson ai = new ApproveMessageJson(jo);
			if(msg.isFromSelf()){
				if(ai.agree){
					show = c.getString(R.string.message_agree, 
							c.getString(R.string.ni), ai.to_uname)+suffix;
				}else{
					show = c.getString(R.string.message_disagree, 
							c.getString(R.string.ni), ai.to_uname)+suffix;
				}
			}else{
				if(ai.agree){
					String info;
					// For received messages the target is shown as ni when to_uid is the local
					// user, so the local user does not see their own name as the target.
					if(IMKernel.isLocalUser(ai.to_uid)){
						info = c.getString(R.string.message_agree, 
								msg.getUserName(), c.getString(R.string.ni));
					}else{
						info = c.getString(R.string.message_agree, 
								msg.getUserName(), ai.to_uname);
					}
					show = info+suffix;
				}else{
					String info;
					if(IMKernel.isLocalUser(ai.to_uid)){
						info = c.getString(R.string.message_disagree, 
								msg.getUserName(), c.getString(R.string.ni));
					}else{
						info =  c.getString(R.string.message_disagree, 
								msg.getUserName(), ai.to_uname);
					}
					show = info+suffix;
				}
			}
		}
		return show;
	}
	
	/**
	 * Function name looked up from mFunId with a null second argument; overriding this changes the
	 * suffix appended to every summary.
	 */
	public String getSuffixName(){
		return FunUtils.getFunName(mFunId, null);
	}
}
