/*
 * Shows a table of report completion for a chosen time range: one row per user, a total column,
 * then one column per header that the server returns. onCreate registers a list runner that parses
 * the rows as UserItem and the "head" entries as Head. onGetEventSuccess then stores those heads
 * in the adapter before the superclass redraws. The time plugin's choices and maximum depend on
 * the function id, and tapping a finished cell opens that report's detail.
 */
package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndMonthFindActivity;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndWeekFindActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.table.TableBaseActivity;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class WorkReportStatisticActivity extends TableBaseActivity implements TimeMenuActivityPlugin.OnChooseTimeListener,
		View.OnClickListener {

	/**
	 * One table row. Entry n of item belongs under head n, matched by index.
	 */
	private static class UserItem{
		String name;
		String total;
		@JsonAnnotation(listItem=FinishInfo.class)
		List<FinishInfo> item = Collections.emptyList();
	}
	
	/**
	 * One cell. Its id opens the detail when is_finish is true.
	 */
	private static class FinishInfo extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public FinishInfo(String id) {
			super(id);
		}
		boolean is_finish;
	}
	
	/**
	 * Column header: a name, plus an optional description drawn smaller on a second line.
	 */
	private static class Head{
		String name;
		String desc;
	}
	
	private class StatisticAdapter extends TableSetAdapter<UserItem>{

		/**
		 * Empty until the first successful load, so the table starts with only the total column.
		 */
		private List<Head> mHeads = Collections.emptyList();
		
		@Override
		public int getColumnCount() {
			// Adds one for the total at column 0. The name column is column -1 and is not counted
			// here.
			return mHeads.size() + 1;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
				// The listener is attached only once, and each cell's data reaches onClick through
				// its tags.
				convertView.setOnClickListener(WorkReportStatisticActivity.this);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			updateCommonUI(convertView, row, column);
			// Tags and drawable are reset on every bind because a recycled cell may hold a
			// previous cell's state.
			convertView.setTag(null);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Column -1 holds the row headers (user names) and row -1 the column headers. Their
			// crossing is the name label.
			if(column == -1){
				if(row == -1){
					SystemUtils.setTextColorResId(tv, R.color.gray);
					tv.setTextSize(14);
					tv.setText(R.string.user_info_name);
				}else{
					UserItem i = (UserItem) getItem(row);
					SystemUtils.setTextColorResId(tv, R.color.normal_black);
					tv.setTextSize(15);
					tv.setText(i.name);
				}
			}else{
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setTextSize(14);
				if(row == -1){
					if(column == 0){
						tv.setText(R.string.total);
					}else{
						// Column n shows head n-1, and a null head leaves the cell blank.
						Head head = WUtils.getItem(column - 1, mHeads);
						if(head == null){
							tv.setText(null);
						}else{
							SpannableStringBuilder ssb = new SpannableStringBuilder(head.name);
							if(!TextUtils.isEmpty(head.desc)){
								ssb.append("\n");
								int start = ssb.length();
								ssb.append(head.desc);
								// Shrinks only the description to 0.8 of the size, e.g. name "A"
								// with desc "B" gives "A\nB" with a smaller "B".
								ssb.setSpan(new RelativeSizeSpan(0.8f), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							tv.setText(ssb);
						}
					}
				}else{
					UserItem item = (UserItem) getItem(row);
					if(column == 0){
						tv.setText(item.total);
					}else{
						tv.setText(null);
						// Uses the same n-1 index as the header, so the cell lines up with its
						// column.
						FinishInfo fi = WUtils.getItem(column - 1, item.item);
						if(fi == null){
							tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}else{
							// The check icon marks finished entries. Both tags are set so onClick
							// gets the entry and its row's name under R.id.tvInfo.
							tv.setCompoundDrawablesWithIntrinsicBounds(fi.is_finish ? R.drawable.report_stats_check : 0, 0, 0, 0);
							convertView.setTag(fi);
							convertView.setTag(R.id.tvInfo, item);
						}
					}
				}
			}
			return convertView;
		}
		
		@Override
		public int getWidth(int column) {
			// Widths in dp: 80 for names, 50 for totals, 75 for each head column.
			return column == -1 ? SystemUtils.dipToPixel(getApplication(), 80) : (column == 0 ? SystemUtils.dipToPixel(getApplication(), 50) : SystemUtils.dipToPixel(getApplication(), 75));
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setSimpleInfo("/workreport/statistics", new StatisticAdapter(), 
				getString(R.string.no_result_prefix) + WorkReportUtils.getStatisticTitle(this));
		// Besides the UserItem rows, the runner parses the "head" array as Head, which
		// onGetEventSuccess reads at return index 1.
		mEventManager.registerEventRunner(mEventCode, new SimpleGetListRunner("/workreport/statistics", UserItem.class).addListItemClass("head", Head.class));
		// The plugin sends the chosen range as start_time and end_time.
		registerPlugin(addChooseTimes(new TimeMenuActivityPlugin(this).setStartAndEndTimeHttpKey("start_time", "end_time")));
		mTabButtonAdapter.addChooseTimeItem();
		
	}
	
	/**
	 * Sets the quick choices for the function id, always ends with custom date, and sets the
	 * latest time that can be chosen.
	 */
	public TimeMenuActivityPlugin addChooseTimes(TimeMenuActivityPlugin ap){
		String funId = WUtils.getFunId(this);
		if("35".equals(funId)){
			ap.addChooseTime(R.string.this_week)
		       .addChooseTime(R.string.this_month)
		       .addChooseTime(R.string.last_month);
		}else if("36".equals(funId)){
			ap.addChooseTime(R.string.this_month)
		       .addChooseTime(R.string.last_month)
		       .setCustomChooseDateActivityClass(ChooseStartAndEndWeekFindActivity.class);
		}else{
			ap.addChooseTime(R.string.nearly_three_month)
		       .setCustomChooseDateActivityClass(ChooseStartAndEndMonthFindActivity.class);
		}
		ap.addChooseTime(R.string.custom_date);
		if("36".equals(funId)){
			// For "36" the limit is the last day of the current week, and for any other id it is
			// the current fixed system time.
			ap.setMaxTime(DateUtils.getWeekLastDay(XApplication.getFixSystemTime()));
		}else{
			ap.setMaxTime(XApplication.getFixSystemTime());
		}
		return ap;
	}
	
	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return null;
	}
	
	@Override
	public void onTimeChoosed(long startTime, long endTime) {
		// Only the start time is passed on, and endTime is not used here.
		onDateChanged(startTime);
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("type", WorkReportUtils.funIdToHttpType(WUtils.getFunId(this)));
	}

	@Override
	public int getFirstLoadScrollX() {
		// Asks for the largest horizontal offset when the table first loads.
		return Integer.MAX_VALUE;
	}

	@Override
	protected void onGetEventSuccess(Event event) {
		((StatisticAdapter)mAdapter).mHeads = (List<Head>) event.getReturnParamAtIndex(1);
		super.onGetEventSuccess(event);
	}
	
	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj != null && obj instanceof FinishInfo){
			FinishInfo fi = (FinishInfo) obj;
			// Unfinished cells, and functions with no detail tab class, ignore the tap.
			if(fi.is_finish){
				Class<?> cls = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getDetailTabActivityClass();
				if(cls != null){
					UserItem i = (UserItem) v.getTag(R.id.tvInfo);
					SystemUtils.launchActivity(this, cls, 
							WorkReportUtils.buildSingleWorkReportBundle(fi.getId(), i.name, ""));
				}
			}
		}
	}
	
}
