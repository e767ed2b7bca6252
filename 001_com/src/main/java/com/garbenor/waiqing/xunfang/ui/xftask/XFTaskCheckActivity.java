/*
 * Shows a task's report and lets the checker approve or reject it. onCreate registers runners for
 * the detail and check endpoints, wires the two buttons and calls setData with the XFTaskDetail
 * passed as "data". setData writes into the section adapters made in onCreateAdapter, so those
 * must exist before it runs. A pull-down refresh re-requests the detail by "task_id", and
 * onRefreshEventEnd feeds a successful JSON reply back through setData. Either button sends the
 * remark and a status to the check endpoint through pushEventSuccessFinish.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class XFTaskCheckActivity extends PullToRefreshActivity implements View.OnClickListener{

	XUTaskDetailActivity.XFTaskDetail detail;
	EditText etreasion;
	
	XFTaskDetailAdapter detailadapter,resultdetailadapter;
	XFTaskProgressAdapter progressadapter;
	DeviderTipAdapter resultTipadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base setup sees it; the first data comes from the
		// intent extra instead.
		mPullToRefreshPlugin.setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/mission/index/detail", new SimpleRunner("/mission/index/detail"));
		
		registerPlugin(new SimplePlayVoiceActivityPlugin());
		
		etreasion = (EditText) findViewById(R.id.etreasion);
        registerEditTextForClickOutSideHideIMM(etreasion);
        registerEditTextForClickOutSideHideIMM(findViewById(R.id.lvcheckno));
        registerEditTextForClickOutSideHideIMM(findViewById(R.id.lvcheckok));
        mEventManager.registerEventRunner("/mission/report/check", new SimpleRunner("/mission/report/check"));
        
        findViewById(R.id.lvcheckno).setOnClickListener(this);
        findViewById(R.id.lvcheckok).setOnClickListener(this);
        
        setData((XUTaskDetailActivity.XFTaskDetail) getIntent().getSerializableExtra("data"));
    }
	
	 @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mActivityLayoutId = R.layout.task_activity_check;
    }
	
	/**
	 * Approving sends status "2" and rejecting sends "3", along with the report's id and the typed
	 * remark. detail.reportinfo must be non-null; setData only reveals the check buttons when it
	 * is.
	 */
	protected HashMap<String, String> buildParams(boolean isapproval){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", detail.reportinfo.getId());
		params.put("remark", etreasion.getText().toString());
		params.put("status", isapproval ? "2" : "3");
		return params;
	}

	@Override
	public void onClick(View v) {
		// lvcheckno rejects and lvcheckok approves; both show the same success string.
		if(v.getId() == R.id.lvcheckno){
			pushEventSuccessFinish("/mission/report/check",
					R.string.xunfang_task_checksuccess, buildParams(false));
		}else if(v.getId() == R.id.lvcheckok){
			pushEventSuccessFinish("/mission/report/check",
					R.string.xunfang_task_checksuccess,buildParams(true));
		}
	}

	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		
		HashMap<String, String> params = new HashMap<String, String>();
        // The refresh uses the task_id from the intent, not the id inside the current detail.
        params.put("id", getIntent().getStringExtra("task_id"));
        pushEventRefresh("/mission/index/detail",params);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Section order is: result header, result detail with setShowdetail(false), task header,
		// task detail, then the foldable progress list.
		SectionAdapter adapter = new SectionAdapter();
		
		resultTipadapter = new DeviderTipAdapter(getString(R.string.xunfang_task_reportresult));
		adapter.addSection(resultTipadapter);
		
		resultdetailadapter = new XFTaskDetailAdapter(this);
		resultdetailadapter.setShowdetail(false);
		adapter.addSection(resultdetailadapter);
		
		adapter.addSection(new DeviderTipAdapter(getString(R.string.xunfang_task_detail)));
		
		detailadapter = new XFTaskDetailAdapter(this);
		adapter.addSection(detailadapter);
		progressadapter = new XFTaskProgressAdapter();
		CanFoldAdapter foldadapter = new CanFoldAdapter(progressadapter, getListView());
		adapter.addSection(foldadapter);
		return adapter;
	}
	
	protected void setData(XUTaskDetailActivity.XFTaskDetail data){
		detail = data;
		// The report sections are filled only when a report exists. The header reads "my report
		// result" for the local reporter; otherwise it shows the reporter's name joined with the
		// result label.
		if(detail.reportinfo != null){
			if(detail.reportinfo.report_user.id.equals(IMKernel.getLocalUser())){
				resultTipadapter.setTipStr(WUtils.getString(R.string.xunfang_task_myreportresult));
			}else{
				resultTipadapter.setTipStr(detail.reportinfo.report_user.name + WUtils.getString(R.string.de)
						+ WUtils.getString(R.string.xunfang_task_reportresult));
			}
			resultdetailadapter.setDetail(detail);
			// The check bar is only ever made visible here, never hidden again.
			if(isTaskCheck(data)){
				findViewById(R.id.llcheck).setVisibility(View.VISIBLE);
			}
		}
		detailadapter.setDetail(detail);
		progressadapter.setDetail(detail);
	}
	
	/**
	 * True only for a report with status 1 whose checker is the local user.
	 */
	public static boolean isTaskCheck(XUTaskDetailActivity.XFTaskDetail detail){
		return detail.reportinfo.status == 1 && detail.reportinfo.check_user.id.equals(IMKernel.getLocalUser());
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isEventCode("/mission/index/detail")){
                // A failed reply leaves the current data on screen.
                if(event.isSuccess()){
                    JSONObject json = event.findReturnParam(JSONObject.class);
                    setData(new XUTaskDetailActivity.XFTaskDetail(json));
                }
       } 
	}
	
	/**
	 * A section header row holding a single text. setTipStr calls notifyDataSetChanged so the list
	 * redraws with the new text.
	 */
	private class DeviderTipAdapter extends HideableAdapter{
		
		String tip;
		
		public DeviderTipAdapter(String tip){
			this.tip = tip;
		}
		
		public void setTipStr(String str){
			tip = str;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_fields_text_seperator);
				// The top padding is applied only on inflation; recycled rows keep it.
				convertView.setPadding(0, WUtils.dipToPixel(7), 0, 0);
			}
			((TextView)convertView.findViewById(R.id.tvName)).setText(tip);
			return convertView;
		}
	}

}
