/*
 * Wires up the fee application feature. The constructor registers this object as an app plugin and
 * builds three message plugins, for the apply, approval and modify link messages. Each plugin
 * passes its own number (24, 25 or 30) and its own body type. Through AddChatSendPlugin, each chat
 * activity gets a fee send plugin.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import com.garbenor.im.MessagePlugin;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;

public class ApplyFeesFunctionConfiguration extends ApprovalFunctionConfiguration implements AddChatSendPlugin{

	public ApplyFeesFunctionConfiguration(String funtionId,
			Class<?> startActivityClass) {
		super(funtionId, startActivityClass);
		manageAppPlugin(this);
		new MessagePlugin(new ApplyFeesMessagePluginConfig(funtionId));
		new MessagePlugin(new ApplyFeesApprovalMessagePluginConfig(funtionId));
		new MessagePlugin(new ApplyFeesModifyMessagePluginConfig(funtionId));
	}

	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity) {
		// A new send plugin is made per chat activity, with sort key 40.
		return new ApplyFeesSendPlugin().setSortKey(40);
	}

	private static class ApplyFeesApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{

		public ApplyFeesApprovalMessagePluginConfig(String funtionId) {
			// 25 is passed to the base here, next to 24 for the apply link and 30 for the modify
			// link.
			super(25, funtionId);
		}

		@Override
		public String getBodyType() {
			return "applyfeesapprovelink";
		}
		
	}
	
	private static class ApplyFeesModifyMessagePluginConfig extends ModifyMessagePluginConfig{

		public ApplyFeesModifyMessagePluginConfig(String funtionId) {
			super(30, funtionId);
		}

		@Override
		public String getBodyType() {
			return "applyfeesmodifylink";
		}
		
	}
	
}
