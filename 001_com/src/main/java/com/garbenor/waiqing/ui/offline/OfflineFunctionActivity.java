/*
 * Lists the functions that have offline data and opens the chosen function's screen. Each row
 * shows the function name with an offline suffix, plus a badge counting that function's pending
 * upload data. The adapter is filled right after super.onCreate, so it relies on onCreateAdapter
 * having created mFunctionAdapter by then. The two offline-upload notifications only redraw the
 * rows, which makes each row read its count again; the set of functions is not rebuilt.
 */
package com.garbenor.waiqing.ui.offline;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing_core.R;

import java.util.Collection;

public class OfflineFunctionActivity extends PullToRefreshTabButtonActivity{

	private FunctionAdapter mFunctionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, where the base activity's own setup runs.
		setUseDefaultAnimation(false);
		super.onCreate(savedInstanceState);
		
		disableRefresh();
		// Each id is resolved to a FunctionInfo. Ids with no known function are skipped, as are
		// ids for which filterFunction returns true.
		Collection<String> funIds = OfflineManager.getInstance().getOfflineFunIds();
		for(String id : funIds){
			FunctionInfo fi = WQApplication.getFunctionInfo(id);
			if(fi != null && !WQApplication.filterFunction(fi.getId())){
				mFunctionAdapter.addItem(fi);
			}
		}
		
		addAndManageEventListener(WQEventCode.Notify_OfflineUploadDataRemoved);
		addAndManageEventListener(WQEventCode.Notify_OfflineUploadDataUpdated);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.offline_function;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mFunctionAdapter = new FunctionAdapter();
		return mFunctionAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof FunctionInfo){
			FunctionInfo fi = (FunctionInfo)item;
			
			FunUtils.launchFunctionActivity(this, fi, true);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == WQEventCode.Notify_OfflineUploadDataRemoved
				|| code == WQEventCode.Notify_OfflineUploadDataUpdated){
			// The list of functions stays the same; redrawing makes getView read each function's
			// current upload count again.
			mFunctionAdapter.notifyDataSetChanged();
		}
	}

	private static class FunctionAdapter extends SetBaseAdapter<FunctionInfo>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view to reuse.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.offline_adapter_function);
			}
			ImageView iv = (ImageView)convertView.findViewById(R.id.ivIcon);
			TextView tv = (TextView)convertView.findViewById(R.id.tvName);
			TextView number = (TextView)convertView.findViewById(R.id.tvNumber);
			
			FunctionInfo fi = (FunctionInfo)getItem(position);
			iv.setImageResource(fi.getIcon());
			tv.setText(FunUtils.getFunName(fi.getId(), null) 
					+ parent.getContext().getString(R.string.offline_with_brackets));
			// The count is read on every draw rather than cached. Zero or below hides the badge,
			// while 3, for example, shows "3".
			int count = OfflineManager.getInstance().readUploadDataCount(fi.getId());
			if(count <= 0){
				number.setVisibility(View.GONE);
			}else{
				number.setVisibility(View.VISIBLE);
				number.setText(String.valueOf(count));
			}
			return convertView;
		}
		
	}
	
}
