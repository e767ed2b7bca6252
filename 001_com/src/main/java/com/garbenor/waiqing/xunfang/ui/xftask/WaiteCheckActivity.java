/*
 * A pull-to-refresh list of tasks waiting for check. It shares XFTask, WaiteTaskAdapter and the
 * list runner with WaiteHandleActivity and differs only in its event code and its type parameter.
 * It registers its own event code "/mission/index/unlistcheck", which is backed by a runner for
 * the same "/mission/index/unlist" path, so its results stay apart from the handle list. Refresh
 * and load-more both push that code with type "2". A finished report check triggers startRefresh.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.task.R;

import java.util.HashMap;

public class WaiteCheckActivity extends SimplePullToRefreshActivity<WaiteHandleActivity.XFTask>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A distinct event code is used so that this list and the handle list, which fetch the
		// same path, receive only their own results.
		mEventManager.registerEventRunner("/mission/index/unlistcheck", 
				new SimpleGetListRunner("/mission/index/unlist",WaiteHandleActivity.XFTask.class));
		setNoResultTextId(R.string.tutorial_no_result);
		
		addAndManageEventListener("/mission/report/check");
		// After a report check finishes, the list reloads so checked tasks drop out.
		registerActivityEventHandler("/mission/report/check", new BaseActivity.ActivityEventHandler() {
			
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				startRefresh();
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.pulltorefresh;
    	ba.mHasTitle = false;
	}
	
	@Override
	protected SetBaseAdapter<WaiteHandleActivity.XFTask> onCreateSetAdapter() {
		WaiteHandleActivity.WaiteTaskAdapter adapter = new WaiteHandleActivity.WaiteTaskAdapter();
		return adapter;
	}

	public HashMap<String,String> buildEventParam(){
		HashMap<String, String> p = new HashMap<String, String>();
		// "2" selects this list on the shared path; the handle list sends "1".
		p.put("type", "2");
		return p;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, Object object, View view) {
		super.onItemClick(adapterView, object, view);
		if(object instanceof WaiteHandleActivity.XFTask){
			WaiteHandleActivity.XFTask task = (WaiteHandleActivity.XFTask) object;
			Bundle bundle = new Bundle();
			// Unlike the handle list, every item here opens the detail tabs whatever its
			// check_status.
			bundle.putString("task_id", task.getId());
			SystemUtils.launchActivity(this, XFTaskDetailTabActivity.class, bundle);
		}
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		pushEventRefresh("/mission/index/unlistcheck", buildEventParam());
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		super.onStartLoadMore(adapter);
		pushEventLoad("/mission/index/unlistcheck", buildEventParam());
	}
}
