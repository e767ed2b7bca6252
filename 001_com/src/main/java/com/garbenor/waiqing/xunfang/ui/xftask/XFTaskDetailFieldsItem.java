/*
 * Embeds a task's detail and progress as one field inside a FillActivity form. The constructor
 * chains two sections into a SectionAdapter: the detail row and a foldable progress section.
 * onBuildFillItem adds the field and registers a plugin that requests the task detail once
 * attached. On success the plugin passes the parsed detail to both adapters, prefills the form's
 * photo, content and remark fields from any existing report, and redraws this field. A click
 * arriving from the fold wrapper also redraws the field and then scrolls to the bottom.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ScrollViewEx;
import com.garbenor.waiqing.xunfang.ui.xftask.XUTaskDetailActivity.XFTaskDetail;

import java.util.HashMap;

import org.json.JSONObject;

public class XFTaskDetailFieldsItem extends FieldsItem implements View.OnClickListener{
	
	private FillActivity fillActivity;
	SectionAdapter adapter;
	XFTaskDetailAdapter detailadapter;
	XFTaskProgressAdapter progressadapter;
	ScrollViewEx mScrollView;
	public XFTaskDetailFieldsItem(FillActivity activity,ScrollViewEx listview) {
		// "taskdetail" is the key that updateItem uses below to redraw this field.
		super("taskdetail");
		fillActivity = activity;
		adapter = new SectionAdapter();
		detailadapter = new XFTaskDetailAdapter(activity);
		adapter.addSection(detailadapter);
		progressadapter = new XFTaskProgressAdapter();
		// The progress section is wrapped in CanFoldAdapter with this object as its listener, so
		// its clicks arrive in onClick below.
		CanFoldAdapter foldadapter = new CanFoldAdapter(progressadapter, null);
		foldadapter.setListener(this);
		adapter.addSection(foldadapter);
		mScrollView = listview;
	}
	

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		AutoFillTaskDetailPlugin plugin = new AutoFillTaskDetailPlugin();
		adapter.addItem(buildFillInfoItem(activity.getItemUIType()));
		activity.registerPlugin(plugin);
	}
	
	@Override
	protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType type) {
		return super.onBuildInfoItem(type).viewProvider(new DeailViewViewProvider());
	}

	@Override
	public void onClick(View v) {
		// Redraws the field so the section adapter is laid out again with its new content.
		fillActivity.updateItem("taskdetail", new DataContext(""));
		// The 100 ms delay gives the redraw time to lay out before the scroll view jumps to its
		// bottom.
		mScrollView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_DOWN);
			}
		}, 100);
	}
	
	/**
	 * Renders every section row as a child of one vertical LinearLayout, because the whole field
	 * is a single item in the form list.
	 */
	private class DeailViewViewProvider implements InfoItemAdapter.FillItemViewProvider{

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			
			if(convertView == null){
				LinearLayout p = new LinearLayout(parent.getContext());
				p.setOrientation(LinearLayout.VERTICAL);
				convertView = p;
			}
			int i = 0;
			for(i = 0;i < XFTaskDetailFieldsItem.this.adapter.getCount();i ++){
				// Children are found by id R.id.custom + i, so row 2 uses custom + 2. An existing
				// child is passed back as convertView for reuse; a new one gets that id and is
				// appended at full width and wrap height.
				View view = convertView.findViewById(R.id.custom + i);
				View newView = XFTaskDetailFieldsItem.this.adapter.getView(i, view, parent);
				if(view == null){
					newView.setId(R.id.custom + i);
					((LinearLayout)convertView).addView(newView, 
							new LinearLayout.LayoutParams(-1, -2));
				}
			}
			// Children past the current row count are hidden, not removed. With 3 children and 2
			// rows, the child with id custom + 2 is set to GONE.
			for(;i < ((ViewGroup)convertView).getChildCount();i ++){
				View view = convertView.findViewById(R.id.custom + i);
				if(view != null){
					view.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality is by class, so any two providers of this type compare equal.
			return WUtils.equalsCheckClass(this, o);
		}
	}
	
	
	private class AutoFillTaskDetailPlugin extends ActivityPlugin<FillActivity> 
		implements BaseActivity.OnActivityEventEndPlugin{

		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			AndroidEventManager.getInstance().registerEventRunner(XFTaskUrl.TaskDetail, 
					new SimpleRunner(XFTaskUrl.TaskDetail));
			HashMap<String, String> params = new HashMap<String, String>();
			// The task id comes from the "task_id" extra of the activity's launching intent.
			params.put("id", activity.getIntent().getStringExtra("task_id"));
			activity.pushEvent(XFTaskUrl.TaskDetail, params);
		}

		@Override
		public void onActivityEventEnd(Event event) {
			if(event.isEventCode(XFTaskUrl.TaskDetail) && event.isSuccess()){
				JSONObject jsonObject = event.findReturnParam(JSONObject.class);
	    		XFTaskDetail detail = new XFTaskDetail(jsonObject);
	    		
	    		progressadapter.setDetail(detail);
	    		detailadapter.setDetail(detail);
				
	    		// Form fields are prefilled only when the task already has a report.
	    		if(detail.reportinfo != null){
					if(detail.reportinfo.pic.size() > 0){
						((FillActivity)mActivity).setDataContextUpdateUI("pics",
								PhotoFieldsItem.buildFindResult(detail.reportinfo.pic));
					}
					DataContext dc = null;
					if(TextUtils.isEmpty(detail.reportinfo.content) == false)
						dc = new DataContext(detail.reportinfo.content, detail.reportinfo.content);
					if(detail.reportinfo.voice != null){
						// A report with voice but no text still needs a DataContext to carry the
						// voice object, so an empty one is created here.
						if(dc == null)
							dc = new DataContext("");
						dc.object = new EditAndVoiceFieldsItemWithAutoLocation.VoiceInfoWithLocation(
								detail.reportinfo.voice.url,
								detail.reportinfo.voice.time);
					}
					if(dc != null)
						((FillActivity)mActivity).setDataContextUpdateUI("content",dc);

					// A non-empty remark is shown through a DataContext whose key is a localized
					// string resource rather than a fixed name.
					if(TextUtils.isEmpty(detail.reportinfo.remark) == false){
						dc = new DataContext("");
						dc.showString = detail.reportinfo.remark;
						((FillActivity)mActivity).setDataContextUpdateUI(WUtils.getString(R.string.xunfang_task_nopass),dc);
					}					
				}
				((FillActivity)mActivity).updateItem("taskdetail", new DataContext(""));
			}
		}
		
	}
}
