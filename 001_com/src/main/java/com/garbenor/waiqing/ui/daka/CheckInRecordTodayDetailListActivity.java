/*
 * Shows one day's check-in results as a grouped, collapsible table: each group header has a name
 * and head count, and each row is one person with a status column followed by one column per
 * class. onCreate, a date change or the refresh plugin calls onPullDownToRefresh, which pushes the
 * "/attendance/attendance/daydetail" event with the values from buildHttpValues. GetRunner fetches
 * the day detail or the classes detail URL, depending on whether the activity has a parent, and
 * appends the class count, a name and the raw JSON to the event. onEventRunEnd passes these to
 * ExSectionTableSetAdapter, which keeps the header labels and draws every cell, while
 * ExSectionTableAdapter draws the group headers and toggles collapse.
 */
package com.garbenor.waiqing.ui.daka;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.table.SectionTableAdapter;
import com.garbenor.waiqing.ui.a.table.SectionTableSetAdapter;
import com.garbenor.waiqing.ui.daka.modle.XFDakaClassItem;
import com.garbenor.waiqing.utils.ChooseYMDDateBar;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRecordTodayDetailListActivity extends PullToRefreshActivity implements ChooseYMDateBar.OnChooseDateListener{

	private ChooseYMDateBar mChooseDateBar;
	
	private ExSectionTableSetAdapter mUserDakaTableAdapter;
	private ExSectionTableAdapter mTableAdapter;
	
	/**
	 * Groups from the latest successful load, replaced on each load and handed to the set adapter
	 * as its sections.
	 */
	ArrayList<XFGroupDakaInfo> groupitems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		TabButtonAdapter t = WUtils.initBottomTabUI(this);
		// updateTitle and onEventRunEnd read the chosen time from this bar, so it must exist
		// before the first load at the end of onCreate.
		mChooseDateBar = new ChooseYMDDateBar("day_time").setIsLimit(true);
		if(mChooseDateBar != null){
			mChooseDateBar.create(this, t, this);
		}
		mChooseDateBar.setIsStringHttpValue(false);
		
		mPullToRefreshPlugin.setAdapterEmptyChecker(new CheckInRecordUserMonthDetailActivity.UserMonthAdapterEmptyChecker(mTableAdapter, null).setIsTable(true));
		// The find plugin is added only when the intent lacks no_work_presence; when present, that
		// extra is sent as a request value instead.
		if(!getIntent().hasExtra("no_work_presence")){
			registerPlugin(new CheckInRecordFindActivityPlugin(t));
		}
		registerPlugin(new RefreshActivityPlugin() {
			@Override
			public void onRefresh() {
				CheckInRecordTodayDetailListActivity.this.onPullDownToRefresh();
			}
		});
		
		// Both branches register under the same event code, so onPullDownToRefresh and
		// onEventRunEnd do not depend on the URL. Without a parent, the classes detail URL is
		// used, its class count defaults to 1 instead of 0, and the hlv view is hidden.
		if(getParent() != null){
			mEventManager.registerEventRunner("/attendance/attendance/daydetail", 
					new GetRunner("/attendance/attendance/daydetail", XFGroupDakaInfo.class).jsonListKey("items"));
			
			setNoResultText(getString(R.string.daka_today_detail_no_result));
		}else{
			mEventManager.registerEventRunner("/attendance/attendance/daydetail", 
					new GetRunner("/attendance/attendance/classesdetail", XFGroupDakaInfo.class ,1).jsonListKey("items"));
			
			setNoResultText(getString(R.string.daka_today_classdetail_no_result));
			WUtils.hideView(this, R.id.hlv);
		}
		
		// Initial load; until the response's name arrives, the title shows only the date.
		onPullDownToRefresh();
		
		updateTitle("");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
	}
	
	/**
	 * The "id" entry is what buildHttpValues sends as the uid request value.
	 */
	public static Bundle buildLaunchBundle(String uid, String uname, long time){
		Bundle b = new Bundle();
		b.putString("name", uname);
		b.putLong("time", time);
		b.putString("id", uid);
		return b;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// The set adapter holds the columns and cells, and the table adapter wraps it to add group
		// headers; both are kept in fields so onEventRunEnd and the click handlers can reach them.
		mTableAdapter = new ExSectionTableAdapter(
				mUserDakaTableAdapter = new ExSectionTableSetAdapter());
		
		sa.addSection(mTableAdapter);
		return sa;
	}

	@Override
	public void onPullDownToRefresh() {
		pushEvent("/attendance/attendance/daydetail", buildHttpValues());
	}

	/**
	 * Does nothing; each load fetches the whole list through onPullDownToRefresh.
	 */
	@Override
	public void onStartLoadMore(XEndlessAdapter endlessAdapter) {
	}
	
	public HashMap<String, String> buildHttpValues() {
		// uid is always put, even as null when the intent has no "id"; classes_id and
		// no_work_presence are added only when the intent carries them.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("uid", getIntent().getStringExtra("id"));
		if(getIntent().hasExtra("classes_id")){
			values.put("classes_id", getIntent().getStringExtra("classes_id"));
		}
		if(getIntent().hasExtra("no_work_presence")){
			values.put("no_work_presence", getIntent().getStringExtra("no_work_presence"));
		}
		WUtils.buildHttpValuesByPlugin(this, values);
		return values;
	}

	@Override
	public void onDateChanged(long time) {
		onPullDownToRefresh();
	}
	
	/**
	 * The chosen time, divided by 1000, is formatted as a dotted month and day inside the today
	 * label, followed by classname, all within the daka_statistics string.
	 */
	public void updateTitle(String classname){
		if(mTextViewTitle != null){
			mTextViewTitle.setText(WUtils.getString(R.string.daka_statistics,WUtils.getString(R.string.today)
					+"(" + DateFormatUtils.format(mChooseDateBar.getChooseTime()/1000l, DateFormatUtils.getDotMd()) + ")"+classname));
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A failed event leaves the title and table as they were.
		if("/attendance/attendance/daydetail".equals(event.getStringCode())){
			if(event.isSuccess()){
				// GetRunner appended these after the list: the String is the response name, the
				// Integer the class count and the JSONObject the raw response. The parsed group
				// list sits at index 0.
				updateTitle(event.findReturnParam(String.class));
				groupitems = (ArrayList<XFGroupDakaInfo>)event.getReturnParamAtIndex(0);
				// Columns are rebuilt before the sections are replaced, so rows render against the
				// new column count.
				mUserDakaTableAdapter.setClassNumber(event.findReturnParam(Integer.class));
				
				JSONObject json = event.findReturnParam(JSONObject.class);
				// With a num field, the corner cell shows a total; otherwise it shows the chosen
				// date as month and day.
				if(json != null && json.has("num")){
					mUserDakaTableAdapter.setLeftTopDescripe(WUtils.getString(
							R.string.daka_total, json.optInt("num")));
				}else{
					mUserDakaTableAdapter.setLeftTopDescripe(DateFormatUtils.format(
							mChooseDateBar.getChooseTime()/1000l,
							DateFormatUtils.getMd())
							);
				}
				
				for(XFGroupDakaInfo item : groupitems){
					mUserDakaTableAdapter.setSectionItems(item, item.dakas);
				}
				
				// Each group's rows are attached first, and then the sections themselves are
				// swapped in.
				mUserDakaTableAdapter.replaceSections(groupitems);
				checkNoResult();
			}
		}
	}

	/**
	 * One person's row. JsonParseUtils fills the fields from the object, and the "classes" array
	 * fills dakas in order, so dakas index k feeds class column k+1.
	 */
	public static class XFDakaInfo{
		String uid;
		String uname = "";
		String status = "";
		boolean is_leave;
		
		List<XFDakaClassItem> dakas = new ArrayList<XFDakaClassItem>();
		
		public XFDakaInfo(JSONObject obj) {
			JsonParseUtils.parse(obj, this);
			JsonParseUtils.parseArrays(obj, dakas, "classes", XFDakaClassItem.class);
		}
		
		/**
		 * A person with fewer classes than the column count gets false here; getClass returns null
		 * in the same case.
		 */
		public boolean hasClass(int index){
			return dakas.size() > index;
		}
		
		public XFDakaClassItem getClass(int index){
			return dakas.size() > index ? dakas.get(index ) : null;
		}
	}
	
	/**
	 * name and num start as literal placeholder strings and keep them when the JSON lacks those
	 * fields. If "lists" is missing or not an array, the JSONException is printed and dakas stays
	 * null.
	 */
	public static class XFGroupDakaInfo{
		String name = "name";
		String num = "num";
		List<XFDakaInfo> dakas;
		
		public XFGroupDakaInfo(JSONObject obj){
			JsonParseUtils.parse(obj, this);
			try {
				dakas = JsonParseUtils.parseArrays(obj.getJSONArray("lists"), XFDakaInfo.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ExSectionTableAdapter extends SectionTableAdapter<XFGroupDakaInfo, XFDakaInfo> implements View.OnClickListener{

		public ExSectionTableAdapter(
				SectionTableSetAdapter<XFGroupDakaInfo, XFDakaInfo> setadapter) {
			super(CheckInRecordTodayDetailListActivity.this, setadapter);
		}
		

		@Override
		public View getSectionView(XFGroupDakaInfo section, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.daka_adapter_tableheader);
			}
			TextView mTextview = (TextView)convertView.findViewById(R.id.title);
			// Header text is the name followed by num and the people label in parentheses. The
			// view carries the section as its tag so onClick knows which group to toggle.
			mTextview.setText(section.name + " ("+section.num+ getString(R.string.people) + ")");
			mTextview.setOnClickListener(this);
			mTextview.setTag(section);
			// The arrow points down while the section is collapsed and up while it is expanded.
			mTextview.setCompoundDrawablesWithIntrinsicBounds(0, 0,mUserDakaTableAdapter.isCollapse(section)? 
					R.drawable.tour_note_down : R.drawable.tour_note_up , 0);
			return convertView;
		}


		@Override
		public void onClick(View v) {
			XFGroupDakaInfo data = (XFGroupDakaInfo)v.getTag();
			mUserDakaTableAdapter.collapseSection(data, !mUserDakaTableAdapter.isCollapse(data));
		}
		
	}
	
	private class ExSectionTableSetAdapter extends SectionTableSetAdapter<XFGroupDakaInfo, XFDakaInfo> implements View.OnClickListener{

		/**
		 * Keyed by main exception id: ids 4 and 5 share one colour pair, and so do 2 and 7.
		 */
		private HashMap<String, CheckInRecordMonthSummaryListActivity.ColorInfo> mMapHeadToColorId = new HashMap<String, CheckInRecordMonthSummaryListActivity.ColorInfo>();
		/**
		 * Header labels: index 0 is the corner cell (column -1), index 1 the status column (column
		 * 0), and each index from 2 is one class column; getColumnCount leaves out the corner.
		 */
		private ArrayList<String> head;

		private BaseTableAdapterViewProvider mViewProvider;
		
		
		public ExSectionTableSetAdapter() {
			// exception id -> text colour and cell background
			mMapHeadToColorId.put("6", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_askleave, 0xFFE4F5FD));
			mMapHeadToColorId.put("3", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_nodaka, 0xFFFCEDEA));
			mMapHeadToColorId.put("5", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_late, 0xFFF8EBF5));
			mMapHeadToColorId.put("4", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_late, 0xFFF8EBF5));
			mMapHeadToColorId.put("2", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_time_error, 0xFFFFEFE5));
			mMapHeadToColorId.put("7", new CheckInRecordMonthSummaryListActivity.ColorInfo(R.color.daka_time_error, 0xFFFFEFE5));
			head = new ArrayList<String>();
			head.add("");
			head.add(WUtils.getString(R.string.status));
			
			mViewProvider = new BaseTableAdapterViewProvider(this);
		}

		@Override
		public int getColumnCount() {
			return head == null ? 0 : head.size() - 1;
		}
		
		/**
		 * head.size()-2 is the current class column count. When it differs, everything from index
		 * 2 is removed (rmindex stays 2 as the list shrinks) and new labels are added: one plain
		 * label for 1, numbered labels 1..n otherwise, and none for 0 or less. For example, number
		 * 3 gives head size 5 and getColumnCount 4.
		 */
		public void setClassNumber(int number){
			
			if( head.size()-2 != number){
				int rmindex = 2;
				while(rmindex < head.size()){
					head.remove(rmindex);
				}
				
				if(number == 1){
					head.add(WUtils.getString(R.string.daka_classess));
				}else{
					int adindex = 1;
					while(adindex <= number){
						head.add(WUtils.getString(R.string.daka_classess) + adindex);
						adindex++;
					}
				}
				
			}
		}

		public void setLeftTopDescripe(String time){
			head.set(0, time);
		}
		
		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			// The provider may return a recycled view, so it is disabled first and enabled only
			// for body cells.
			final View view = mViewProvider.getView(row, column, convertView, parent);
			TextView mTableviewinfo = (TextView)view.findViewById(R.id.tv);
			view.setEnabled(false);
			if(row == -1){
				if(column == -1){
					//左上角
					mTableviewinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				
				// column+1 maps -1 to the corner label, 0 to the status label and k to class label
				// k.
				mTableviewinfo.setText(head.get(column + 1));
			}else{
				XFDakaInfo obj = (XFDakaInfo)getItem(row);
				view.setEnabled(true);
				view.setTag(obj);
				
				if(column == -1){
					//列表第一项，显示签到人的名字
					mTableviewinfo.setText(obj.uname);
					SystemUtils.setTextColorResId(mTableviewinfo,  R.color.normal_black);
				}else if(column == 0){
					//状态项
					String askleave = "";
					if(obj.is_leave){
						askleave =  WUtils.getString(R.string.fun_askleave);
					}
					String status = "";
					
					// Status "1" shows normal and "2" shows an error in the no-check-in colour;
					// any other value leaves the text empty.
					if("1".equals(obj.status)){
						status = WUtils.getString(R.string.daka_normal);
					}else if("2".equals(obj.status)){
						status = WUtils.getString(R.string.daka_error);
						
						SystemUtils.setTextColorResId(mTableviewinfo, R.color.daka_nodaka);
					}
				
					if(TextUtils.isEmpty(askleave)){
						mTableviewinfo.setText(status);
					}else{
						SpannableString ss = new SpannableString(status + "\n"+askleave);
						// The leave label goes on a second line at 11dp in the ask-leave colour;
						// both spans run from the end of status to the end of the string.
						ss.setSpan(new AbsoluteSizeSpan(11, true), status.length(),ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						ss.setSpan(new ForegroundColorSpan(mTableviewinfo.getResources().getColor(R.color.daka_askleave)), status.length(),ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mTableviewinfo.setText(ss);
					}
					
					
				}else{
					// Class column c reads dakas index c-1; a missing class gives a blank,
					// disabled cell.
					if(!obj.hasClass(column - 1)){
						//没有这班
						mTableviewinfo.setText("");
						view.setEnabled(false);
					}else{
						XFDakaClassItem item = obj.getClass(column - 1);
						
						if(!item.hasException()){
							mTableviewinfo.setText(item.getClassName());
						}else{
							String exception = item.getExceptionDescribe();
							String classname = item.getClassName();
							if(TextUtils.isEmpty(exception)){
								mTableviewinfo.setText(classname);
							}else{
								SpannableString ss = new SpannableString(classname+ "\n"+exception);
								// Only the exception line after the newline is shrunk to 11dp; the
								// class name keeps the default size.
								ss.setSpan(new AbsoluteSizeSpan(11, true), classname.length(),ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								mTableviewinfo.setText(ss);
							}
							
							
							// Unknown or missing exception ids fall back to the "3" colours, which
							// the constructor always puts, so ci is not null here.
							CheckInRecordMonthSummaryListActivity.ColorInfo ci = mMapHeadToColorId.get(item.getMainExceptionID());
							if(ci == null){
								ci = mMapHeadToColorId.get("3");
							}
							SystemUtils.setTextColorResId(mTableviewinfo, ci.tvColorId);
							view.setBackgroundColor(ci.bgColor);
						}
					}
					
				}
			}
			
			return view;
		}

		@Override
		public int getWidth(int column) {
			// Every column is 85dp wide and every row 50dp high, converted to pixels through the
			// application context.
			return SystemUtils.dipToPixel(XApplication.getApplication(), 85);
		}

		@Override
		public int getHeight(int row) {
			return SystemUtils.dipToPixel(XApplication.getApplication(), 50);
		}


		@Override
		public void onClick(View v) {
			// Only body cells get an XFDakaInfo tag in getView. The person's uid and the chosen
			// time divided by 1000 go to the detail screen.
			XFDakaInfo d = (XFDakaInfo)v.getTag();
			if(d != null){
				CheckInRecordDetailActivity.launch(CheckInRecordTodayDetailListActivity.this, 
						mChooseDateBar.getChooseTime()/1000,
						d.uid);
			}
		}
		
	}
	
	private static class GetRunner extends SimpleGetListRunner{
		/**
		 * Class count used when the response has no longest field: 0 by default, and 1 for the
		 * classes detail runner.
		 */
		private int deflongest = 0;
		public GetRunner(String requestUrl, Class<?> itemClass) {
			super(requestUrl, itemClass);
		}

		public GetRunner(String requestUrl, Class<?> itemClass, int deflongest){
			this(requestUrl, itemClass);
			this.deflongest = deflongest;
		}
		@Override
		protected boolean onHandleReturnParam(Event event, JSONObject jo)
				throws Exception {
			// These are added after the base class has handled the response, so they follow its
			// params; onEventRunEnd looks them up by type.
			boolean bRet = super.onHandleReturnParam(event, jo);
			event.addReturnParam(jo.optInt("longest",deflongest));
			event.addReturnParam(jo.optString("name"));
			event.addReturnParam(jo);
			return bRet;
		}
	}

}
