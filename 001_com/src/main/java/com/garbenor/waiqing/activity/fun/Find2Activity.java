/*
 * Filter screen that builds one list section per filter item of the current function and keeps
 * each item's current filter data in a map keyed by item id. Items report their changes through
 * onFilterDataChanged. Items that open other screens get a request code, so onActivityResult can
 * route each result back to them. When asked, it pushes the map to a FindReceiver's items and
 * refreshes that receiver. The title buttons clear every item or ask the parent to finish, and a
 * first-use tip floats in its own window until it is closed.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Find2Activity extends PullToRefreshActivity implements FindSourceInterface,FilterItem.FilterDataObserver{
	
	private SectionAdapter mSectionAdapter;
	private List<FilterItem> mFilterItems = new ArrayList<FilterItem>();
	/**
	 * Request codes assigned in onCreateAdapter, each mapped to the item that asked for it, so a
	 * result reaches only that item.
	 */
	private SparseArray<FilterItem> mMapRequestCodeToFilterItem = new SparseArray<FilterItem>();
	/**
	 * Current filter data per item id. It holds only non-null entries, because onFilterDataChanged
	 * removes the key when an item's data becomes null.
	 */
	private HashMap<String, DataContext> mMapDataContext = new HashMap<String, DataContext>();
	private HashMap<String, DataContext> mMapOldDataContext;
	/**
	 * Pre-incremented before use, so the first item that uses activity results gets 2501, the
	 * second 2502, and so on.
	 */
	private int mRequestCodeInc = 2500;
	private View mViewTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getViewTitle().setBackgroundResource(R.drawable.side_nav_bg);
		TextView tv = (TextView) WUtils.addTextButtonInTitleLeft(mRelativeLayoutTitle, R.string.clear_condition);
		tv.setBackgroundResource(R.drawable.selector_side_btn_60h);
		SystemUtils.setTextColorResId(tv, R.color.white);
		tv.setPadding(SystemUtils.dipToPixel(this, 4), 0, SystemUtils.dipToPixel(this, 4), 0);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears every item built in onCreateAdapter.
				for(FilterItem fi : mFilterItems){
					fi.clearFilterData();
				}
			}
		});
		
		TextView tvRight = (TextView) addTextButtonInTitleRight(R.string.ok);
		tvRight.setBackgroundResource(R.drawable.nav_btn_60h_p);
		tvRight.setPadding(SystemUtils.dipToPixel(this, 8), 0, SystemUtils.dipToPixel(this, 8), 0);
		SystemUtils.setTextColorResId(tvRight, R.color.white);
		
		getListView().setBackgroundColor(0xff292a2f);
		SystemUtils.setTextColorResId(getTextViewTitle(), R.color.white);
		
		disableRefresh();
		
		// Baseline that requestNotifyConditionChanged compares the current map against to decide
		// whether anything changed.
		mMapOldDataContext = WUtils.copyResults(this);
		
		// Shown while the stored "findtip" value is true, with true as the default; closeTip
		// stores false, so the tip does not come back.
		if(WQUserSharedPreferenceDefine.getBoolValue("findtip", true)){
			View v = SystemUtils.inflate(this, R.layout.tip_find);
			v.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeTip();
				}
			});
			mViewTip = v;
			WindowManager wm = getWindowManager();
			int width = SystemUtils.dipToPixel(this,280);
			// FLAG_NOT_FOCUSABLE leaves key input with the activity and lets touches outside the
			// tip pass through to it.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
		            PixelFormat.RGBA_8888);
			lp.gravity = Gravity.BOTTOM;
			lp.x = SystemUtils.dipToPixel(this,16);
			lp.y = SystemUtils.dipToPixel(this, 15);
			wm.addView(v, lp);
			
		}
	}
	
	public static void show(Activity activity){
		show(activity,null);
	}
	
	/**
	 * Does nothing unless the caller's parent implements FindActivityParent. The bundle is handed
	 * on for the find screen's intent.
	 */
	public static void show(Activity activity,Bundle b){
		Activity parent = activity.getParent();
		if(parent instanceof FindActivityParent){
			((FindActivityParent) parent).showFindActivity(Find2Activity.class, b);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.find;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tip was added straight to the WindowManager, so it is removed here. closeTip nulls
		// the field, so the view is never removed twice.
		if(mViewTip != null){
			getWindowManager().removeView(mViewTip);
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		
		// Filter data passed under "data" by the screen that opened this one. It may be null, and
		// an item with no entry is attached with a null DataContext.
		@SuppressWarnings("unchecked")
		HashMap<String, DataContext> dcs = (HashMap<String, DataContext>) getIntent().getSerializableExtra("data");
		for(FilterItem fi : fc.createFilterItems(this)){
			BaseAdapter adapter = fi.buildFilterAdapter(this);
			mFilterItems.add(fi);
			fi.setFilterDataObserver(this);
			DataContext dc = null;
			if(dcs != null){
				dc = dcs.get(fi.getId());
			}
			fi.attachFindActivity(this,dc);
			// Only items that start other screens get a request code, and it is registered in the
			// map before the item receives it.
			if(fi.useActivityResult()){
				mMapRequestCodeToFilterItem.put(++mRequestCodeInc, fi);
				fi.setActivityRequestCode(mRequestCodeInc);
			}
			mSectionAdapter.addSection(adapter);
		}
		// Runs as a second pass, so every item is created and attached before any item is told the
		// set is complete.
		for(FilterItem fi : mFilterItems){
			fi.setAllFilterItemCreated();
		}
		
		return mSectionAdapter;
	}
	
	/**
	 * Also called on every condition change request, so using the filter dismisses the tip for
	 * good.
	 */
	public void closeTip(){
		if(mViewTip != null){
			getWindowManager().removeView(mViewTip);
			mViewTip = null;
			WQUserSharedPreferenceDefine.setBoolValue("findtip", false);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Only asks the parent to finish. Nothing happens when the parent does not implement
		// FindActivityParent.
		super.onTitleRightButtonClicked(v);
		Activity parent = getParent();
		if(parent instanceof FindActivityParent){
			((FindActivityParent) parent).findFinish();
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every launch from this screen, including launches by filter items, carries the "find"
		// flag.
		ActivityValueTransfer.addContinueTransValue(intent, "find", true);
		super.startActivityForResult(intent, requestCode);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FilterItem fi = mMapRequestCodeToFilterItem.get(requestCode);
		if(fi != null){
			fi.activityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void requestNotifyConditionChanged(FindReceiver fr) {
		closeTip();
		// Does nothing when the current map equals the baseline. Otherwise each receiver item gets
		// its entry by id, or null if it has none, and then the receiver refreshes with the whole
		// map.
		if(!WUtils.isFindResultsEquals(mMapOldDataContext, mMapDataContext)){
			List<FilterItem> fis = fr.getAllFilterItems();
			if(fis != null){
				for(FilterItem fi : fis){
					fi.setCurrentFilterData(mMapDataContext.get(fi.getId()));
				}
				fr.refresh(mMapDataContext);
			}
		}
	}

	@Override
	public HashMap<String, DataContext> getMapDataContext() {
		return mMapDataContext;
	}

	@Override
	public void onFilterDataChanged(FilterItem fi) {
		DataContext dc = fi.getCurrentFilterData();
		if(dc == null){
			mMapDataContext.remove(fi.getId());
		}else{
			mMapDataContext.put(fi.getId(), dc);
		}
	}
}
