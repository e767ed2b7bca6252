/*
 * Pull-to-refresh screen listing people grouped by track status, loaded from
 * "/loc/Locus/LocationAnalyse". onCreate wires a circle summary adapter and a collapsible group
 * adapter into a SimpleStatisticDataActivityPlugin. It also registers the HTTP runner that parses
 * groups from "items" and circle entries from "list". Tapping a person in the normal or
 * incomplete-track group opens LocusActivity for the selected day. Tapping the phone icon opens a
 * contact dialog for that person.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.SimpleLineDataGroupItemAdapterWrapper;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

public class UserTrackAnalysisActivity extends PullToRefreshActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The statistic plugin is registered before super.onCreate, and the event runner and
		// refresh plugin after it; keep this order when changing the setup.
		CircleItemAdapter circleItemAdapter = new CircleItemAdapter();
		SimpleDataGroupAdapter<TrackItem, TrackGroup> groupAdapter = new SimpleDataGroupAdapter<TrackItem, UserTrackAnalysisActivity.TrackGroup>();
		TrackItemAdapter itemAdapter = new TrackItemAdapter();
		// Groups show their item count and can collapse; each child row is drawn by
		// TrackItemAdapter inside a line wrapper.
		groupAdapter.setUseNum(true)
			.setItemAdaper(itemAdapter)
			.setIsCollapseGroup(true)
			.setChildAdapter(new SimpleLineDataGroupItemAdapterWrapper(itemAdapter));
		registerPlugin(new SimpleStatisticDataActivityPlugin<>(circleItemAdapter, groupAdapter)
			.setLoadEventCode("/loc/Locus/LocationAnalyse")
		);
		
		super.onCreate(savedInstanceState);
		
		// The runner key matches the plugin's load event code, so the plugin's load requests are
		// served by this runner.
		mEventManager.registerEventRunner("/loc/Locus/LocationAnalyse",// 数据
				new SimpleGetListRunner("/loc/Locus/LocationAnalyse", TrackGroup.class)
					.jsonListKey("items")
					.addListItemClass("list", CircleItem.class)
					);
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Returns no adapter because the statistic plugin supplies the list content.
		return null;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivPhone){
			// The tag is refreshed on every bind in getView, so a recycled row always refers to
			// its current item.
			TrackItem item = (TrackItem) v.getTag();
			WUtils.showClickContactDialog(this, item.getId(), item.phone);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only PosInfo positions are handled; group headers are skipped by the isHead check.
		if(item instanceof DataGroupAdapter.PosInfo){
			@SuppressWarnings("unchecked")
			DataGroupAdapter.PosInfo<TrackGroup, TrackItem> pi = (DataGroupAdapter.PosInfo<TrackGroup, TrackItem>) item;
			// Group names from the server are compared with localized strings, so only groups
			// named exactly "normal" or "incomplete track" in the current language can be opened.
			if(!pi.isHead() && pi.group != null 
					&& (getString(R.string.locus_normal)
						.equals(pi.group.name)
						||
						getString(R.string.history_guiji_incomplete)
							.equals(pi.group.name))){
				TrackItem ti = pi.item;
				if(ti != null){
					// The time menu plugin holds the day start in seconds; LocusActivity receives
					// it in milliseconds.
					LocusActivity.launch(this, ti.getId(), ti.name,
							WUtils.getSinglePlugin(this, TimeMenuActivityPlugin.class)
								.getStartTime() * 1000);
				}
			}
		}
	}
	
	private static class TrackGroup extends SimpleDataGroup<TrackItem>{

		/**
		 * Starts as an immutable empty list, so getDataItems returns an empty list rather than
		 * null until parsing sets it.
		 */
		@JsonAnnotation(listItem=TrackItem.class)
		List<TrackItem> data_list = Collections.emptyList();
		
		@Override
		public List<TrackItem> getDataItems() {
			return data_list;
		}
		
	}
	
	private static class TrackItem extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public TrackItem(String id) {
			super(id);
		}
		
		String name;
		String avatar;
		String dept_name;
		String duty_name;
		String phone;
		
		String content;
		String length;
		/**
		 * In getView, type 1 is shown as a stay; any other value is shown as offline.
		 */
		int type;
		long time;
	}
	
	private class TrackItemAdapter extends SetBaseAdapter<TrackItem>{
		
		NumberFormat mNumberFormat = NumberFormat.getNumberInstance();
		
		public TrackItemAdapter(){
			mNumberFormat.setMaximumFractionDigits(2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The phone click listener is attached only when a row is inflated; recycled rows keep
			// it.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_track_analysis_adapter);
				SimpleViewHolder.get(convertView)
					.findView(R.id.ivPhone)
					.setOnClickListener(UserTrackAnalysisActivity.this);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			TrackItem item = (TrackItem) getItem(position);
			holder.findView(R.id.ivPhone).setTag(item);
			holder.setImage(R.id.ivAvatar, item.avatar, R.drawable.avatar_user);
			// When a department label exists, the name is followed by " (dept)" in smaller gray
			// text.
			String deptName = WUtils.getDeptShow(item.dept_name, item.duty_name);
			if(TextUtils.isEmpty(deptName)){
				holder.setText(R.id.tvName, item.name);
			}else{
				SpannableStringBuilder ssb = new SpannableStringBuilder(item.name);
				// The spans start at the end of the name, so only the appended part is resized and
				// recolored.
				int start = ssb.length();
				ssb.append(" ("+deptName+")");
				ssb.setSpan(new RelativeSizeSpan(0.9f), start,ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(WUtils.buildForegroundColorSpan(R.color.gray),start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.setText(R.id.tvName, ssb);
			}
			
			// Server-supplied content takes priority; otherwise the text is built as "<length
			// info>,<stay or offline>:<duration>".
			if(TextUtils.isEmpty(item.content)){
				StringBuffer sb = new StringBuffer(getString(R.string.locus_track_length_info,item.length))
					.append(",");
				if(item.type == 1){
					sb.append(getString(R.string.stay));
				}else{
					sb.append(getString(R.string.locus_realtimereview_offline));
				}
				sb.append(":").append(WUtils.getDisTimeShow(item.time, false, true));
				holder.setText(R.id.tvInfo, sb);
			}else{
				holder.setText(R.id.tvInfo, item.content);
			}
			return convertView;
		}
		
	}

}
