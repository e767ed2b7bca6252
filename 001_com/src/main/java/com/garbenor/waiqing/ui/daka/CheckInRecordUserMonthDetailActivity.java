/*
 * Shows one person's check-in results for a chosen month as a list with two stacked sections: a
 * grid of summary statistics on top and a fixed-header table below with one row per day. The date
 * bar, the launch extras "id" and "name", and the pull-to-refresh plugin drive a request to the
 * month-user-detail endpoint. GetRunner parses that response into the day list, the widest class
 * count and the statistics. When the event ends, onEventRunEnd fills the head grid, resizes the
 * table's class columns and redraws it, and the table's onClick opens the detail screen for the
 * tapped day.
 */
package com.garbenor.waiqing.ui.daka;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.AdapterEmptyChecker;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.table.TableAdapter;
import com.garbenor.waiqing.ui.daka.modle.XFDakaClassItem;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRecordUserMonthDetailActivity extends PullToRefreshActivity
	implements ChooseYMDateBar.OnChooseDateListener{
	
	/**
	 * mTableAdapter wraps mUserDakaTableAdapter so the table can sit inside the SectionAdapter
	 * list; both are created in onCreateAdapter.
	 */
	private TableAdapter mTableAdapter;
	private UserDakaTableAdapter mUserDakaTableAdapter;
	/**
	 * Same instance as the head section's grid adapter, kept here so event results can replace its
	 * items.
	 */
	private CheckInRecordTodayAbnormalSummaryActivity.BarTypeStatisticItemAdapter mBarTypeStatisticItemAdapter;
	
	protected ChooseYMDateBar mChooseDateBar;
	
	/**
	 * Day rows of the last successful load; null until then, which makes the table report zero
	 * rows. Read by the table adapter's row count, cells, getItem and clicks.
	 */
	ArrayList<XFDakaMonthDetail> dakaitems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base setup already sees the flag.
		setIsHideViewFirstLoad(true);
		
		super.onCreate(savedInstanceState);
		
		TabButtonAdapter tba = WUtils.initBottomTabUI(this);
		// Starts at the launch "time" extra in milliseconds, falling back to the application's
		// fixed system time; the bar reports changes to onDateChanged.
		mChooseDateBar = new ChooseYMDateBar().setChooseTime(getIntent()
				.getLongExtra("time", WQApplication.getFixSystemTime()))
				.setIsLimit(true)
				.create(this, tba, this);
		
		// The event code doubles as the request path, and rows come from the "list" key of the
		// response.
		mEventManager.registerEventRunner("/attendance/attendance/monthuserdetail", 
				new GetRunner("/attendance/attendance/monthuserdetail"
						,XFDakaMonthDetail.class)
				.jsonListKey("list"));
		
		// Relies on mTableAdapter having been set by onCreateAdapter before this line; table mode
		// discounts one entry from its count, and no section is passed for hiding.
		mPullToRefreshPlugin.setAdapterEmptyChecker(new UserMonthAdapterEmptyChecker(mTableAdapter, null)
				.setIsTable(true));
		updateTitle();
		
		setNoResultText(new StringBuilder(getString(R.string.no_result_prefix)).append(getString(R.string.check_work_record)).toString());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
	}
	
	/**
	 * Keys must match what the screen reads: "id" goes into the request and the detail launch,
	 * "name" into the title, and "time" in milliseconds seeds the date bar.
	 */
	public static Bundle buildLaunchBundle(String uid,String uname,long time){
		Bundle b = new Bundle();
		b.putString("name", uname);
		b.putLong("time", time);
		b.putString("id", uid);
		return b;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Section order matters: the statistics head comes first, the day table second.
		SectionAdapter sa = new SectionAdapter();
		
		HeadAdapter ha = new HeadAdapter(this);
		sa.addSection(ha);
		mBarTypeStatisticItemAdapter = ha.mAdapter;
		
		mUserDakaTableAdapter = new UserDakaTableAdapter();
		mTableAdapter = new TableAdapter(mUserDakaTableAdapter);
		
		sa.addSection(mTableAdapter);
		return sa;
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh("/attendance/attendance/monthuserdetail", buildHttpValues());
	}
	
	public HashMap<String, String> buildHttpValues(){
		HashMap<String, String> values = new HashMap<String, String>();
		// The uid comes from the launch bundle; the helper then adds the plugin's parameters to
		// the same map.
		values.put("uid", getIntent().getStringExtra("id"));
		WUtils.buildHttpValuesByPlugin(this, values);
		return values;
	}
	
	@Override
	public void onDateChanged(long time) {
		// Reloads for the newly chosen month before retitling.
		startRefreshCancelPre();
		updateTitle();
	}
	
	/**
	 * 更新标题
	 */
	public void updateTitle(){
		// The chosen time is in milliseconds, so it is divided by 1000 before being formatted as
		// year and month; subclasses override this method to change only the title text.
		mTextViewTitle.setText(getString(R.string.daka_user_month_detail_title,
				getIntent().getStringExtra("name")
				,DateFormatUtils.format(mChooseDateBar.getChooseTime()/1000, DateFormatUtils.getYM())));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only this screen's endpoint is handled; a failed load leaves the previous rows and
		// columns in place.
		if("/attendance/attendance/monthuserdetail".equals(event.getStringCode())){
			if(event.isSuccess()){
				// Return slots follow the runner's order: 0 is the row list, then the longest
				// class count, then the statistics at index 2.
				dakaitems = (ArrayList<XFDakaMonthDetail>)event.getReturnParamAtIndex(0);
				List<CircleItem> stat = (List<CircleItem>)event.getReturnParamAtIndex(2);
				
				mBarTypeStatisticItemAdapter.replaceAll(stat);
				// The header is resized before notifying so row and column counts agree when the
				// table redraws.
				mUserDakaTableAdapter.setClassNumber(event.findReturnParam(Integer.class));
				mUserDakaTableAdapter.notifyDataSetChanged();
				
				checkNoResult();
			}
		}
	}
	
	/**
	 * A single pre-inflated header view is returned for every position; the bar-statistic part of
	 * the shared layout is hidden, leaving only the grid.
	 */
	private static class HeadAdapter extends HideableAdapter{
		
		View mConvertView;
		CheckInRecordTodayAbnormalSummaryActivity.BarTypeStatisticItemAdapter mAdapter;
		
		public HeadAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.daka_adapter_today_summary);
			
			mAdapter = new CheckInRecordTodayAbnormalSummaryActivity.BarTypeStatisticItemAdapter();
			final GridView gv = (GridView)mConvertView.findViewById(R.id.gv);
			gv.setAdapter(mAdapter);
			View viewStatistic = mConvertView.findViewById(R.id.viewStatistic);
			if(viewStatistic != null){
				viewStatistic.setVisibility(View.GONE);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	/**
	 * Supplies the day table, where column -1 is the fixed date column and row -1 the header row,
	 * so a data column maps to the head entry one index higher.
	 */
	private class UserDakaTableAdapter extends BaseTableAdapter implements View.OnClickListener{

		/**
		 * Maps an exception id to text and background colors for class cells; ids without an entry
		 * fall back to the entry for "3".
		 */
		private HashMap<String, CheckInRecordMonthSummaryListActivity.ColorInfo> mMapHeadToColorId = new HashMap<String, CheckInRecordMonthSummaryListActivity.ColorInfo>();
		{
			mMapHeadToColorId.put("6", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_askleave,-1772035));//请假
			mMapHeadToColorId.put("3", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_nodaka,-201238));//缺卡
			mMapHeadToColorId.put("5", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_late,-463883));//迟到
			mMapHeadToColorId.put("4", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_late,-463883));//早退
			mMapHeadToColorId.put("2", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_time_error,-4123));//时间异常
			mMapHeadToColorId.put("7", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_time_error,-4123));//位置异常
		}
		
		/**
		 * Header labels: index 0 names the fixed date column, 1 the status column, and 2 onward
		 * one label per class.
		 */
		private ArrayList<String> head;
		
		private BaseTableAdapterViewProvider mViewProvider;
		
		public UserDakaTableAdapter(){
			head = new ArrayList<String>();
			head.add(WUtils.getString(R.string.date));
			head.add(WUtils.getString(R.string.status));
			mViewProvider = new BaseTableAdapterViewProvider(this);
		}

		@Override
		public int getRowCount() {
			// Zero when nothing has loaded yet or there are no columns.
			return dakaitems != null && getColumnCount() != 0 ? dakaitems.size() : 0;
		}

		@Override
		public int getColumnCount() {
			// Excludes the fixed date column, so [date, status] gives 1 column and two added
			// classes give 3.
			return head == null ? 0 : head.size() - 1;
		}
		
		/**
		 * Rebuilds the class labels only when the count changes: with head [date, status] and
		 * number 2, the size minus 2 is 0, so the class label plus 1 and plus 2 are appended. A
		 * count of 1 gets the bare label, and 0 leaves only status.
		 */
		public void setClassNumber(int number){
			if(head.size() - 2 != number){
				// The index is never advanced because each removal shifts the next entry into slot
				// 2.
				for(int rmindex = 2;rmindex < head.size();){
					head.remove(rmindex);
				}
				if(number == 1){
					head.add(WUtils.getString(R.string.daka_classess));
				}else{
					for(int adindex = 1;adindex <= number;++adindex){
						head.add(new StringBuilder(WUtils.getString(R.string.daka_classess)).append(adindex).toString());
					}
				}
			}
		}

		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			View view = mViewProvider.getView(row, column, convertView, parent);
			TextView tv = (TextView)view.findViewById(R.id.tv);
			if(row == -1){
				tv.setText(head.get(column + 1));
			}else{
				// The cell is tagged with its row's data so onClick can find the day.
				XFDakaMonthDetail obj = dakaitems.get(row);
				view.setTag(obj);
				if(column == -1){
					tv.setText(dakaitems.get(row).day);
					SystemUtils.setTextColorResId(tv, R.color.normal_black);
				}else if(column == 0){
					// Status text appears only for clockin_type "1" or "2"; type "2" colors the
					// whole cell, and a leave flag adds a smaller second line in the leave color.
					String status = "",askleave = "";
					if(obj.is_leave){
						askleave = WUtils.getString(R.string.fun_askleave);
					}
				
					if("1".equals(obj.clockin_type)){
						status = WUtils.getString(R.string.daka_normal);
					}else if("2".equals(obj.clockin_type)){
						status = WUtils.getString(R.string.daka_error);
						SystemUtils.setTextColorResId(tv, R.color.daka_nodaka);
					}
					
					if(TextUtils.isEmpty(askleave)){
						tv.setText(status);
					}else{
						SpannableString ss = new SpannableString(new StringBuilder(status).append("\n").append(askleave).toString());
						// The span runs from the end of the status text to the end, covering the
						// newline and leave text, at 11dp.
						ss.setSpan(new AbsoluteSizeSpan(11,true), status.length(), ss.length(), 
				                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(tv.getResources().getColor(R.color.daka_askleave)),
								status.length(), ss.length(), 
				                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv.setText(ss);
					}
				}else{
					// Data column n shows class n-1; days with fewer classes than the widest day
					// get a blank, disabled cell.
					if(!obj.hasClass(column - 1)){
						tv.setText("");
						view.setEnabled(false);
					}else{
						XFDakaClassItem item = obj.getClass(column - 1);
						if(!item.hasException()){
							tv.setText(item.getClassName());
							
						}else{
							String exception = item.getExceptionDescribe();
							String classname = item.getClassName();
							if(TextUtils.isEmpty(exception)){
								tv.setText(classname);
							}else{
								SpannableString ss = new SpannableString(new StringBuilder(classname).append("\n").append(exception).toString());
								ss.setSpan(new AbsoluteSizeSpan(11,true), classname.length(), ss.length(), 
						                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv.setText(ss);
							}
							// Colors follow the item's main exception id, with the entry for "3"
							// used for any id not in the map.
							CheckInRecordMonthSummaryListActivity.ColorInfo ci = mMapHeadToColorId.get(item.getMainExceptionID());
							if(ci == null){
								ci = mMapHeadToColorId.get("3");
							}
							SystemUtils.setTextColorResId(tv, ci.tvColorId);
							view.setBackgroundColor(ci.bgColor);
						}
					}
				}
			}
			
			return view;
		}

		@Override
		public int getWidth(int column) {
			// Every column is 85dp wide and every row 50dp high.
			return SystemUtils.dipToPixel(XApplication.getApplication(), 85);
		}

		@Override
		public int getHeight(int row) {
			return SystemUtils.dipToPixel(XApplication.getApplication(), 50);
		}

		@Override
		public int getItemViewType(int row, int column) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public Object getItem(int row) {
			// Null before the first load.
			return dakaitems == null ? null : dakaitems.get(row);
		}

		@Override
		public void onClick(View v) {
			// Cells carry their day through the tag set in getView; a view without one is ignored.
			XFDakaMonthDetail d = (XFDakaMonthDetail)v.getTag();
			if(d != null){
				Calendar cal = Calendar.getInstance();
				// Keeps the chosen year and month, swaps in the row's day number, then passes the
				// result in seconds to the detail screen.
				cal.setTimeInMillis(mChooseDateBar.getChooseTime());
				cal.set(Calendar.DATE, SystemUtils.safeParseInt(d.day));
				
				CheckInRecordDetailActivity.launch(CheckInRecordUserMonthDetailActivity.this, 
						cal.getTimeInMillis()/1000,getIntent().getStringExtra("id"));
			}
		}
		
	}
	
	/**
	 * Appends two values after the parsed list: the "longest" count, which optInt makes 0 when
	 * absent, and the "stat" items, which must exist or getJSONArray throws.
	 */
	private static class GetRunner extends SimpleGetListRunner{
		
		public GetRunner(String code,Class<?> itemClass) {
			super(code, itemClass);
		}

	    @Override
	    public void handleExtendItems(Event event,JSONObject jo) throws Exception {
	        event.addReturnParam(jo.optInt("longest"));
	        event.addReturnParam(JsonParseUtils.parseArrays(jo.getJSONArray("stat"),CircleItem.class));
	    }
	}
	
	public static class XFDakaMonthDetail{
		
		boolean is_leave;
		String day = "",
		clockin_type = "";
		
		List<XFDakaClassItem> dakas;
		/**
		 * Plain fields are filled from the JSON; if "classes" is missing, the exception is printed
		 * and dakas stays null, so hasClass is false for every index.
		 */
		public XFDakaMonthDetail(JSONObject obj){
			JsonParseUtils.parse(obj, this);
			
			try {
				dakas = JsonParseUtils.parseArrays(obj.getJSONArray("classes"), XFDakaClassItem.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public boolean hasClass(int index){
			return dakas != null && dakas.size() > index;
		}
		
		/**
		 * Returns null past the end; call hasClass first, since a null list would throw here.
		 */
		public XFDakaClassItem getClass(int index){
			return dakas.size() > index ? dakas.get(index) : null;
		}
		
	}

	/**
	 * Decides the empty state from one adapter's count and, when given one, shows or hides a
	 * companion section to match.
	 */
	static class UserMonthAdapterEmptyChecker implements AdapterEmptyChecker{
		
		ListAdapter mCheckCountAdapter;
		HideableAdapter mHideAdapter;
		boolean mIsTable;
		
		public UserMonthAdapterEmptyChecker(ListAdapter checkCountAdapter,HideableAdapter hideAdapter){
			mCheckCountAdapter = checkCountAdapter;
			mHideAdapter = hideAdapter;
		}
		
		public UserMonthAdapterEmptyChecker setIsTable(boolean isTable){
			mIsTable = isTable;
			return this;
		}

		@Override
		public boolean onCheckAdapterEmpty(PullToRefreshPlugin prp) {
			int count = mCheckCountAdapter.getCount();
			if(mIsTable){
				// Table mode discounts one entry, so a count of 1 counts as empty.
				--count;
			}
			// On empty it hides the companion and returns true; otherwise it shows the companion
			// and returns false.
			if(count <= 0){
				if(mHideAdapter != null){
					mHideAdapter.setIsShow(false);
				}
				return true;
			}
			
			if(mHideAdapter != null){
				mHideAdapter.setIsShow(true);
			}
			return false;
		}
		
	}
}
