/*
 * Loads a task's detail and picks the screen that shows it. onCreate registers a runner for the
 * detail request, shows a progress dialog and sends the intent's task_id. onEventRunEnd dismisses
 * the dialog and parses the result. For a report with status 3 whose handler is the current user,
 * it opens the report form and finishes. Otherwise it embeds XFTaskCheckActivity or
 * XUTaskDetailActivity as a child view, with the parsed detail in the "data" extra.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.ui.task.TaskReportFillActivity;
import com.garbenor.waiqing.xunfang.ui.xftask.XUTaskDetailActivity.XFTaskDetail;

import java.util.HashMap;

import org.json.JSONObject;

public class XFTaskDetailTabActivity extends XActivityGroup{
	
	private ViewGroup mViewContent;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mViewContent = (ViewGroup) findViewById(R.id.viewContent);
		
		// The runner is registered before the event is pushed, so the request has a handler when
		// it runs.
		AndroidEventManager.getInstance().registerEventRunner(XFTaskUrl.TaskDetail,
				new SimpleRunner(XFTaskUrl.TaskDetail));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", getIntent().getStringExtra("task_id"));
		showXProgressDialog();
		// The result comes back through onEventRunEnd below.
		AndroidEventManager.getInstance().pushEventEx(XFTaskUrl.TaskDetail, this, params);
	}

	@Override
	protected final void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = true;
		baseAttribute.mActivityLayoutId = R.layout.activity_perspectivetab;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(XFTaskUrl.TaskDetail)){
			// The default title is set first; the check branches may replace it.
			mTextViewTitle.setText(R.string.xunfang_task_detail);
			dismissXProgressDialog();
			if(event.isSuccess()){
				JSONObject jsonObject = event.findReturnParam(JSONObject.class);
	    		XFTaskDetail detail = new XFTaskDetail(jsonObject);
	    		
	    		Class<?> mTabClass;
	    		
	    		//上报状态为3且当前用户是处理人,跳入填写
				if(detail.reportinfo != null && detail.reportinfo.status == 3
						&& detail.deal_user != null 
						&& detail.deal_user.getId().equals(IMKernel.getLocalUser())){
					// The report form opens with the "detail" flag, and this activity finishes, so
					// no child screen is embedded.
					Bundle bundle = new Bundle();
					bundle.putString("task_id", detail.getId());
					bundle.putBoolean("detail", true);
				    SystemUtils.launchActivity(this, TaskReportFillActivity.class, bundle);
					finish();
				}else{
					//有上报内容，且不是创建人
					if(detail.reportinfo != null && detail.create_user != null 
							&& detail.create_user.getId().equals(IMKernel.getLocalUser()) == false){
						// With a report and a creator, the check screen is used whether or not the
						// user is the creator. The third branch covers a report with no creator,
						// where the user is the handler and the status is 2. Every other case uses
						// XUTaskDetailActivity.
						mTabClass = XFTaskCheckActivity.class;
						if(XFTaskCheckActivity.isTaskCheck(detail)){
							mTextViewTitle.setText(R.string.xunfang_task_check);
						}
					}else if(detail.reportinfo != null && detail.create_user != null 
							&& detail.create_user.getId().equals(IMKernel.getLocalUser())){
						//有上报内容，且是创建人
						mTabClass = XFTaskCheckActivity.class;
						if(XFTaskCheckActivity.isTaskCheck(detail))
							mTextViewTitle.setText(R.string.xunfang_task_check);
					}else if(detail.reportinfo != null && detail.deal_user != null
							 && detail.deal_user.getId().equals(IMKernel.getLocalUser()) 
							 && detail.status == 2){
						mTabClass = XFTaskCheckActivity.class;
						if(XFTaskCheckActivity.isTaskCheck(detail))
							mTextViewTitle.setText(R.string.xunfang_task_check);
					}else{
						mTabClass = XUTaskDetailActivity.class;
					}
					// The launching intent is reused, so its extras, including task_id, reach the
					// child screen along with the parsed detail.
					Intent i = getIntent();
					i.setClass(this, mTabClass);
					i.putExtra("data", detail);
					setChildTab(i);
				}
			}else{
				handleEventFail(event);
			}
		}
	}
	
	protected void setChildTab(Intent intent){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT,
    			RelativeLayout.LayoutParams.MATCH_PARENT);
		// The child fills the area above the view hlv. It is inserted at index 0, so later
		// siblings draw over it, and intent.toString() serves as its id.
		params.addRule(RelativeLayout.ABOVE, R.id.hlv);
		mViewContent.addView(this.startChildActivity(intent.toString(), intent), 
				0,
				params);
	}
}
