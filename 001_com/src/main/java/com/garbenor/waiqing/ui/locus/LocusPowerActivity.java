/*
 * Shows a table for one user and one day, loaded from "/loc/Locus/Powerlist". onCreate registers
 * GetRunner for that code, gives the PowerAdapter to setSimpleInfo, and adds a plugin that
 * supplies the "uid" and "day" parameters. GetRunner posts the request and parses the column
 * titles and the rows. It then computes each row's pixel height by laying out every cell's text at
 * its column's width, and returns the items followed by the titles. onGetEventSuccess copies the
 * titles into the adapter before the superclass handles the event. The adapter takes its column
 * count, header text and widths from those titles, and its row heights from the precomputed items.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.table.TableBaseActivity;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocusPowerActivity extends TableBaseActivity{
	
	/**
	 * Assigned in onCreate; onGetEventSuccess refills its titles after each successful load.
	 */
	private PowerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same string is the event code here and the POST path in GetRunner.
		mEventManager.registerEventRunner("/loc/Locus/Powerlist", new GetRunner());
		setSimpleInfo("/loc/Locus/Powerlist", mAdapter = new PowerAdapter(), null);
		// "day" is the getTime() value as a decimal string, and "uid" comes from the "id" extra.
		registerPlugin(new SimpleHttpParamActivityPlugin("uid", getIntent().getStringExtra("id"))
				.addKeyValue("day", String.valueOf(getTime())));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.locus_power_activity;
		// String.valueOf turns a missing "name" extra into the text "null" rather than throwing.
		ba.mTitleText = new StringBuilder(String.valueOf(getIntent().getStringExtra("name")))
			.append(getString(R.string.locus_power))
			.append("(").append(DateFormatUtils.format(getTime(), DateFormatUtils.getBarsYMd())).append(")")
			.toString();
	}
	
	/**
	 * The keys id, name and time are the extras that onCreate, onInitAttribute and getTime read.
	 */
	static Bundle buildLaunchBundle(String id,String name,long time){
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("name", name);
		b.putLong("time", time);
		return b;
	}
	
	/**
	 * Recomputed on each call. Without a "time" extra it uses XApplication.getFixSystemTime(). The
	 * result titles the screen and is sent as the day parameter.
	 */
	public long getTime(){
    	return WUtils.getDayZeroClockSecond(getIntent().getLongExtra("time", XApplication.getFixSystemTime()));
    }

	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return null;
	}

	@Override
	protected void onGetEventSuccess(Event event) {
		// Titles are replaced only on success. Clearing first keeps repeated loads from appending
		// duplicate columns. Index 1 matches GetRunner's return order: items at 0, titles at 1.
		if(event.isSuccess()){
			mAdapter.mTitles.clear();
			mAdapter.mTitles.addAll((List<String>)event.getReturnParamAtIndex(1));
		}
		
		super.onGetEventSuccess(event);
	}
	
	private static class GetRunner extends XHttpRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception{
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			JSONObject jo = doPost(event, "/loc/Locus/Powerlist", params);
			List<PowerItem> items = new ArrayList<LocusPowerActivity.PowerItem>();
			// Titles are parsed even when "list" is absent. In that case items stays empty and the
			// event still succeeds.
			List<String> titles = JsonParseUtils.parseArrays(jo, "title", String.class);
			if(jo.has("list")){
				JSONArray ja = jo.getJSONArray("list");
				// measure row heights with the same text setup as the table cells
				View view = SystemUtils.inflate(XApplication.getApplication(), R.layout.common_adapter_table_item);
				TextView tvCompute = (TextView) view.findViewById(R.id.tv);
				// 14sp matches getView, so the paint measures text exactly as the cells will draw
				// it.
				tvCompute.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				TextPaint paint = tvCompute.getPaint();
				for(int i=0,size = ja.length();i<size;i++){
					PowerItem pi = new PowerItem();
					// Each row is a JSON array of strings whose positions line up with the titles.
					pi.items = JsonParseUtils.parseArrays(ja.getJSONArray(i), String.class);
					int index = 0;
					for(String sCompute:pi.items){
						StaticLayout staticLayout;
						// The location column is 140dp wide to match getWidth. Every other column
						// is 85dp wide. Both are measured less the 12dp of left and right padding.
						if(WUtils.getString(R.string.location).equals(WUtils.getItem(index, titles))){
							staticLayout = createStaticLayout(sCompute, paint, WUtils.dipToPixel(140) - WUtils.dipToPixel(12));
						}else{
							staticLayout = createStaticLayout(sCompute, paint, WUtils.dipToPixel(85) - WUtils.dipToPixel(12));
						}
						// pi.height ends as the tallest cell's text height in this row.
						int height = staticLayout.getHeight();
						if(height > pi.height){
							pi.height = height;
						}
						++index;
					}
					// Adds the 12dp of vertical padding from getView's 6dp top and bottom, then
					// raises the result to at least 50dp. At density 1, a 40px cell gives 52px,
					// while a 20px one gives 32px, which becomes 50px.
					pi.height += WUtils.dipToPixel(12);
					if(pi.height < WUtils.dipToPixel(50)){
						pi.height = WUtils.dipToPixel(50);
					}
					items.add(pi);
				}
			}
			// This order is what onGetEventSuccess relies on when it reads index 1.
			event.addReturnParam(items);
			event.addReturnParam(titles);
			event.setSuccess(true);
		}
		
		private StaticLayout createStaticLayout(CharSequence source,TextPaint paint,int width){
			// Uses a spacing multiplier of 1, 1px of extra spacing, and font padding included.
			return new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
		}
	}
	
	private static class PowerItem{
		/**
		 * Starts empty so a row with no parsed cells still iterates and displays safely.
		 */
		public List<String> items = Collections.emptyList();
		public int height;
	}
	
	private static class PowerAdapter extends TableSetAdapter<PowerItem>{
		
		private List<String> mTitles = new ArrayList<String>();

		@Override
		public int getColumnCount() {
			return mTitles.size();
		}

		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
			}
			updateCommonUI(convertView, row, column);
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			// 6dp on every side adds up to the 12dp that GetRunner subtracts from widths and adds
			// to heights.
			int dis = WUtils.dipToPixel(6);
			tv.setPadding(dis, dis, dis, dis);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Row -1 takes its text from mTitles in normal_black. Column -1 gets no text set.
			if(row == -1){
				SystemUtils.setTextColorResId(tv, R.color.normal_black);
				if(column >= 0){
					tv.setText(WUtils.getItem(column, mTitles));
				}
			}else{
				PowerItem item = (PowerItem) getItem(row);
				if(column >= 0){
					tv.setText(WUtils.getItem(column, item.items));
				}
			}
			return convertView;
		}
		
		@Override
		public int getWidth(int column) {
			// Column -1 is given zero width. Only the location title gets 140dp; other columns
			// fall back to the superclass.
			if(column == -1){
				return 0;
			}else{
				String key = WUtils.getItem(column, mTitles);
				if(!TextUtils.isEmpty(key)){
					if(key.equals(WUtils.getString(R.string.location))){
						return WUtils.dipToPixel(140);
					}
				}
			}
			return super.getWidth(column);
		}

		@Override
		public int getHeight(int line) {
			// Data rows use the height precomputed in GetRunner, and other indexes defer to the
			// superclass.
			if(line >= 0){
				PowerItem item = (PowerItem) getItem(line);
				return item.height;
			}
			return super.getHeight(line);
		}
	}

}
