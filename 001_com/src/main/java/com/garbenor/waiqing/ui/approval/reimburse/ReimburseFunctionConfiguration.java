/*
 * Registers reimbursement as an approval function. The constructor passes the function id and
 * start activity to the inherited approval configuration and hands itself to manageAppPlugin. It
 * then builds one MessagePlugin for each of three message kinds (apply, approval, modify), all
 * sharing the same funId. Each kind's config supplies its body type string, and the apply kind
 * also supplies the /restitution server paths and detail runner. Since the class implements
 * AddChatSendPlugin, it also hands each chat screen a reimbursement send plugin.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.im.ApproveMessageJson;
import com.garbenor.waiqing.im.ui.ApprovalViewLeftProvider;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

public class ReimburseFunctionConfiguration extends ApprovalFunctionConfiguration implements AddChatSendPlugin{

	public ReimburseFunctionConfiguration(String funId,
			Class<?> startActivityClass) {
		super(funId, startActivityClass);
		// Passes itself, which is also the AddChatSendPlugin, to the inherited manageAppPlugin
		// before the message plugins are built.
		manageAppPlugin(this);
		
		// The MessagePlugin objects are constructed with their configs and not stored here; the
		// numeric code each config passes to its base differs per kind.
		new MessagePlugin(new ReimburseApplyMessagePluginConfig(funId));
		new MessagePlugin(new ReimburseApprovalMessagePluginConfig(funId));
		new MessagePlugin(new ReimburseModifyMessagePluginConfig(funId));
	}
	
	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity) {
		// A new send plugin is built for every chat activity, always with sort key 50.
		return new ReimbursementSendPlugin()
					.setSortKey(50);
	}
	
	/**
	 * Config for apply messages: ties body type "reimbursementlink" to the /restitution details,
	 * delete, modify (adds) and approve paths, and takes its detail request from
	 * ReimburseDetailActivity.
	 */
	private static class ReimburseApplyMessagePluginConfig extends ApplyMessagePluginConfig{

		public ReimburseApplyMessagePluginConfig(String funId) {
			super(26, funId);
		}

		@Override
		public String getBodyType() {
			return "reimbursementlink";
		}

		@Override
		public String getDetailCode() {
			return "/restitution/details";
		}

		@Override
		public String getDeleteCode() {
			return "/restitution/del";
		}

		@Override
		public String getModifyCode() {
			return "/restitution/adds";
		}

		@Override
		public String getApprovalCode() {
			return "/restitution/approve";
		}
		
		@Override
		public XHttpRunner getDetailRunner() {
			return ReimburseDetailActivity.createGetDetailRunner();
		}
	}
	
	/**
	 * Config for approval result messages; unlike the other two it is package-visible and replaces
	 * the UI delegate so the message body shows the total cost.
	 */
	static class ReimburseApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{

		public ReimburseApprovalMessagePluginConfig(String funId) {
			super(27, funId);
		}

		@Override
		public String getBodyType() {
			return "reimbursementapprovelink";
		}

		@Override
		protected ApprovalMessagePluginConfig.ApprovalMessageUIDelegate onCreateApprovalMessageUIDelegate() {
			return new ApprovalMessagePluginConfig.ApprovalMessageUIDelegate(){
				@Override
				public void onSetContent(
						ApprovalViewLeftProvider.ApproveViewHolder holder,
						XMessage xm, ApproveMessageJson ai) {
					// The text is the localized total-cost label, a colon, then ai.cost as
					// received, e.g. label + ":" + "120" gives "label:120" with no money
					// formatting.
					holder.mTextViewContent.setText(WUtils.getString(R.string.approval_total_cost)
							+ ":" + ai.cost);
				}
			};
		}
	}
	
	/**
	 * Config for modify messages; only the body type differs from the inherited behavior.
	 */
	private static class ReimburseModifyMessagePluginConfig extends ModifyMessagePluginConfig{

		public ReimburseModifyMessagePluginConfig(String funId) {
			super(31, funId);
		}

		@Override
		public String getBodyType() {
			return "reimbursementmodifylink";
		}
	}
}
