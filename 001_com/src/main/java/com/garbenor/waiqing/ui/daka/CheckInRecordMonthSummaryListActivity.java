/*
 * Shows one month of check-in records as a grouped table: one collapsible section per group, one
 * row per person and one column per header sent by the server, each cell holding a count. A load
 * runs on create, from the refresh plugin and whenever the date bar picks a new month. Each load
 * sends the monthdetail request with the intent's 'id' plus values added through the activity's
 * plugins. onEventRunEnd stores the headers, gives each group its people and swaps the sections
 * in. Tapping a filled cell opens that person's month detail for the chosen month, and tapping a
 * section title folds or unfolds it.
 */
package com.garbenor.waiqing.ui.daka;

import android.os.Bundle;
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
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.table.SectionTableAdapter;
import com.garbenor.waiqing.ui.a.table.SectionTableSetAdapter;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRecordMonthSummaryListActivity extends PullToRefreshActivity implements ChooseYMDateBar.OnChooseDateListener{

	private static final String EventCode_MonthDetail = "/attendance/attendance/monthdetail";
	private ChooseYMDateBar mChooseDateBar;
	/**
	 * Column labels from the last successful response; while null, getColumnCount returns 0.
	 */
	ArrayList<String> head;
	ArrayList<XFGroupDakaInfo> groupitems;
	private ExSectionTableSetAdapter mUserDakaTableAdapter;
	private ExSectionTableAdapter mTableAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		disableRefresh();
		TabButtonAdapter tba = WUtils.initBottomTabUI(this);
		mChooseDateBar = new ChooseYMDateBar().setIsLimit(true);
		if(mChooseDateBar!=null)mChooseDateBar.create(this, tba, this);
		
        // Groups are parsed from the response's 'items' array; GetRunner also appends the 'head'
        // array as an extra return value.
        mEventManager.registerEventRunner(EventCode_MonthDetail, 
        		new GetRunner(EventCode_MonthDetail,XFGroupDakaInfo.class).jsonListKey("items"));
		mPullToRefreshPlugin.setAdapterEmptyChecker(
				new CheckInRecordUserMonthDetailActivity.UserMonthAdapterEmptyChecker(mTableAdapter, null).setIsTable(true));
		setNoResultText(getString(R.string.daka_today_detail_no_result));
		
		registerPlugin(new CheckInRecordFindActivityPlugin(tba));
		this.registerPlugin(new RefreshActivityPlugin(){
			@Override
			public void onRefresh() {
				CheckInRecordMonthSummaryListActivity.this.onPullDownToRefresh();
			}});
		
		// Loads the current month at once; later loads come from the refresh plugin and
		// onDateChanged.
		onPullDownToRefresh();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
	}
	
	/**
	 * Builds the keys this activity reads from its intent: 'id' becomes the request uid and 'name'
	 * goes into the title; 'time' is stored as well.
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
		SectionAdapter sectionadapter = new SectionAdapter();
		
		// The set adapter holds the cell data and draws the cells, and the section adapter wraps
		// it to draw the group headers; onEventRunEnd fills the set adapter.
		mUserDakaTableAdapter = new ExSectionTableSetAdapter();
		mTableAdapter = new ExSectionTableAdapter(mUserDakaTableAdapter);
		sectionadapter.addSection(mTableAdapter);
		return sectionadapter;
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEvent(EventCode_MonthDetail, buildHttpValues());
	}
	

	/**
	 * uid comes from the launch intent's 'id' extra, and WUtils then adds further values through
	 * this activity's plugins.
	 */
	public HashMap<String,String> buildHttpValues(){
		HashMap<String,String> values = new HashMap<String,String>();
		values.put("uid", this.getIntent().getStringExtra("id"));
		WUtils.buildHttpValuesByPlugin(this, values);
		return values;
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
	}

	@Override
	public void onDateChanged(long l) {
		onPullDownToRefresh();
	}
	
	/**
	 * Title combines the 'name' extra with the chosen month formatted as year-month.
	 */
	public void updateTitle(){
		mTextViewTitle.setText(getString(
				R.string.daka_user_month_record_title,
				this.getIntent().getStringExtra("name"),
				DateFormatUtils.format(mChooseDateBar.getChooseTime()/1000, DateFormatUtils.getYM()) ));
	}
	
    /**
     * A text color resource id paired with a literal ARGB background, used for cells with a
     * positive count.
     */
    public static class ColorInfo{
    	public ColorInfo(int tvColorId, int bgColor) {
			this.tvColorId = tvColorId;
			this.bgColor = bgColor;
		}
    	
		int tvColorId,bgColor;
    }
    private class ExSectionTableSetAdapter extends SectionTableSetAdapter<XFGroupDakaInfo, XFMonthDakaInfo>
			implements View.OnClickListener{

    	/**
    	 * Keyed by header text, so a server header picks these colors only if it matches one of
    	 * these localized strings exactly.
    	 */
    	private HashMap<String, ColorInfo> mMapHeadToColorId = new HashMap<String, ColorInfo>();
		public ExSectionTableSetAdapter() {
			mMapHeadToColorId.put(FunUtils.getFunName("2", null), new ColorInfo(R.color.daka_askleave,0xffe4f5fd));
			mMapHeadToColorId.put(FunUtils.getFunName("3", null), new ColorInfo(R.color.daka_askleave,0xffe4f5fd));
			
			mMapHeadToColorId.put(getString(R.string.daka_not_checkin), new ColorInfo(R.color.daka_nodaka,0xfffcedea));
			mMapHeadToColorId.put(getString(R.string.daka_late), new ColorInfo(R.color.daka_late,0xfff8ebf5));
			mMapHeadToColorId.put(getString(R.string.daka_leave_early), new ColorInfo(R.color.daka_late,0xfff8ebf5));
			
			mMapHeadToColorId.put(getString(R.string.daka_error), new ColorInfo(R.color.daka_time_error,0xffffefe5));
			mMapHeadToColorId.put(getString(R.string.daka_time_error), new ColorInfo(R.color.daka_time_error,0xffffefe5));
			mMapHeadToColorId.put(getString(R.string.daka_loc_error), new ColorInfo(R.color.daka_time_error,0xffffefe5));
			
			mViewProvider = new BaseTableAdapterViewProvider(this);
		}

		@Override
		public int getColumnCount() {
			return head==null?0:head.size();
		}
		private BaseTableAdapterViewProvider mViewProvider;
		@Override
		public View getView(int row, int column, View view, ViewGroup parent) {
			// Cells start disabled on every call, including reused views; only data cells that
			// have a value are enabled again below.
			view = mViewProvider.getView(row, column, view, parent);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			view.setEnabled(false);
			// Row -1 is the header row and column -1 the name column; the corner where they meet
			// shows the chosen month.
			if(row==-1&&column==-1){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
				tv.setText(DateFormatUtils.format(mChooseDateBar.getChooseTime()/1000, DateFormatUtils.getYM()));
			}else{
				XFMonthDakaInfo obj = (XFMonthDakaInfo) getItem(row);
				if(column==-1){
					SystemUtils.setTextColorResId(tv, R.color.normal_black);
					tv.setText(obj.uname);
				}else{
					if(row==-1){
						tv.setText(head.get(column));
					}else{
						// A person with no 'data' array, or fewer values than headers, gets blank
						// cells; for example, 3 values under 5 headers leave columns 3 and 4
						// empty.
						if(obj.dakas==null||obj.dakas.size()<=column){
							tv.setText("");
						}else{
							view.setEnabled(true);
							int num = SystemUtils.safeParseInt(obj.dakas.get(column));
							// Only a positive count is colored; the column's header picks the
							// colors, and an unknown header falls back to the ask-leave text color
							// and its blue background.
							if(num>0){
								String head1 = head.get(column);
								ColorInfo ci = mMapHeadToColorId.get(head1);
								if(ci==null){
									SystemUtils.setTextColorResId(tv, R.color.daka_askleave);
									view.setBackgroundColor(0xffe4f5fd);
								}else{
									SystemUtils.setTextColorResId(tv, ci.tvColorId);
									view.setBackgroundColor(ci.bgColor);
								}
							}
							tv.setText(String.valueOf(num));
							// The tag carries the person to onClick.
							view.setTag(obj);
						}
					}
				}
			}
			return view;
		}

		@Override
		public int getWidth(int column) {
			// Every column is 85dp wide and every row 50dp high, converted to pixels.
			return SystemUtils.dipToPixel(XApplication.getApplication(), 85);
		}

		@Override
		public int getHeight(int row) {
			return SystemUtils.dipToPixel(XApplication.getApplication(), 50);
		}

		@Override
		public void onClick(View v) {
			// A view with no person tag does nothing; a tagged cell opens that person's month
			// detail for the currently chosen month.
			XFMonthDakaInfo d = (XFMonthDakaInfo) v.getTag();
			if(d!=null){
				SystemUtils.launchActivity(CheckInRecordMonthSummaryListActivity.this, 
						CheckInRecordUserMonthDetailActivity.class, 
						CheckInRecordUserMonthDetailActivity.buildLaunchBundle(d.uid,d.uname,mChooseDateBar.getChooseTime()));
			}
		}
    }
    
	private class ExSectionTableAdapter extends SectionTableAdapter<XFGroupDakaInfo, XFMonthDakaInfo>
			implements View.OnClickListener{

		public ExSectionTableAdapter(
				SectionTableSetAdapter<XFGroupDakaInfo, XFMonthDakaInfo> adapter) {
			super(CheckInRecordMonthSummaryListActivity.this, adapter);
		}

		@Override
		public View getSectionView(XFGroupDakaInfo section,
				View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.daka_adapter_tableheader);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			// For example, a group named Sales with num 12 shows 'Sales (12' followed by the
			// localized people word and ')'.
			title.setText(section.name + " ("+section.num+getString(R.string.people)+")");
			title.setOnClickListener(this);
			title.setTag(section);
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					mUserDakaTableAdapter.isCollapse(section) ? R.drawable.tour_note_down : R.drawable.tour_note_up, 0);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			XFGroupDakaInfo section = (XFGroupDakaInfo) v.getTag();
			// The title's tag, set in getSectionView, names the group whose collapse state is
			// flipped.
			mUserDakaTableAdapter.collapseSection(section,
					!mUserDakaTableAdapter.isCollapse(section));
		}
		
	}
	
	private static class GetRunner extends SimpleGetListRunner{

		public GetRunner(String code,Class<?> clazz) {
			super(code, clazz);
		}
		
	    @Override
	    protected boolean onHandleReturnParam(Event event,JSONObject jobj) throws Exception{
	    	boolean bRet = super.onHandleReturnParam(event,jobj);
			List<String> heads = JsonParseUtils.parseStringArray(jobj.getJSONArray("head"));
			event.addReturnParam(heads);
	    	return bRet;
	    }
	}
	
	public static class XFMonthDakaInfo{
		/**
		 * Plain fields are filled by JsonParseUtils, and the 'data' array becomes the per-column
		 * count strings. If 'data' is missing, the exception is only printed and dakas stays null,
		 * which getView shows as blank cells.
		 */
		public XFMonthDakaInfo(JSONObject jobject) {
			JsonParseUtils.parse(jobject, this);
			try {
				dakas = JsonParseUtils.parseArrays(jobject.getJSONArray("data"), String.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String uid;
		String uname;
		List<String> dakas;
	}
	private static class XFGroupDakaInfo{
		String name = "name";
		String num = "num";
		List<XFMonthDakaInfo> dakas;
		public XFGroupDakaInfo(JSONObject jobject) {
			JsonParseUtils.parse(jobject, this);
			try {
				// 'lists' holds the group's people; if it is missing, dakas stays null and is
				// passed as is to setSectionItems.
				dakas = JsonParseUtils.parseArrays(jobject.getJSONArray("lists"), XFMonthDakaInfo.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
    @SuppressWarnings("unchecked")
    @Override
    public void onEventRunEnd(Event event) {
    	super.onEventRunEnd(event);
    	
    	if(EventCode_MonthDetail.equals(event.getStringCode())){
    		if(event.isSuccess()){
    			// Index 0 holds the groups parsed from 'items', and index 2 the header list
    			// appended by GetRunner.
    			groupitems = (ArrayList<XFGroupDakaInfo>) event.getReturnParamAtIndex(0);
    			head = (ArrayList<String>) event.getReturnParamAtIndex(2);
    			// Each group gets its people before the sections are replaced, so the new sections
    			// already have their rows.
    			for(XFGroupDakaInfo item : groupitems){
    				mUserDakaTableAdapter.setSectionItems(item, item.dakas);
    			}
    			mUserDakaTableAdapter.replaceSections(groupitems);
    			// Runs only after a successful load, so the no-result text reflects the data just
    			// received.
    			checkNoResult();
    		}
    	}
    }
    
}
