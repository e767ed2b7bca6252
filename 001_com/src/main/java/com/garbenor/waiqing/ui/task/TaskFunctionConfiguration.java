/*
 * Loading the class runs the static block, which registers the function and two event runners.
 * Building the configuration then sets its find screen, registers it as an app plugin and creates
 * its message plugin. The view type runner lets GetAuthRunner load first and then copies the view
 * type into Auth.mPlanType. The count runner stores the two task counts in static fields that the
 * getters read. onCreateFilterItems builds a look range filter whose look types depend on whether
 * the user is a leader.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.http.GetAuthRunner;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeGenerator;
import com.garbenor.waiqing.ui.a.filteritem.SimpleLookTypeGenerator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.ui.xftask.XFTaskUrl;

import java.util.List;

import org.json.JSONObject;

/**
 * The task function ("21"): TaskTabActivity starts it, the Task* classes are found by the "Task"
 * prefix. Loading the class registers it, its chat send entry, its message type, the runner of
 * the task screens' view type (HTTP_GetOpauth) and the runner of the to-handle and to-check counts.
 */
public class TaskFunctionConfiguration extends FunctionConfiguration implements AddChatSendPlugin{

	/**
	 * Static, and overwritten by each count load; both are 0 until a load succeeds.
	 */
	private static int sNumberOfProcess;
	private static int sNumberOfCheck;

	static{
		WQApplication.registerFunctionInfo(R.string.fun_task, R.drawable.main_icon_task, R.drawable.main_floder_5,
				new TaskFunctionConfiguration("21", TaskTabActivity.class));
		// the task screens' view type: the function's view type, read as Auth.mPlanType
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_GetOpauth, new GetAuthRunner(){
			@Override
			public void onEventRun(Event event) throws Exception {
				// The base runner runs first, so the Auth it returns is read only after it is
				// loaded.
				super.onEventRun(event);
				Auth a = event.findReturnParam(Auth.class);
				a.mPlanType = a.getViewType();
			}
		});
		AndroidEventManager.getInstance().registerEventRunner(TaskEventCode.JQ_TaskUnreadNumber, new XHttpRunner(){
			@Override
			public void onEventRun(Event event) throws Exception {
				// Posted with no parameters. optInt gives 0 for a missing count instead of
				// failing.
				JSONObject jo = doPost(event, XFTaskUrl.TaskNumber, null);
				sNumberOfProcess = jo.optInt("process_num");
				sNumberOfCheck = jo.optInt("check_num");
				event.setSuccess(true);
			}
		});
	}

	public TaskFunctionConfiguration(String funId, Class<?> startActivityClass) {
		super(funId, startActivityClass);
		setFindActivityClass(Find2Activity.class);
		manageAppPlugin(this);
		new MessagePlugin(new TaskMessagePluginConfig(funId));
	}

	public static int getNumberOfProcess(){
		return sNumberOfProcess;
	}

	public static int getNumberOfCheck(){
		return sNumberOfCheck;
	}

	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity) {
		// A new send entry for each chat, tied to this function's id.
		return new TaskSendPlugin(getFunId());
	}

	@Override
	public void onCreateFilterItems(BaseActivity activity, List<FilterItem> list) {
		super.onCreateFilterItems(activity, list);
		// The look range starts from the activity's view type and is sent under "view_type".
		final int viewType = WUtils.getViewType(activity);
		TaskLookRangeFilterItem item = new TaskLookRangeFilterItem().setViewType(viewType);
		item.setLookRangeHttpKey("view_type");
		item.setLookTypeGenerator(new LookTypeGenerator() {
			@Override
			public List<LookType> onCreateLookTypes(BaseActivity a) {
				// Starts from the simple look types. For leaders, a title row and two people
				// pickers follow, with ids looktype_creater for assigners and looktype_worker for
				// workers.
				List<LookType> lts = new SimpleLookTypeGenerator().onCreateLookTypes(a);
				// leaders may also pick the tasks of given assigners or workers
				if(WQApplication.isLeader()){
					lts.add(new TaskTitleLookType(WUtils.getString(R.string.task_filter_by_people)));
					lts.add(new TaskStaffLookType("looktype_creater", R.string.task_people_zhipai));
					lts.add(new TaskStaffLookType("looktype_worker", R.string.task_worker));
				}
				return lts;
			}
		});
		list.add(item);
	}

	static class TaskTitleLookType extends LookType implements TaskTitleLookTypeProtocol{
		private static final long serialVersionUID = 1L;

		TaskTitleLookType(String title){
			// The title serves as both the id and the name.
			super(title, title);
		}
	}

	static class TaskStaffLookType extends LookType implements TaskStaffLookTypeProtocol{
		private static final long serialVersionUID = 1L;

		TaskStaffLookType(String id, int titleId){
			super(id, WUtils.getString(titleId));
		}

		@Override
		public String getTitle() {
			// The title is the name, read from the string resource at construction.
			return getName();
		}

		@Override
		public Class<?> getStaffActivity() {
			// Both people pickers open OrgActivity with an empty bundle.
			return OrgActivity.class;
		}

		@Override
		public Bundle getStaffActivityBundle() {
			return new Bundle();
		}
	}
}
