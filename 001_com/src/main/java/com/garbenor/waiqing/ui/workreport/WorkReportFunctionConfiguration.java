/*
 * Per-report-type function configuration that the work report manager creates once for each report
 * kind. Construction enables drafts, registers the object as an application manager and hooks a
 * function-name text provider into unread counts for its function id. setNotifyMessageInfo
 * attaches a message plugin whose config decides what opening a report notification does. It also
 * names the detail tab activity and adds a form entry to the management report settings screen.
 */
package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.NewNoticeNotificationManager;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.im.ui.NotifyMessagePluginConfig;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;

import java.util.ArrayList;

public class WorkReportFunctionConfiguration extends FunctionConfiguration implements ManageReportSetPlugin{
	
	public static boolean ShowBusinessSummary = true;
	
	public WorkReportFunctionConfiguration(String funId, Class<?> startActivity) {
		super(funId, startActivity);
		setHasDraft(true);
		XApplication.addManager(this);
		NewNoticeNotificationManager.getInstance().registerSubUnreadChangeHandler(funId, 
				new NewNoticeNotificationManager.FunNameNotifyTextProvider(funId));
	}
	
	public WorkReportFunctionConfiguration setNotifyMessageInfo(String bodyType,int msgType){
		// The body type is set on the config here, since the config's own getBodyType override
		// returns null.
		new MessagePlugin(new WorkReportNotifyMessagePluginConfig(msgType, getFunId()).setBodyType(bodyType));
		return this;
	}

	@Override
	public Class<?> getDetailTabActivityClass() {
		return WorkReportViewPagerActivityGroup.class;
	}
	
	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		// The entry is added only when the function is not filtered, and its key is "work_report"
		// plus the function's HTTP type.
		if(!WQApplication.filterFunction(getFunId()))
			activity.registerSetItem("work_report" + WorkReportUtils.funIdToHttpType(getFunId()),
					FunUtils.getIcon(getFunId()), activity.getString(R.string.manage_report_form,FunUtils.getFunName(getFunId())));
	}
	
	private static class WorkReportNotifyMessagePluginConfig extends NotifyMessagePluginConfig{

		public WorkReportNotifyMessagePluginConfig(int msgType,String funId) {
			super(msgType, funId);
		}

		@Override
		public String getBodyType() {
			return null;//在setNotifyMessageInfo设置了
		}
		
		@Override
		public int getNotifyStringId() {
			return R.string.message_workreport_notify;
		}

		@Override
		public void onOpenMessage(XMessage xm, ChatActivity activity) {
			// A message sent by the local user opens the detail tabs for that one user, while any
			// other message opens the fill form.
			if(xm.isFromSelf()){
				ArrayList<BaseUser>users = new ArrayList<BaseUser>();
				BaseUser bu = new BaseUser(xm.getUserId());
				String userName = xm.getUserName();
				// When the message has no sender name, the cached vCard name is used instead.
				if(TextUtils.isEmpty(userName)){
					userName = VCardProvider.getInstance().getCacheName(xm.getUserId());
				}
				bu.setName(userName);
				users.add(bu);
				
				Bundle b = new Bundle();
				b.putSerializable("users", users);
				
				FunctionManager.getFunctionConfiguration(mFunId).launchDetailTabActivity(activity, b);
			}else{
				FunUtils.launchFillActivity(activity, mFunId);
			}
		}
	}

}
