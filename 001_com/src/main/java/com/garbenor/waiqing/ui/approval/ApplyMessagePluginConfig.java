package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.waiqing.im.ApplyMessageTypeProcessor;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ApplyViewLeftProvider;
import com.garbenor.waiqing.im.ui.ApplyViewRightProvider;
import com.garbenor.waiqing.im.ui.FunMessagePluginConfig;

/**
 * Chat message of a new request. The card shows the request's type, figure and status; its
 * status is fetched by getDetailCode and follows the approve, modify and delete events of the
 * request. Opening it shows the request's detail screen.
 */
public abstract class ApplyMessagePluginConfig extends FunMessagePluginConfig{

	public ApplyMessagePluginConfig(int msgType, String funId) {
		super(msgType, funId);
		// getBodyType runs during construction, so overrides must not read their own fields.
		setBodyType(getBodyType());
	}
	
	public abstract String getBodyType();
	
	public abstract String getDetailCode();
	
	public abstract String getDeleteCode();
	
	public abstract String getModifyCode();
	
	public abstract String getApprovalCode();
	
	public abstract XHttpRunner getDetailRunner();
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return new ApplyMessageTypeProcessor();
	}
	
	@Override
	public void onOpenMessage(XMessage message, ChatActivity activity) {
		MessageApplyItem item = WQMessageUtils.getMessageApplyItem(message);
		if(item != null){
			launchDetailActivity(activity, item.getId());
		}
	}
	
	@Override
	public String getContentSuffix(XMessage xm) {
		return getSimpleContentSuffix(xm);
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		AndroidEventManager.getInstance().registerEventRunner(getDetailCode(), getDetailRunner());
		ApplyViewLeftProvider.SimpleMessageApplyItemDetailApplyEventHandler itemHandler = 
				new ApplyViewLeftProvider.SimpleMessageApplyItemDetailApplyEventHandler();
		// The same delegate serves the left and right providers.
		ApplyViewLeftProvider.ApplyViewUIDelegate d = new ApplyUIDelegate((ChatActivity)adapter.getContext(), mFunId)
			.setDetailEventCode(getDetailCode())
			.addApplyEventHandler(getDetailCode(), new ApplyViewLeftProvider.DetailApplyEventHandler(itemHandler))
			.addApplyEventHandler(getApprovalCode(), itemHandler)
			.addApplyEventHandler(getModifyCode(), itemHandler)
			.addApplyEventHandler(getDeleteCode(), new ApplyViewLeftProvider.DeleteApplyEventHandler());
		adapter.addIMMessageViewProvider(new ApplyViewLeftProvider(mMessageType, d));
		adapter.addIMMessageViewProvider(new ApplyViewRightProvider(mMessageType, d));
	}
	
	private static class ApplyUIDelegate extends ApplyViewLeftProvider.ApplyViewUIDelegate{

		public ApplyUIDelegate(ChatActivity activity, String funId) {
			super(activity, funId);
		}

		@Override
		public void onSetStatus(ApplyViewLeftProvider.ApplyViewHolder holder, MessageApplyItem l) {
			ApprovalSetAdapter.setStatus(holder.mTextViewStatus, l.mStatus);
		}
	}
}
