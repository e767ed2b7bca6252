/*
 * Shows a list of SubordinateLocation records passed in the Intent extra "data". The list is split
 * into a has-last-location group (status type "1") and a no-location group (type "2" or "-1"),
 * with a two-slice circle summary of their counts. onCreate picks the group adapter and registers
 * a SimpleStatisticDataActivityPlugin whose load event is keyed by this class name and carries the
 * intent list. OfflineDetailLoadRunner, registered under the same key, answers that event. The
 * runner and the row adapter both classify records through the two filter fields, which Intent
 * extras may replace, and row taps open LocusActivity or a contact dialog.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin.LoadEventParamProvider;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemProvider;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OffLineDetailActivity extends PullToRefreshActivity implements OnClickListener {
	
	private SubordinateLocationFilter<SubordinateLocation> hasLocationFilter,hasNoLocationFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// Only the first configured input plugin class name is examined and any further names are
		// ignored. A class that does not implement CreateOffLineAdapter is skipped, and a
		// reflection failure is printed and skipped, so the activity still opens with the default
		// adapter.
		Iterator<String> iterator = SystemUtils.getInputPluginClassNames(this).iterator();
		if(iterator.hasNext()){
			String cls = iterator.next();
			try {
				Class<CreateOffLineAdapter> baseclass = CreateOffLineAdapter.class;
				Class<?> dynamicPlugin = Class.forName(cls);
				if(baseclass.isAssignableFrom(dynamicPlugin)){
					Constructor<?> con = dynamicPlugin.getDeclaredConstructor();
					con.setAccessible(true);
					registerPlugin((ActivityBasePlugin)con.newInstance());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		
		final String code = getClass().getName();
		@SuppressWarnings("unchecked")
		final List<SubordinateLocation> data = (ArrayList<SubordinateLocation>)getIntent().getSerializableExtra("data");
		
		CircleItemAdapter circleAdapter = new CircleItemAdapter();
		DataGroupAdapter adapter = null;
		// With several plugins the last one's adapter is kept; a plugin that returns null leaves
		// the fallback below in effect.
		for(CreateOffLineAdapter plugin : getPlugins(CreateOffLineAdapter.class)){
			adapter = plugin.onCreateAdapter();
		}		
		if(adapter == null){
			adapter = new SimpleDataGroupAdapter<SubordinateLocation, SimpleDataGroup<SubordinateLocation>>()
					.setItemAdaper(new OffDutyItemAdapter());
		}
		// The load event code equals the code under which OfflineDetailLoadRunner is registered
		// after super.onCreate, which is what routes each load to that runner.
		registerPlugin(new SimpleStatisticDataActivityPlugin<>(circleAdapter, adapter)
							.setLoadEventCode(code)
							.setLoadEventParamProvider(new LoadEventParamProvider() {
								
								@Override
								public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
									// Every load, including a pull refresh, hands the runner this
									// same list, so the groups are rebuilt from unchanged data.
									return data;
								}
							}));
		
		super.onCreate(savedInstanceState);
		// The title counts every record passed in, including ones that neither filter accepts and
		// that therefore appear in no group.
		mTextViewTitle.setText(getString(R.string.locus_subordinatedistribute_offlinenumber,data.size()));		
		mEventManager.registerEventRunner(code, new OfflineDetailLoadRunner());	
		
		// 过滤器类可由 Intent 传入的类名替换
		try {
			// Each extra, when present, must name a class with a no-argument constructor whose
			// instances are SubordinateLocationFilter; a missing extra falls back to the built-in
			// filter. Both lookups share one try block, so an exception in the first skips the
			// second assignment too.
			Class<?> dynamicPlugin = null;
			if(getIntent().hasExtra("hasLocationFilter")){
				dynamicPlugin = Class.forName(getIntent().getStringExtra("hasLocationFilter"));
			}
			if(dynamicPlugin == null){
				dynamicPlugin = HasLocationFilter.class;
			}
			Constructor<?> con = dynamicPlugin.getDeclaredConstructor();
			con.setAccessible(true);
			hasLocationFilter= (SubordinateLocationFilter<SubordinateLocation>)con.newInstance();
			
			// Reset so that a missing second extra selects the default class instead of reusing
			// the first one.
			dynamicPlugin = null;
			if(getIntent().hasExtra("hasNoLocationFilter")){
				dynamicPlugin = Class.forName(getIntent().getStringExtra("hasNoLocationFilter"));
			}
			if(dynamicPlugin == null){
				dynamicPlugin = HasNoLocationFilter.class;
			}
			con = dynamicPlugin.getDeclaredConstructor();
			con.setAccessible(true);
			hasNoLocationFilter = (SubordinateLocationFilter<SubordinateLocation>)con.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns no ListAdapter; rows come from the group adapter handed to
	 * SimpleStatisticDataActivityPlugin in onCreate.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		return null;
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the row's SubordinateLocation, re-set on these three views on every bind, so
		// a recycled row reports its current item.
		SubordinateLocation item =  (SubordinateLocation)v.getTag();
		if(v.getId() == R.id.location||v.getId() == R.id.lastlocationinfo){
			SystemUtils.launchIDAndNameActivity(this, LocusActivity.class,
					item.subordinate.getId(), item.subordinate.getName());
		}else if(v.getId() == R.id.cellphone){
			WUtils.showClickContactDialog(this, item.subordinate.getId(), item.subordinate.phone);
		}
	}
	
	private class OffDutyItemAdapter extends SetBaseAdapter<SubordinateLocation>{
		
		/**
		 * For acc of zero or less the result is empty, so no range text or gray span is added; for
		 * acc 35 the range resource is filled with "35" followed by the unit string.
		 */
		protected String getRange(int acc){
			if(acc <= 0){
				return "";
			} else {
				return WUtils.getString(R.string.locus_realtimereview_range, acc + WUtils.getString(R.string.mi));
			}
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The listeners point at the activity rather than the item, so they are attached only
			// on inflation; the per-item link is the tag set at the end of getView.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_subordinatedistribute_offlineitem);
				convertView.findViewById(R.id.location).setOnClickListener(OffLineDetailActivity.this);
				convertView.findViewById(R.id.lastlocationinfo).setOnClickListener(OffLineDetailActivity.this);
				convertView.findViewById(R.id.cellphone).setOnClickListener(OffLineDetailActivity.this);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);

			SubordinateLocation item = (SubordinateLocation)getItem(position);
			
			holder.setImage(R.id.head, item.subordinate.getPicUrl(), R.drawable.avatar_user);
			holder.setText(R.id.name, item.subordinate.getName());
			String deptName = WUtils.getDeptShow(item.subordinate.statu.dept_name, item.subordinate.statu.duty_name);
			holder.setText(R.id.department, deptName); 
			
			// Only rows the has-location filter accepts show the location views; others use GONE
			// so they take no space.
			if(acceptHasLocation(item)){
				holder.setVisible(R.id.location, View.VISIBLE);
				holder.setVisible(R.id.locationinfo, View.VISIBLE);
				
				// statu.time is in seconds and is scaled to milliseconds before formatting as
				// hours and minutes.
				String time = DateFormatUtils.getDateFormat("HH:mm").format(new Date(item.subordinate.statu.time * 1000L));
				String range = getRange((int)item.lr.acc);
				String locat = item.lr.location;
				// A non-empty location gets the R.string.zai prefix; otherwise it adds nothing to
				// the combined text.
				if(!TextUtils.isEmpty(locat)){
					locat = getString(R.string.zai) + locat;
				}else{
					locat = "";
				}
				
				// The text is time, then location, then range. With a 5-character time,
				// 8-character location part and 6-character range, the gray span covers characters
				// 13 to 19 and the red span 0 to 5.
				SpannableString location = new SpannableString(time + locat + range);
				if(range.length() > 0){
					location.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),  
							time.length() + locat.length(),time.length() + locat.length() + range.length(),
							 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				if(time.length() > 0){
					location.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),  
							0,time.length(),
							 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				
				holder.setText(R.id.lastlocationinfo, location);
			}else{
				holder.setVisible(R.id.location, View.GONE);
				holder.setVisible(R.id.locationinfo, View.GONE);
			}
			
			holder.setText(R.id.tvexcptioninfo,item.subordinate.statu.text);
			// The separator shows only under the last row: with 4 items, only at position 3.
			if(position == getCount() -1){
				holder.setVisible(R.id.viewSeperator, View.VISIBLE);
			}else{
				holder.setVisible(R.id.viewSeperator, View.GONE);
			}
			convertView.findViewById(R.id.location).setTag(item);
			convertView.findViewById(R.id.lastlocationinfo).setTag(item);
			convertView.findViewById(R.id.cellphone).setTag(item);
			return convertView;
		}
		
	}

	public static class OffLineGroup extends SimpleDataGroup<SubordinateLocation>{
		/**
		 * Starts as an empty list so getDataItems never returns null before the runner assigns
		 * data_list.
		 */
		public List<SubordinateLocation> data_list = Collections.emptyList();
		
		@Override
		public List<SubordinateLocation> getDataItems() {
			return data_list;
		}
	}
	
	/**
	 * Two slices whose type, name and color match the two groups built by the load runner, so the
	 * chart and list share one legend.
	 */
	public static class CircleInfo implements CircleItemProvider{

		List<CircleItem> items = new ArrayList<CircleItem>();
		
		public CircleInfo(int location_num,int nolocation_num) {
			CircleItem item = new CircleItem();
			item.type = 1;
			item.name = WUtils.getString(R.string.locus_subordinatedistribute_haslastlocation);
			item.num = location_num;
			item.color = "ffac3e";
			items.add(item);
			
			item = new CircleItem();
			item.type = 2;
			item.name = WUtils.getString(R.string.locus_subordinatedistribute_hasnolastlocation);
			item.num = nolocation_num;
			item.color = "e95e3f";
			items.add(item);
		}

		@Override
		public List<CircleItem> getCircleItems() {
			return items;
		}
		
	}
	
	/**
	 * The row adapter and the load runner both call this, so a replaced filter changes both the
	 * grouping and which rows show location.
	 */
	public boolean acceptHasLocation(SubordinateLocation sub){
		return hasLocationFilter.accept(sub);
	}
	
	public boolean acceptNoHasLocation(SubordinateLocation sub){
		return hasNoLocationFilter.accept(sub);
	}
	
	/**
	 * Answers the load event: the first List parameter is partitioned, and two return params are
	 * added in order, the group list and then the CircleInfo.
	 */
	private class OfflineDetailLoadRunner implements OnEventRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			List<SubordinateLocation> data = event.findParam(List.class);
			
			List<SubordinateLocation> haslocation = new ArrayList<SubordinateLocation>();
			List<SubordinateLocation> nolocation = new ArrayList<SubordinateLocation>();
			
			for(SubordinateLocation sl : data){
				// A record the has-location filter accepts is never tested against the other
				// filter, and one accepted by neither is left out of both groups and counts. With
				// the default filters, types "1", "2", "-1" and "3" give groups of 1 and 2, and
				// the "3" record appears in neither.
				if(acceptHasLocation(sl)){
					haslocation.add(sl);
					continue;
				}
				if(acceptNoHasLocation(sl)){
					nolocation.add(sl);
				}
			}
			
			List<OffLineGroup> datas = new LinkedList<OffLineDetailActivity.OffLineGroup>();
			
			OffLineGroup group = new OffLineGroup();
			group.color = "ffac3e";
			group.person_num = String.valueOf(haslocation.size());
			group.name = WUtils.getString(R.string.locus_subordinatedistribute_haslastlocation);
			group.data_list = haslocation;
			group.type = 1;
			datas.add(group);
			
			group = new OffLineGroup();
			group.color = "e95e3f";
			group.person_num = String.valueOf(nolocation.size());
			group.name = WUtils.getString(R.string.locus_subordinatedistribute_hasnolastlocation);
			group.data_list = nolocation;
			group.type = 2;
			datas.add(group);
			event.addReturnParam(datas);
			
			event.addReturnParam(new CircleInfo(haslocation.size(),nolocation.size()));
			
			event.setSuccess(true);
		}
	}

	public static class HasLocationFilter extends SubordinateLocationFilter<SubordinateLocation>{

		@Override
		public boolean accept(SubordinateLocation sl) {
			// equals is called on the literal, so a null type is rejected rather than throwing.
			return "1".equals(sl.subordinate.statu.type);
		}
	}
	
	public static class HasNoLocationFilter extends SubordinateLocationFilter<SubordinateLocation>{

		@Override
		public boolean accept(SubordinateLocation sl) {
			return "2".equals(sl.subordinate.statu.type)||"-1".equals(sl.subordinate.statu.type);
		}
	}
	
	public static interface OfflineDataLoadRunnerCreater extends ActivityBasePlugin{
		public OnEventRunner onCreateEventRunner();
	}
	
	public static interface CreateOffLineAdapter extends ActivityBasePlugin{
		public SimpleDataGroupAdapter<SubordinateLocation, SimpleDataGroup<SubordinateLocation>> onCreateAdapter();
	}	

}
