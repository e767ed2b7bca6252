/*
 * Configures a modified-record message type for a function. Tapping a message opens the record's
 * detail screen. It installs left and right modify providers sharing one delegate, supplies this
 * type's processor and builds the recent-chat suffix from sender and function name. The delegate's
 * final onUpdateView renders the content first, then overwrites the type line with that same
 * suffix.
 */
package com.garbenor.waiqing.im.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ModifyMessageTypeProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public abstract class ModifyMessagePluginConfig extends FunMessagePluginConfig{

	public ModifyMessagePluginConfig(int msgType,String funId) {
		super(msgType,funId);
		// The body type is set only when the parent has none. getBodyType runs during
		// construction, so an override sees subclass fields still at default values.
		if(TextUtils.isEmpty(super.getBodyType())){
			setBodyType(getBodyType());
		}
	}

	@Override
	public void onOpenMessage(XMessage xm, ChatActivity activity) {
		String id = WQMessageUtils.getModifyId(xm);
		// Messages without a modify id open nothing.
		if(!TextUtils.isEmpty(id)){
			Bundle b = new Bundle();
			b.putString("id", id);
			FunUtils.launchDetailActivity(activity, mFunId, b);
		}
	}
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		CommonModifyUIDelegate d = onCreateModifyUIDelegate();
		// mConfig must be set before either provider renders, because onUpdateView calls
		// mConfig.getContentSuffix.
		d.mConfig = this;
		adapter.addIMMessageViewProvider(new ModifyViewLeftProvider(mMessageType, d));
		adapter.addIMMessageViewProvider(new ModifyViewRightProvider(mMessageType, d));
	}
	
	public CommonModifyUIDelegate onCreateModifyUIDelegate(){
		return new CommonModifyUIDelegate();
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new ModifyMessageTypeProcessor();
	}

	@Override
	public String getContentSuffix(XMessage xm) {
		// The sender is the R.string.ni text for the user's own messages and the sender's user
		// name otherwise, followed by getSuffixName.
		return WUtils.getString(R.string.message_modify, 
				xm.isFromSelf() ? WUtils.getString(R.string.ni) : xm.getUserName(),
				getSuffixName());
	}
	
	public String getSuffixName(){
		return FunUtils.getFunName(mFunId, null);
	}
	
	public abstract String getBodyType();
	
	public static class CommonModifyUIDelegate extends ModifyViewLeftProvider.ModifyUIDelegate{
		
		public ModifyMessagePluginConfig mConfig;
		
		/**
		 * Protected, so instances come from onCreateModifyUIDelegate or subclasses.
		 */
		protected CommonModifyUIDelegate(){};
		
		@Override
		public final void onUpdateView(ModifyViewLeftProvider provider,
				ModifyViewLeftProvider.ModifyViewHolder holder, XMessage m) {
			onUpdateContent(provider, holder, m);
			holder.mTextViewType.setText(mConfig.getContentSuffix(m));
		}

		/**
		 * Override point for the content; the default keeps the parent's rendering, and the type
		 * line is set afterwards regardless.
		 */
		public void onUpdateContent(ModifyViewLeftProvider provider,ModifyViewLeftProvider.ModifyViewHolder holder,XMessage m){
			super.onUpdateView(provider, holder, m);
		}
	}
}
