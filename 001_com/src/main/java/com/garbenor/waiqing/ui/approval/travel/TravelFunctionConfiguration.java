/*
 * Wires the travel function into the app and its chat. The constructor registers this object as an
 * app plugin and creates three message plugins: one each for apply, approval and modify messages.
 * Each has its own numeric id passed to super and its own body-type string. As an
 * AddChatSendPlugin, it also contributes TravelSendPlugin to the chat send panel. The apply config
 * reuses TravelDetailActivity's detail runner and the same "/travel/..." codes, so chat messages
 * and the detail screen stay consistent.
 */
package com.garbenor.waiqing.ui.approval.travel;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

public class TravelFunctionConfiguration extends ApprovalFunctionConfiguration 
		implements AddChatSendPlugin{

	public TravelFunctionConfiguration(String aFunId,
			Class<?> aStartActivityClass) {
		super(aFunId, aStartActivityClass);
		
		// This registers the configuration so that onCreateChatSendPlugin can be called for chat
		// screens.
		manageAppPlugin(this);
		
		// None of these MessagePlugin instances is kept in a field here; each is created only for
		// what its constructor does.
		new MessagePlugin(new TravelApplyMessagePluginConfig(aFunId));
		new MessagePlugin(new TravelApprovalMessagePluginConfig(aFunId));
		new MessagePlugin(new TravelModifyMessagePluginConfig(aFunId));
	}

	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity aActivity) {
		// Sort key 60 sets this button's position among the other send plugins.
		return new TravelSendPlugin().setSortKey(60);
	}

	private static class TravelApplyMessagePluginConfig extends ApplyMessagePluginConfig{
		public TravelApplyMessagePluginConfig(String aFunId) {
			super(22,aFunId);
		}

		@Override
		public String getBodyType() {
			return "travellink";
		}
		
		@Override
		public XHttpRunner getDetailRunner() {
			// A new runner is built on each call through the shared static factory.
			return TravelDetailActivity.createGetDetailRunner();
		}

		@Override
		public String getDetailCode() {
			return "/travel/detail";
		}

		@Override
		public String getDeleteCode() {
			return "/travel/del";
		}

		@Override
		public String getModifyCode() {
			return "/travel/update";
		}

		@Override
		public String getApprovalCode() {
			return "/travel/approve";
		}
	}
	
	private static class TravelApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{

		public TravelApprovalMessagePluginConfig(String aFunId) {
			super(23,aFunId);
		}

		@Override
		public String getBodyType() {
			return "travelapprovelink";
		}
		
	}
	
	private static class TravelModifyMessagePluginConfig extends ModifyMessagePluginConfig{

		public TravelModifyMessagePluginConfig(String aFunId) {
			super(29,aFunId);
		}

		@Override
		public String getBodyType() {
			return "travelmodifylink";
		}
		
		@Override
		public String getSuffixName() {
			// The suffix formats R.string.message_apply with this function's name, which is looked
			// up through mFunId.
			return WUtils.getString(R.string.message_apply,
					FunUtils.getFunName(mFunId, null));
		}
		
	}
}
