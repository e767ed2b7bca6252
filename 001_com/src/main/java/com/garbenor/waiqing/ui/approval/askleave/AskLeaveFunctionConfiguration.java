/*
 * Wires leave requests into the app's function list and into chat. The static block runs when the
 * class loads and registers the function's name, icons and a configuration for function id "2".
 * The constructor registers the instance as a chat send-plugin provider. It then builds message
 * plugins for leave links, approval links and modify links, all sharing the same funId.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.PerspectiveTab2Activity;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.attendance.R;

public class AskLeaveFunctionConfiguration extends ApprovalFunctionConfiguration implements AddChatSendPlugin{
	
	static{
		// The reflect prefix and the package name both come from AskLeave, so renaming or moving
		// that class changes both values.
		WQApplication.registerFunctionInfo(R.string.fun_askleave, R.drawable.main_icon_1_vacation,
				R.drawable.main_floder_1,
				new AskLeaveFunctionConfiguration("2", PerspectiveTab2Activity.class)
				.setReflectPrefix(AskLeave.class.getName())
				.setUseSimpleRemoteUI(true,0)
				.setPackageName(AskLeave.class.getPackage().getName()));
	}
	
	public AskLeaveFunctionConfiguration(String funId, Class<?> startactivityclass) {
		super(funId, startactivityclass);
		// Passing this works because the class implements AddChatSendPlugin, whose
		// onCreateChatSendPlugin below supplies the send plugin.
		manageAppPlugin(this);
		
		new MessagePlugin(new AskLeaveMessagePlugin(funId));
		new MessagePlugin(new AskLeaveApprovalMessagePluginConfig(funId));
		new MessagePlugin(new AskLeaveModifyMessagePluginConfig(funId));
	}

	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity) {
		return new AskLeaveSendPlugin().setSortKey(70);
	}
	
	/**
	 * Routes leave-link messages to the "/leave/" codes for detail, delete, modify and approve.
	 */
	private static class AskLeaveMessagePlugin extends ApplyMessagePluginConfig{
		
		public AskLeaveMessagePlugin(String funId) {
			super(20, funId);
		}

		@Override
		public String getBodyType() {
			return "askleavelink";
		}

		@Override
		public String getDetailCode() {
			return "/leave/detail";
		}

		@Override
		public String getDeleteCode() {
			return "/leave/del";
		}

		@Override
		public String getModifyCode() {
			return "/leave/update";
		}

		@Override
		public String getApprovalCode() {
			return "/leave/approve";
		}

		@Override
		public XHttpRunner getDetailRunner() {
			// Reuses the detail screen's runner, so a leave opened from a message loads through
			// the same path and class.
			return AskLeaveDetailActivity.createGetDetailRunner();
		}
		
	}

	private static class AskLeaveApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{

		public AskLeaveApprovalMessagePluginConfig(String funId) {
			super(21, funId);
		}

		@Override
		public String getBodyType() {
			return "askleaveapprovelink";
		}
		
	}
	
	private static class AskLeaveModifyMessagePluginConfig extends ModifyMessagePluginConfig{

		public AskLeaveModifyMessagePluginConfig(String funId) {
			super(28, funId);
		}

		@Override
		public String getBodyType() {
			return "askleavemodifylink";
		}
		
	}
}
