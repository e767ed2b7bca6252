/*
 * Shows a user's per-day movement history for one month and lets the user pick a day to return.
 * The user id from the "id" extra and the month from the date bar become HTTP parameters for the
 * LocusHistory list request. Pull-to-refresh loads the rows into HistoryLocusAdapter. When the
 * chosen month is the current one, the adapter also puts a synthetic row for "now" at the top,
 * built from the "length" and "status" extras. Tapping a row ends the activity with that row's
 * timestamp.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;

import org.json.JSONObject;

public class HistoryLocusActivity extends PullToRefreshTabButtonActivity{
	
	private ChooseYMDateBar mChooseDateBar;
	private HistoryLocusAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shown when the list request returns no rows.
		setNoResultTextId(R.string.history_guiji_no_result);
		String id = getIntent().getStringExtra("id");
		registerPlugin(new SimpleHttpParamActivityPlugin("uid", id));
		
		ChooseYMDateBar.TitleTimeChooseDateListener chooseDateListener =
				new ChooseYMDateBar.TitleTimeChooseDateListener(this);
		mChooseDateBar = new ChooseYMDateBar()
		.setIsMonthHttpValue(false)
		.setHttpKey("month_time")
		.setIsLimit(true)
		.create(this, mTabButtonAdapter, chooseDateListener);
		// Sets the initial title from the current corrected system time, before the user picks any
		// month.
		chooseDateListener.updateTitle(XApplication.getFixSystemTime());
		
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
		mEventManager.registerEventRunner(URLUtils.LocusHistory, new SimpleGetListRunner(URLUtils.LocusHistory, HistoryLocus.class));
        // mAdapter must already hold the adapter from onCreateAdapter here; a null adapter would
        // reach the refresh plugin.
        registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
        		.setLoadEventCode(URLUtils.LocusHistory)
        		.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)))
        ;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.history_guiji;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new HistoryLocusAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		Object o = parent.getItemAtPosition(position);
		// Only HistoryLocus rows return a result. The "time" extra carries the row's timestamp in
		// milliseconds, including the synthetic current-time row.
		if(o != null && o instanceof HistoryLocus){
			HistoryLocus hl = (HistoryLocus) o;
			Intent it = new Intent();
			it.putExtra("time", hl.timeStamp);
			setResult(RESULT_OK, it);
			finish();
		}
	}
	
	/**
	 * Maps the server status code to a label and colour. For example, "3" shows
	 * history_guiji_not_agree in orange. Null or any unlisted code clears the text.
	 */
	static void setLocusStatus(TextView tvStatus, String status){
		if("1".equals(status)){
			tvStatus.setText(WUtils.getString(R.string.locus_normal));
			SystemUtils.setTextColorResId(tvStatus, R.color.green);
		}else if("2".equals(status)){
			tvStatus.setText(WUtils.getString(R.string.history_guiji_not_set));
			SystemUtils.setTextColorResId(tvStatus, R.color.blue);
		}else if("3".equals(status)){
			tvStatus.setText(WUtils.getString(R.string.history_guiji_not_agree));
			SystemUtils.setTextColorResId(tvStatus, R.color.orange);
		}else if("4".equals(status)){
			tvStatus.setText(WUtils.getString(R.string.history_guiji_empty));
			SystemUtils.setTextColorResId(tvStatus, R.color.orange);
		}else if("5".equals(status)){
			tvStatus.setText(WUtils.getString(R.string.history_guiji_incomplete));
			SystemUtils.setTextColorResId(tvStatus, R.color.orange);
		}else{
			tvStatus.setText(null);
		}
	}
	
	/**
	 * Appends the kilometre unit to the raw server value, so "12.5" becomes "12.5" plus the
	 * kilometer string. A null or empty value clears the field.
	 */
	static void setDistance(TextView tvDistance,String distance){
		if(TextUtils.isEmpty(distance)){
			tvDistance.setText(null);
		}else{
			tvDistance.setText(distance + WUtils.getString(R.string.kilometer));
		}
	}
	
	/**
	 * One history row. The id, day, length and status fields are filled from the list response.
	 * timeStamp is derived from them afterwards.
	 */
	static class HistoryLocus extends IDObject{
		private static final long serialVersionUID = 1L;
		String day;
		String length;
		String status;
		
		/**
		 * Milliseconds, as required by Calendar.setTimeInMillis in getView and by the "time"
		 * result extra.
		 */
		long timeStamp;
		
		public HistoryLocus(String id) {
			super(id);
		}
		
		/**
		 * Runs after JSON parsing, when day is set, and turns it into a timestamp using the
		 * DirectYMd pattern.
		 */
		public void onJsonParseEnd(JSONObject joResponse) {
			timeStamp = DateFormatUtils.parseTime(day, DateFormatUtils.getDirectYMd());
		}
	}
	
	static class ViewHolder extends SimpleViewHolder{
		/**
		 * These field initializers run only after super(view) returns, so findView works on the
		 * view given to the holder.
		 */
		TextView mTextViewTime 		= (TextView) findView(R.id.tvTime);
		TextView mTextViewDistance	= (TextView) findView(R.id.tvDistance);
		TextView mTextViewStatus 	= (TextView) findView(R.id.tvStatus);

		public ViewHolder(View view) {
			super(view);
		}
	}
	
	private class HistoryLocusAdapter extends SetBaseAdapter<HistoryLocus>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A fresh view gets a holder stored as its tag, and a reused view
			// gets its holder back from that tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_adapter_history);
				holder = new ViewHolder(convertView);
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			HistoryLocus locus = (HistoryLocus) getItem(position);
			// DateFormatUtils.format is given seconds here, hence the division of the millisecond
			// timestamp by 1000.
			holder.mTextViewTime.setText(DateFormatUtils.format(locus.timeStamp / 1000, DateFormatUtils.getMd()));
			
			// The calendar is shared per thread and reused, so setTimeInMillis must overwrite it
			// before each read.
			Calendar c = DateUtils.ThreadLocalCalendar.get();
			c.setTimeInMillis(locus.timeStamp);
			int day = c.get(Calendar.DAY_OF_WEEK);
			if(day == Calendar.SATURDAY){
				holder.mTextViewTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.track_tag_saturday, 0);
			}else if (day == Calendar.SUNDAY) {
				holder.mTextViewTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.track_tag_sunday, 0);
			}else{
				// Clears the weekend tag on weekdays; otherwise a recycled row could keep a
				// Saturday or Sunday drawable.
				holder.mTextViewTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// Statuses "2" and "3" hide the distance even when length is present.
			if("2".equals(locus.status) || "3".equals(locus.status)){
				holder.mTextViewDistance.setText(null);
			}else{
				setDistance(holder.mTextViewDistance, locus.length);
			}
			setLocusStatus(holder.mTextViewStatus, locus.status);
			return convertView;
		}
		
		@Override
		public <T extends HistoryLocus> void replaceAll(Collection<T> collection) {
			super.replaceAll(collection);
			// The synthetic row is added only when the date bar's chosen time falls in the same
			// month as the current time.
			if(DateUtils.isInSameMonth(mChooseDateBar.getChooseTime(), XApplication.getFixSystemTime())) {
				// Gets a random UUID as its id. Its day is never set, so onJsonParseEnd does not
				// run for it and timeStamp is set directly below.
				HistoryLocus historyLocus = new HistoryLocus(UUID.randomUUID().toString());
				historyLocus.length = getIntent().getStringExtra("length");
				historyLocus.status = getIntent().getStringExtra("status");
				historyLocus.timeStamp = XApplication.getFixSystemTime();
				// Inserted at position 0, so it sits above the server rows.
				addItemWithoutAnim(0, historyLocus);
			}
		}
	}
}
