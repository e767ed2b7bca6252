/*
 * Lets a user choose which management report items are enabled. During onCreate, each
 * ManageReportSetPlugin registers its items as one key group, and the first sort plugin, if any,
 * may reorder the groups before they fill the list. A pull-down fetches the server state, and the
 * submit button posts every listed key with its checked value. At least one item must stay
 * checked.
 */
package com.garbenor.waiqing.ui.managereport;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.json.JSONObject;

public class ManageReportSetActivity extends PullToRefreshActivity {
	
	/**
	 * The two-way map lets submit find an item's key from the item itself. Keys and items are each
	 * unique in it.
	 */
	private DualHashBidiMap<String, SetItem> mMapKeyToItem = new DualHashBidiMap<String, SetItem>();
	private List<List<String>> mKeyGroups = new ArrayList<List<String>>();
	/**
	 * Holds the key group of the plugin now adding items. registerSetItem appends to it, so it may
	 * only be called during onAddSetItem in onCreate; before that the field is null.
	 */
	private List<String> mCurKeys;
	
	private ItemAdapter mItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsHideViewFirstLoad(true);
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.submit);
		
		mEventManager.registerEventRunner(URLUtils.ManageReportSetList, new GetRunner());
		mEventManager.registerEventRunner(URLUtils.ManageReportSet, new SetRunner());
		getRefreshView().setBackgroundColor(getResources().getColor(R.color.web_bg_color));

		Collection<ManageReportSetPlugin> ps = XApplication.getManagers(ManageReportSetPlugin.class);
		for (ManageReportSetPlugin p : ps) {
			mCurKeys = new ArrayList<String>();
			p.onAddSetItem(this);
			mKeyGroups.add(mCurKeys);
		}
		
		Collection<ManageReportSetSortPlugin> ps2 = XApplication.getManagers(ManageReportSetSortPlugin.class);
		// Only the first sort plugin is applied; the loop breaks after one call.
		if (!WUtils.isCollectionEmpty(ps2)) {
			for (ManageReportSetSortPlugin p : ps2) {
				p.onSortManageReportSet(mKeyGroups);
				break;
			}
		}
		
		List<SetItem> sis = new ArrayList<SetItem>();
		for (List<String> keys : mKeyGroups) {
			for (String key : keys) {
				sis.add(mMapKeyToItem.get(key));
			}
		}
		// mItemAdapter is assigned in onCreateAdapter, which must have run by this point.
		mItemAdapter.addAll(sis);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.manage_report_setup;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		SimpleTextViewAdapter tva = new SimpleTextViewAdapter(this)
		.setText(getString(R.string.manage_report_setup_tip))
		.setTextSize(14)
		.setColorResId(R.color.gray)
		.setPadding(6, 11, 6, 11);
		sa.addSection(tva);
		sa.addSection(mItemAdapter = new ItemAdapter());
		return sa;
	}

	public void registerSetItem(String key, int icon, String name) {
		registerSetItem(key, new SetItem(icon, name));
	}
	
	protected void registerSetItem(String key, SetItem si) {
		mCurKeys.add(key);
		mMapKeyToItem.put(key, si);
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(URLUtils.ManageReportSetList);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// The body has the form {"set": {key: value}} over the items now in the adapter.
		// WUtils.safePutJsonObjectToMap turns it into the parameter map that SetRunner posts.
		JSONObject jo = new JSONObject();
		JSONObject joSet = new JSONObject();
		try {
			jo.put("set", joSet);
			for (SetItem si : mItemAdapter.getAllItem()) {
				String key = mMapKeyToItem.getKey(si);
				joSet.put(key, WUtils.booleanToHttpValue(si.check));
			}
			
			HashMap<String, String> values = new HashMap<String, String>();
			pushEventSuccessFinish(URLUtils.ManageReportSet, R.string.set_success, 
					WUtils.safePutJsonObjectToMap(values, jo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.isSuccess()) {
			// GetRunner returns one of two shapes: a list of SetInfo when the reply has "list",
			// otherwise the "set" object.
			List<SetInfo> sis = event.findReturnParam(List.class);
			if (sis == null) {
				JSONObject jo = event.findReturnParam(JSONObject.class);
				// Checked state is updated only for keys already registered, and unknown keys are
				// ignored. Items whose key is missing are removed from the adapter but stay in the
				// map. For example, with a, b and c registered, {a:true, c:false} checks a,
				// unchecks c and removes b.
				Iterator<String> it = jo.keys();
				while (it.hasNext()) {
					String key = it.next();
					SetItem si = mMapKeyToItem.get(key);
					if (si != null) {
						si.check = WUtils.safeGetBoolean(jo, key);
					}
				}
				List<SetItem> deletes = new ArrayList<SetItem>();
				for(Map.Entry<String, SetItem> e : mMapKeyToItem.entrySet()){// 去除服务器没返回的项
					if(!jo.has(e.getKey())){
						deletes.add(e.getValue());
					}
				}
				if(deletes.size()>0)
					mItemAdapter.removeAllItem(deletes);
				mItemAdapter.notifyDataSetChanged();
			} else {
				// The adapter is replaced by only the items the server lists, in its order, and
				// unknown types are skipped.
				List<SetItem> needs = new ArrayList<SetItem>();
				for (SetInfo si : sis) {
					SetItem item = mMapKeyToItem.get(si.type);
					if (item != null) {
						needs.add(item);
						item.check = si.val;
					}
				}
				mItemAdapter.replaceAll(needs);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if (item instanceof SetItem) {
			int checkCount = 0;
			for (SetItem si : mItemAdapter.getAllItem()) {
				if (si.check) {
					checkCount++;
				}
			}
			SetItem si = (SetItem) item;
			// Unchecking is refused when this item is the only one checked (checkCount 1), so the
			// list never ends with nothing checked.
			if (si.check && checkCount == 1) {
				mToastManager.show(R.string.manage_report_setup_toast);
			} else {
				si.check = !si.check;
				mItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * One entry of the server's "list" array, parsed by JsonParseUtils.parseArrays.
	 */
	private static class SetInfo {
		String type;
		boolean val;
	}
	
	private static class GetRunner extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, URLUtils.ManageReportSetList, null);
			// Without "list", the reply must contain a "set" object; otherwise getJSONObject
			// throws and the event does not reach setSuccess.
			if (jo.has("list")) {
				event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", SetInfo.class));
			} else {
				event.addReturnParam(jo.getJSONObject("set"));
			}
			event.setSuccess(true);
		}
	}
	
	private static class SetRunner extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			doPost(event, URLUtils.ManageReportSet, 
					new RequestParams(event.findParam(HashMap.class)));
			event.setSuccess(true);
		}
	}
	
	private static class SetItem {
		boolean check;
		int icon;
		String name;
		
		public SetItem(int icon, String name) {
			this.icon = icon;
			this.name = name;
		}
	}
	
	private static class ItemAdapter extends SetBaseAdapter<SetItem> {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and every field is set again below so no earlier
			// item's state remains.
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.manage_report_setup_adapter);
			}
			
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			TextView tv = (TextView) convertView.findViewById(R.id.tvName);
			View viewCheck = convertView.findViewById(R.id.ivCheck);
			
			SetItem item = (SetItem) getItem(position);
			ivIcon.setImageResource(item.icon);
			tv.setText(item.name);
			viewCheck.setSelected(item.check);
			
			return convertView;
		}
		
	}
	
}
