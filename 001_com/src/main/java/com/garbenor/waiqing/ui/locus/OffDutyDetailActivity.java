/*
 * Shows one person's off-duty records for a day or a month as a two-part circle summary plus a
 * grouped list, both loaded under the "/Locus/OffdutyDet" event code. onCreate builds the circle
 * adapter and the group adapter and registers a SimpleStatisticDataActivityPlugin with both before
 * calling super.onCreate. The runner, no-result text and InputHttpValueActivityPlugin are set up
 * afterwards. The runner is configured with OffDutyGroup as the list class under the "items" key
 * and CircleInfo as an extra item class. The "type" extra picks the title's date format and how
 * each row shows its times.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.SimpleLineDataGroupItemAdapterWrapper;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.CircleItemProvider;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class OffDutyDetailActivity extends PullToRefreshActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Types 1 and 2 match the CircleItem types that CircleInfo creates: off-work and abnormal.
		CircleItemAdapter circleAdapter = new CircleItemAdapter();
		circleAdapter.addTypeColor(1, 0xffffab3e);
		circleAdapter.addTypeColor(2, 0xffe95e3f);

		OffDutyItemAdapter itemAdapter = new OffDutyItemAdapter(getType());
		// The name entries follow the same order as the circle items, off-work first, then
		// abnormal.
		DataGroupAdapter groupAdapter = new OffDutyGroupAdapter()
    			.addNameInfo(getString(R.string.locus_realtimereview_offwork), 0xf5b781)
    			.addNameInfo(getString(R.string.daka_error), 0xe95d3e)
    			.setItemAdaper(itemAdapter);
		// Wraps the same itemAdapter the group adapter uses, with a background that shows no
		// pressed state.
		SimpleLineDataGroupItemAdapterWrapper clockItemAdapterWrapper1 = new SimpleLineDataGroupItemAdapterWrapper(itemAdapter);
		clockItemAdapterWrapper1.setBackgroundProvider(new SimpleLineDataGroupItemAdapterWrapper.NoPressStateBackgroundProvider());
		groupAdapter.setChildAdapter(clockItemAdapterWrapper1);
		// Its load event code matches the runner registered below.
		registerPlugin(new SimpleStatisticDataActivityPlugin<>(circleAdapter,groupAdapter)
			.setLoadEventCode("/Locus/OffdutyDet"));
		
		
		super.onCreate(savedInstanceState);
		
		// The same string is both the event code and the request path.
		mEventManager.registerEventRunner("/Locus/OffdutyDet", 
				new SimpleGetListRunner("/Locus/OffdutyDet", OffDutyGroup.class)
				.jsonListKey("items")
				.addItemClass(CircleInfo.class));
		setNoResultText(WUtils.buildNoResult(getString(R.string.locus_offduty_detail)));
		registerPlugin(new InputHttpValueActivityPlugin());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		String date;
		// TYPE_DAY formats year-month-day; any other type formats year-month only.
		if(getType() == OffDutyStatisticActivity.TYPE_DAY){
			date = DateFormatUtils.format(getTime(),DateFormatUtils.getYMd());
		}else{
			date = DateFormatUtils.format(getTime(),DateFormatUtils.getYM());
		}
		// Builds "name,date" followed by the detail label; a missing name becomes "null".
		ba.mTitleText = new StringBuilder(String.valueOf(getIntent().getStringExtra("name"))).append(",").append(date)
				.append(getString(R.string.locus_offduty_detail)).toString();
	}
	
	/**
	 * Defaults to TYPE_DAY when the extra is absent.
	 */
	public int getType(){
		return getIntent().getIntExtra("type", OffDutyStatisticActivity.TYPE_DAY); 
	}
	
	/**
	 * Unlike the power screen, the time is used as given, with no day-start adjustment.
	 */
	public long getTime(){
		return getIntent().getLongExtra("time", XApplication.getFixSystemTime()); 
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Returns no adapter of its own; the plugin is given the adapters in onCreate.
		return null;
	}
	
	/**
	 * The constructor fills the two counts from the JSON object, then turns them into exactly two
	 * circle items.
	 */
	static class CircleInfo implements CircleItemProvider{

		//今日下班
    	int offduty_num;
        //异常下班
    	int abnormal_num;
    	
    	/**
    	 * Holds type 1 with offduty_num and type 2 with abnormal_num.
    	 */
    	List<CircleItem> items = new ArrayList<CircleItem>();
        
    	public CircleInfo(JSONObject jo){
    		// Must run before the counts are copied, or both items would carry 0.
    		JsonParseUtils.parse(jo, this);
    		
            CircleItem ci_daka = new CircleItem();
            ci_daka.type = 1;
            ci_daka.name = WUtils.getString(R.string.locus_realtimereview_offwork);
            ci_daka.num = offduty_num;
            this.items.add(ci_daka);
            
            CircleItem ci_yc = new CircleItem();
            ci_yc.type = 2;
            ci_yc.name = WUtils.getString(R.string.daka_error);
            ci_yc.num = abnormal_num;
            this.items.add(ci_yc);
            
    	}

		@Override
		public List<CircleItem> getCircleItems() {
			return items;
		}
    }
	
	private static class OffDutyGroup extends SimpleDataGroup<OffDutyItem>{

		/**
		 * The annotation names the element class for parsing; the empty default keeps getDataItems
		 * non-null if the key is absent.
		 */
		@JsonAnnotation(listItem=OffDutyItem.class)
		List<OffDutyItem> data_list = Collections.emptyList();

		@Override
		public List<OffDutyItem> getDataItems() {
			return data_list;
		}
		
	}
	
	private static class OffDutyGroupAdapter extends SimpleDataGroupAdapter<OffDutyItem, OffDutyGroup>{

		@Override
		public boolean onSetInfo(TextView tvClockRightInfo1, StringBuffer sb, OffDutyGroup item) {
			// Appends the group's time_num followed by the "ci" string, for example "3" plus that
			// suffix, and returns true.
			sb.append(new StringBuilder(String.valueOf(item.time_num)).append(WUtils.getString(R.string.ci)).toString());
			return true;
		}
		
	}
	
	/**
	 * start_time and end_time are passed to DateFormatUtils.format, and their difference to
	 * WUtils.getDisTimeShow.
	 */
	private static class OffDutyItem extends IDObject{

		private static final long serialVersionUID = 1L;
		
		public OffDutyItem(String key) {
			super(key);
		}

		//下班时间
		long start_time;
		//结束时间
		long end_time;
		//异常原因
		String abnormal_reason;
		
	}
	
	static class OffDutyItemAdapter extends SetBaseAdapter<OffDutyItem>{
		
		int mType;

		/**
		 * Private, so only code in this file creates it.
		 */
		private OffDutyItemAdapter(int type) {
			mType = type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_offduty_detail_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			OffDutyItem item = (OffDutyItem) getItem(position);
			// A day shows only "start~end" clock times in tvTime1. Otherwise tvTime1 holds the
			// date and tvTime2 the clock range.
			if(mType == OffDutyStatisticActivity.TYPE_DAY){
				holder.setVisible(R.id.tvTime2, View.GONE);
				holder.setText(R.id.tvTime1, new StringBuilder()
				.append(DateFormatUtils.format(item.start_time,DateFormatUtils.getHm()))
				.append("~").append(DateFormatUtils.format(item.end_time,DateFormatUtils.getHm())).toString());
			}else{
				holder.setText(R.id.tvTime1,DateFormatUtils.format(item.start_time,DateFormatUtils.getYMd()));
				holder.setText(R.id.tvTime2, new StringBuilder()
				.append(DateFormatUtils.format(item.start_time,DateFormatUtils.getHm()))
				.append("~").append(DateFormatUtils.format(item.end_time,DateFormatUtils.getHm())).toString());
			}
			// The displayed duration is end_time minus start_time.
			holder.setText(R.id.tvTimeDis, WUtils.getDisTimeShow(item.end_time-item.start_time,false,true));
			// An empty or null reason hides the explanation; otherwise it reads "label:reason".
			if(TextUtils.isEmpty(item.abnormal_reason)){
				holder.setVisible(R.id.tvExplain, View.GONE);
			}else{
				TextView tvExplain = (TextView) holder.findView(R.id.tvExplain);
				tvExplain.setVisibility(View.VISIBLE);
				tvExplain.setText(new StringBuilder().append(WUtils.getString(R.string.daka_error_explain)).append(":").append(item.abnormal_reason).toString());
			}
			return convertView;
		}
		
	}

}
