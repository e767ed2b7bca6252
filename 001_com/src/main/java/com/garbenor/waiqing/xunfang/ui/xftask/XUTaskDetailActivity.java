package com.garbenor.waiqing.xunfang.ui.xftask;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.Voice;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.ui.task.Task;
import com.garbenor.waiqing.ui.task.TaskOperatorActivityPlugin;
import com.garbenor.waiqing.ui.task.TaskURL;
import com.garbenor.waiqing.xunfang.ui.xftask.WaiteHandleActivity.CreateUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A patrol task as its creator or a watcher sees it before it is reported: the task detail and
 * its foldable progress, reloaded from /mission/index/detail. The first content is the detail the
 * tab screen passes as "data". Its handler reports on it from the bar below, while it waits to be handled.
 */
public class XUTaskDetailActivity extends PullToRefreshActivity{
	
	XFTaskDetailAdapter detailadapter;
	XFTaskProgressAdapter progressadapter;
	TaskOperatorActivityPlugin operatorplugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mPullToRefreshPlugin.setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(XFTaskUrl.TaskDetail, new SimpleRunner(XFTaskUrl.TaskDetail));
		registerPlugin(new SimplePlayVoiceActivityPlugin());
		registerPlugin(operatorplugin = new TaskOperatorActivityPlugin());
		// a report sent from the bar reloads the detail, which then waits for its check
		registerActivityEventHandlerEx(TaskURL.Task_FillReport, new ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				startRefresh();
			}
		});
		XFTaskDetail detail = (XFTaskDetail) getIntent().getSerializableExtra("data");
		if(detail != null){
			setData(detail);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.task_detail_activity;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		detailadapter = new XFTaskDetailAdapter(this);
		adapter.addSection(detailadapter);
		progressadapter = new XFTaskProgressAdapter();
		adapter.addSection(new CanFoldAdapter(progressadapter, getListView()));
		return adapter;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", getIntent().getStringExtra("task_id"));
		pushEventRefresh(XFTaskUrl.TaskDetail, params);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isEventCode(XFTaskUrl.TaskDetail) && event.isSuccess()){
			setData(new XFTaskDetail(event.findReturnParam(JSONObject.class)));
		}
	}
	
	protected void setData(XFTaskDetail detail){
		detailadapter.setDetail(detail);
		progressadapter.setDetail(detail);
		View bar = findViewById(R.id.viewAssignMe);
		boolean handle = detail.status == 1 && detail.deal_user != null && IMKernel.isLocalUser(detail.deal_user.getId());
		bar.setVisibility(handle ? View.VISIBLE : View.GONE);
		if(handle){
			Task t = new Task(detail.getId());
			t.uid = detail.create_user.getId();
			t.uname = detail.create_user.getName();
			t.phone = detail.phone;
			operatorplugin.updateUI(t, bar);
		}
	}
	
	/**
	 * A patrol task as /mission/index/detail returns it. status: 1 waiting to handle, 2 waiting
	 * for check, else finished. reportinfo is the handler's last report, null before one.
	 */
	public static class XFTaskDetail extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public String code;
		public int status;
		public String content;
		public Voice voice;
		@JsonAnnotation(listItem=String.class)
		public List<String> pic = Collections.emptyList();
		public String location;
		public double lat,lng;
		public String type_name,level_name;
		public long create_time;
		public long end_time;
		public CreateUser create_user;
		/** the creator's number, for the call button */
		public String phone;
		public CreateUser deal_user;
		public ReportInfo reportinfo;
		@JsonAnnotation(listItem=Progress.class)
		public List<Progress> progress = new ArrayList<Progress>();
		
		public XFTaskDetail(JSONObject json) {
			super(json.optString("id"));
			JsonParseUtils.parse(json, this);
		}
	}
	
	/**
	 * A report of a task. status: 1 waiting for check, 2 approved, 3 sent back.
	 */
	public static class ReportInfo extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public CreateUser report_user;
		public CreateUser check_user;
		public int times;
		public int status;
		public String remark;
		public String content;
		public Voice voice;
		@JsonAnnotation(listItem=String.class)
		public List<String> pic = Collections.emptyList();
		public String location;
		public double lat,lng;
		public long create_time;
		public long check_time;
		
		public ReportInfo(JSONObject json) {
			super(json.optString("id"));
			JsonParseUtils.parse(json, this);
		}
	}
	
	/**
	 * One step of a task's progress: what happened and when (seconds).
	 */
	public static class Progress extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public String info;
		public long time;
		
		public Progress(JSONObject json) {
			super(json.optString("id"));
			JsonParseUtils.parse(json, this);
		}
	}
}
