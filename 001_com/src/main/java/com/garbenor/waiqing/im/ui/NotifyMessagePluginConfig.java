/*
 * Config for notify-style form messages, built on ModifyMessagePluginConfig. getContentSuffix
 * fills the notify format with the sender's name and the R.string.ni text, in an order set by who
 * sent the message. onCreateModifyUIDelegate supplies a delegate that styles the bubble in orange
 * with the reminder icon.
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public abstract class NotifyMessagePluginConfig extends ModifyMessagePluginConfig {
	
	public NotifyMessagePluginConfig(int type,String funId) {
		super(type,funId);
	}
	
	@Override
	public String getContentSuffix(XMessage xm) {
		if(xm.isFromSelf()){
			return WUtils.getString(getNotifyStringId(),
					WUtils.getString(R.string.ni),xm.getUserName(),getContentPrefix());
		}else{
			return WUtils.getString(getNotifyStringId(),
					xm.getUserName(),WUtils.getString(R.string.ni),getContentPrefix());
		}
		
	}
	
	@Override
	public CommonModifyUIDelegate onCreateModifyUIDelegate() {
		return new CommonNotifyUIDelegate();
	}
	
	/**
	 * A subclass can override this to use another format, which must take three string arguments
	 * in the order above.
	 */
	public int getNotifyStringId() {
		return R.string.message_notify;
	}
	
	public static class CommonNotifyUIDelegate extends CommonModifyUIDelegate {
		protected CommonNotifyUIDelegate(){}
		
		@Override
		public void onUpdateContent(ModifyViewLeftProvider provider, ModifyViewLeftProvider.ModifyViewHolder holder,XMessage m) {
			SystemUtils.setTextColorResId(holder.mTextViewType, R.color.orange);
			holder.mContentView.setBackgroundResource(provider.getTaskNotifyBackgroundResId());
			holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_remind_icon, 0, 0, 0);
			
			onUpdateLook(holder, m);
		}
		
		/**
		 * The sender's own message shows message_look formatted with the config's content prefix;
		 * an incoming one shows the fixed message_fill text.
		 */
		public void onUpdateLook(ModifyViewLeftProvider.ModifyViewHolder holder,XMessage m){
			if(m.isFromSelf()){
				holder.mTextViewContent.setText(WUtils.getString(R.string.message_look, mConfig.getContentPrefix()));
			}else{
				holder.mTextViewContent.setText(R.string.message_fill);
			}
		}
	}

}
