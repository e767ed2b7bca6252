/*
 * Shows one task's detail as a single pull-to-refresh list built from sections: the task card, a
 * three-tab bar, an optional report title, the finished-report list with comments, and two user
 * lists. mId is read from the intent before super.onCreate, and the report loader and the comment
 * callbacks read it. Pulling down runs the Task_Detail event, and onRefreshEventEnd hands the
 * parsed Task to updateItem, which fills the card, the user lists, the tab labels and the
 * visibility of each section. Row buttons share onClick, which reads the row's BaseUser or
 * TaskReport from the clicked view's tag.
 */
package com.garbenor.waiqing.ui.task;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.SucuessFinishActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.fun.SimpleFunLocationActivity;
import com.garbenor.waiqing.adapter.wrapper.FillBlankAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.comment.ClearListCommentCacheActivityEventHandler;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.comment.ListCommentPlugin;
import com.garbenor.waiqing.ui.a.statistic.HollowCircleDrawable;
import com.garbenor.waiqing.ui.a.tab.SimpleEventTabLoader;
import com.garbenor.waiqing.ui.a.tab.SimpleTabAdapter;
import com.garbenor.waiqing.ui.a.tab.Tab2UIProvider;
import com.garbenor.waiqing.ui.a.tab.TabLoadActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.VoiceAndTextBottomEditPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskDetailActivity extends PullToRefreshActivity implements View.OnClickListener, ListCommentPlugin.CommentCallback{
	
	/**
	 * TabIdFinish is both a tab id and the event code of the report-list runner registered in
	 * onCreate, while the other two ids only name tabs whose hideable user lists are attached in
	 * onCreateAdapter.
	 */
	static String TabIdFinish = "/hold/task/finishlist";
	static String TabIdWill = "will";
	static String TabIdNoView = "no_view";
	
	/**
	 * Holds the current Task as its only item after updateItem, so the other methods read the task
	 * back through getItem(0).
	 */
	private TaskAdapter mTaskAdapter;
	private TaskUserAdapter mTaskWillUserAdapter;
	private TaskUserAdapter mTaskNoViewUserAdapter;
	private SimpleTabAdapter mTabAdapter;
	/**
	 * Used only for single-person type-1 tasks, where it replaces the tab bar as the header of the
	 * report list.
	 */
	private HideableAdapter mTaskReportTitleAdapter;
	
	private String mId;
	
	/**
	 * Starts hidden and is shown by updateItem only when the task's type is 1.
	 */
	private View mViewAssignMe;
	
	private TaskOperatorActivityPlugin mTaskOperatorPlugin;
	private SimplePlayVoiceActivityPlugin mPlayVoicePlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The caller may pass the whole Task under "data" or only its id under "id". Only the id
		// is kept, because the full task is always reloaded through Task_Detail.
		Task t = (Task) getIntent().getSerializableExtra("data");
		if(t == null){
			mId = getIntent().getStringExtra("id");
		}else{
			mId = t.getId();
		}
		
		super.onCreate(savedInstanceState);
		
		mViewAssignMe = findViewById(R.id.viewAssignMe);
		mViewAssignMe.setVisibility(View.GONE);
		// All sections are loaded at once, so the list has no load-more footer.
		getEndlessAdapter().setUseLoadMore(false);
		
		// These runners handle the report list, the reminder notice and task deletion. A
		// successful delete closes the screen through the handler registered below.
		mEventManager.registerEventRunner(TabIdFinish, new SimpleGetListRunner(TabIdFinish,TaskReport.class));
		mEventManager.registerEventRunner("/hold/task/notice", new SimpleRunner("/hold/task/notice"));
		mEventManager.registerEventRunner("/hold/task/del", new SimpleDeleteRunner("/hold/task/del"));
		
		setIsHideViewFirstLoad(true);
		
		// onCreateAdapter registers a second handler for this code, which adds or updates the
		// report row. This one refreshes the task card and brings the operator bar in line with
		// the new task state.
		registerActivityEventHandlerEx(TaskURL.Task_FillReport, new TaskReportFillItemRefreshActivityEventHandler(mTaskAdapter){
			@Override
			protected void onRefresh(Task t, Event event) {
				super.onRefresh(t, event);
				mTaskOperatorPlugin.updateUI(t, mViewAssignMe);
			}
		});
		registerActivityEventHandlerEx("/hold/task/del", new SucuessFinishActivityEventHandler());
		
		// Task_Fill and comment-delete results arrive in onEventRunEnd.
		addAndManageEventListener(TaskURL.Task_Fill);
		registerPlugin(mTaskOperatorPlugin = new TaskOperatorActivityPlugin());
		registerPlugin(mPlayVoicePlugin = new SimplePlayVoiceActivityPlugin());
		addAndManageEventListener("/hold/task/delsummacomm");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = FunUtils.getDetailTitle(this);
		ba.mActivityLayoutId = R.layout.task_detail_activity;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Reports carry their comments. The plugin adds, lists and deletes them under these event
		// codes, and sends the report id as "summa_id" and the comment id as "comm_id".
		ListCommentPlugin<TaskReport> ap = new ListCommentPlugin<TaskReport>()
				.buildAddCommEvent("/hold/task/addsummacomm")
				.buildGetCommEvent("/hold/task/commlist")
				.buildDelCommEvent("/hold/task/delsummacomm")
				.setIdHttpKey("summa_id").setCommentIdHttpKey("comm_id")
				.setCommentAdapterCreator(new ListCommentPlugin.CommentAdapterCreator() {
					
					@Override
					public SetBaseAdapter<Comment> onCreateCommentAdapter(ListCommentPlugin<?> p) {
						return new TaskCommentAdapter(p.getActivity(), p);
					}
				});
		// The bottom voice-and-text bar posts through the same comment plugin, with "-1" as the
		// default reply target.
		registerPlugin(new VoiceAndTextBottomEditPlugin(ap)
				.setIdHttpKey("summa_id").setReplyDefault("-1"));
		registerPlugin(ap);
		
		// Sections are added in this order: task card, tab bar, report title, reports, "will"
		// users, "no_view" users. The setSelection in onRefreshEventEnd relies on the task card
		// coming first.
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mTaskAdapter = new TaskAdapter(this,true));
		
		SimpleTabAdapter tabAdapter = new SimpleTabAdapter(this, R.layout.common_tab2_container);
		tabAdapter.setTabUIProvider(new Tab2UIProvider());
		tabAdapter.addTab(TabIdFinish, "");
		tabAdapter.addTab(TabIdWill, "");
		tabAdapter.addTab(TabIdNoView, "");
		mTabAdapter = tabAdapter;
		sa.addSection(mTabAdapter);
		sa.addSection(mTaskReportTitleAdapter = new TaskReportTitleAdapter());
		TaskReportAdapter reportAdapter = new TaskReportAdapter();
		registerActivityEventHandlerEx(TaskURL.Task_FillReport, new AddOrModifyActivityEventHandler(reportAdapter, TaskReport.class));
		// Reloading the finished-report tab drops the cached comment lists.
		registerActivityEventHandlerEx(TabIdFinish, new ClearListCommentCacheActivityEventHandler());
		TabLoadActivityPlugin tabLoadPlugin = new TabLoadActivityPlugin();
		// The report request sends task_id and, through the plugin, the task type. reportAdapter
		// holds the data, and the comment-wrapped adapter from the plugin is the one displayed.
		TabLoadActivityPlugin.TabLoader tl = new SimpleEventTabLoader(TabIdFinish)
									.addHttpValue("task_id", mId)
									.addHttpValuePlugin(new ReportListHttpParamPlugin())
									.setSetAdapter(reportAdapter)
									.setAdapter(ap.wrapListItemAdapter(reportAdapter, null));
		tabLoadPlugin.addTabLoader(tl);
		sa.addSection(tl.createAdapter(this));
		registerPlugin(tabLoadPlugin);
		
		// Each user list is wrapped to pad blank rows and to be hideable, and the hideable is
		// registered under its tab id so the tab adapter can toggle it.
		HideableAdapterWrapper haw = new HideableAdapterWrapper(new FillBlankAdapterWrapper(mTaskWillUserAdapter = new TaskUserAdapter()));
		sa.addSection(haw);
		tabAdapter.addHideable(TabIdWill, haw);
		
		haw = new HideableAdapterWrapper(new FillBlankAdapterWrapper(mTaskNoViewUserAdapter = new TaskUserAdapter()));
		sa.addSection(haw);
		tabAdapter.addHideable(TabIdNoView, haw);
		
		return sa;
	}
	
	@Override
	public void onPullDownToRefresh() {
		// mId travels as parameter 0, which GetRunner reads back by index. The chat's task card
		// has a runner of its own for this code, so this screen's is registered as it asks.
		mEventManager.registerEventRunner(TaskURL.Task_Detail, new GetRunner());
		pushEventRefresh(TaskURL.Task_Detail,mId);
	}
	
	@Override
	public void OnInterceptAddComm(HashMap<String, String> values) {
	}
	
	@Override
	public void OnInterceptDelComm(HashMap<String, String> values, Comment c) {
		values.put("del_uniqid", c.mPropertys.getStringValue("del_uniqid"));
	}
	
	@Override
	public void onInterceptGetCommList(HashMap<String, String> values) {
		// Comments are listed per task, so the request is tied to this screen's task id.
		values.put("task_id", mId);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Only successful detail loads are applied, so a failed refresh leaves the current content
		// in place.
		if(event.isEventCode(TaskURL.Task_Detail) && event.isSuccess()){
			Task t = (Task) event.findReturnParam(Task.class);
			updateItem(t);
			
			final String tabId = getIntent().getStringExtra("tabId");
			// A current tab of -1 means no tab has been chosen yet. Tabs are set up, from the
			// optional "tabId" extra, only on the first successful load, and later refreshes keep
			// the tab the user is on.
			boolean isFirstLoad = mTabAdapter.getCurrentTab() == -1;
			if(isFirstLoad){
				mTabAdapter.initTab(tabId);
				if(!TextUtils.isEmpty(tabId)){
					// scroll past the task item so the selected tab is visible
					XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							// With one task item and one header view, this selects position 2,
							// which is the tab bar. The call is posted so that it runs after the
							// current pass over the newly added items.
							setSelection(mTaskAdapter.getCount() + getListView().getHeaderViewsCount());
						}
					});
				}
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Task_Fill results can come from other screens. They are applied only when the request's
		// "id" matches this screen's task.
		if(event.isEventCode(TaskURL.Task_Fill)){
			if(event.isSuccess()){
				HashMap<String, String> param = event.findParam(HashMap.class);
				String id = param.get("id");
				if(mId.equals(id)){
					Task t = event.findReturnParam(Task.class);
					if(t != null){
						updateItem(t);
					}
				}
			}
		}else if(event.isEventCode("/hold/task/delsummacomm")){
			if(event.isSuccess()){
				// The deleted comment may be the one playing, so playback is stopped.
				mPlayVoicePlugin.stopPlay();
			}
		}
	}
	
	/**
	 * Replaces the single task item and both user lists, then sets the visibility of the operator
	 * bar, the tab bar and the report title, and the tab counts.
	 */
	public void updateItem(Task t){
		mTaskAdapter.clear();
		mTaskAdapter.addItemWithoutAnim(t);
		mTaskWillUserAdapter.replaceAll(t.will);
		mTaskNoViewUserAdapter.replaceAll(t.no_view);
		if(t.type == 1){
			mViewAssignMe.setVisibility(View.VISIBLE);
			mTaskOperatorPlugin.updateUI(t, mViewAssignMe);
		}else{
			mViewAssignMe.setVisibility(View.GONE);
		}
		
		// For a type-1 task with one person, the tab bar is hidden and the report title is shown
		// only if the task has a report. In every other case the tab bar is shown and the title is
		// hidden.
		if(t.type == 1 && t.person_num == 1){
			mTabAdapter.setIsShow(false);
			mTaskReportTitleAdapter.setIsShow(t.hasReport());
		}else{
			mTabAdapter.setIsShow(true);
			mTaskReportTitleAdapter.setIsShow(false);
		}
		
		// Each tab label is its string followed by a count, for example the finish label, a space,
		// then 3 when finish_num is 3.
		mTabAdapter.setTextById(TabIdFinish, getString(R.string.task_finish) + " " + t.finish_num);
		mTabAdapter.setTextById(TabIdWill, getString(R.string.task_will) + " " + t.will_num);
		mTabAdapter.setTextById(TabIdNoView, getString(R.string.task_no_view) + " " + t.no_view_num);
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, and the tags they carry are set per row in the
		// adapters' getView.
		if(v.getId() == R.id.tvRemind){
			final BaseUser item = (BaseUser) v.getTag();
			showYesNoDialog(R.string.yes, R.string.no, R.string.task_dialog_remind_msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						// The reminder is sent only after the user confirms, with the task id and
						// the target user's id.
						pushEvent("/hold/task/notice", new HttpMapValueBuilder().put("task_id", mId)
																			.put("uid", item.getId()).build());
					}
				}
			});
		}else if(v.getId() == R.id.tvCommunicate){
			final BaseUser item = (BaseUser) v.getTag();
			ActivityType.launchChatActivity(this, 1, item.getId(),item.getName());
		}else if(v.getId() == R.id.tvEdit){
			final Object obj = v.getTag();
			if(obj != null && obj instanceof TaskReport){
				TaskReport tr = (TaskReport) obj;
				// The report is edited against the task held in the card section.
				TaskUtils.launchTaskReportFillActivity(this, (Task) mTaskAdapter.getItem(0), tr);
			}
		}else if(v.getId() == R.id.tvNavigation){
			// Opens a map screen at the report's lat, lng and location text.
			TaskReport tr = (TaskReport) v.getTag();
			SystemUtils.launchActivity(this, 
					SimpleFunLocationActivity.class,
					WUtils.buildDetailBundle(new SimpleFunLocationActivity.SimpleLocationShow()
											.setTitleName(getString(R.string.task_report) + getString(R.string.location))
											.setPopupName(getString(R.string.task_report_fill))
											.setMarkerName(getString(R.string.task_report_fill))
											.setLat(tr.lat).setLng(tr.lng).setLocation(tr.location)));
		}
	}

	/**
	 * Loads one task. It reads the id from parameter 0 and an optional Boolean is_view, which is
	 * passed to WUtils.booleanToHttpValue with true as the second argument.
	 */
	static class GetRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			Boolean is_view = event.findParam(Boolean.class);
			RequestParams params = new RequestParams();
			params.add("id", id);
			params.add("is_view", WUtils.booleanToHttpValue(is_view, true));
			params.add("view_sub_lead", "1");
			JSONObject jo = doPost(event,TaskURL.Task_Detail, params);
			// The requested id is written into the response before parsing, so the built Task
			// carries the id that was asked for.
			jo.put("id", id);
			event.addReturnParam(JsonParseUtils.buildObject(Task.class, jo));
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Adds the loaded task's type to the report-list request. The null check covers the case where
	 * no task is held yet, and the parameter is then left out.
	 */
	private class ReportListHttpParamPlugin implements HttpParamActivityPlugin{

		@Override
		public void onAddHttpParam(HashMap<String, String> values) {
			Task t = (Task) mTaskAdapter.getItem(0);
			if(t != null){
				values.put("type", String.valueOf(t.type));
			}
		}
		
	}
	
	private class TaskReportAdapter extends SetBaseAdapter<TaskReport>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Click listeners are attached once per inflated row, while the tags are reset on
			// every bind so that onClick sees the report now shown in that row.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_report_adapter);
				final SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				holder.findView(R.id.tvNavigation).setOnClickListener(TaskDetailActivity.this);
				TextView tv = (TextView) holder.findView(R.id.tvEdit);
				tv.setText(R.string.task_edit_report);
				tv.setOnClickListener(TaskDetailActivity.this);
				holder.hide(R.id.tvDelete);
			}
			
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			TaskReport t = (TaskReport) getItem(position);
			
			ImageView ivAvatar = (ImageView) holder.findView(R.id.ivAvatar);
			XApplication.setBitmap(ivAvatar, t.avatar, R.drawable.avatar_user);
			ivAvatar.setTag(t);
			
			holder.setText(R.id.tvName, t.uname);
			holder.setText(R.id.tvTime, DateFormatUtils.format(t.time, DateFormatUtils.getBarsYMdHm()));
			holder.hide(R.id.ivMark);
			
			holder.setTextEmptyGone(R.id.tvContent, t.summarize);
			WUtils.updateHttpVoiceUI(mPlayVoicePlugin, holder.findView(R.id.viewVoice), t.voice);
			WUtils.updateListPhoto((LinearListView)holder.findView(R.id.lvPhotos), t.pics);
			TaskUtils.updateParticipant(holder.findView(R.id.viewRen), t.join_user_arr, true);
			
			View view = holder.findView(R.id.tvNavigation);
			WUtils.setTextEmptyGone((TextView)holder.findView(R.id.tvLocation), t.location
							, holder.findView(R.id.viewLocation));
			view.setTag(t);
			
			view = holder.findView(R.id.tvEdit);
			// Only reports written by the local user show the edit button.
			if(IMKernel.isLocalUser(t.uid)){
				view.setVisibility(View.VISIBLE);
				view.setTag(t);
			}else{
				view.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	private class TaskUserAdapter extends SetBaseAdapter<BaseUser>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Remind and Communicate are wired once per inflated row, and each bind tags both with
			// the row's user.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_will_user_adapter);
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				holder.findView(R.id.tvRemind).setOnClickListener(TaskDetailActivity.this);
				holder.findView(R.id.tvCommunicate).setOnClickListener(TaskDetailActivity.this);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			BaseUser item = (BaseUser) getItem(position);
			
			holder.setImage(R.id.ivAvatar, item.avatar, R.drawable.avatar_user);
			holder.setText(R.id.tvName, item.getName());
			holder.findView(R.id.tvRemind).setTag(item);
			holder.findView(R.id.tvCommunicate).setTag(item);
			return convertView;
		}
	}
	
	private class TaskReportTitleAdapter extends HideableAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The title row is built in code on first use and has fixed content, so a recycled
			// view is returned as it is.
			if(convertView == null){
				LinearLayout ll = new LinearLayout(parent.getContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				
				TextView tv = new TextView(parent.getContext());
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setPadding(WUtils.dipToPixel(14), WUtils.dipToPixel(8), 0, WUtils.dipToPixel(8));
				tv.setCompoundDrawablesWithIntrinsicBounds(new HollowCircleDrawable(0xff898989), null, null, null);
				tv.setCompoundDrawablePadding(WUtils.dipToPixel(3));
				// The title is the function name followed by the report string.
				tv.setText(FunUtils.getFunName(TaskDetailActivity.this) + getString(R.string.task_report));
				ll.addView(tv);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = lp.rightMargin = WUtils.dipToPixel(14);
				ll.addView(SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line), lp);
				convertView = ll;
			}
			return convertView;
		}
		
	}
}
