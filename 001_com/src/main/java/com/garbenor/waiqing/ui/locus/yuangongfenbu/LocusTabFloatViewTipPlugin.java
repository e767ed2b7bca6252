/*
 * Drives a floating tip bar over a tabbed pager of location pages and holds the subordinate filter
 * the user has chosen. A chooser result that arrives with this plugin's request code stores the
 * selected users. reload then moves the pager to its first page and reloads every
 * RefreshLookSubordinatePlugin of that page's activity. Each tab's activity id maps to a
 * registered handler, which shapes the tip when its page is selected and handles its clicks.
 * addHttpParams turns the stored selection into request parameters.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.activity.XViewPagerActivityGroup;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class LocusTabFloatViewTipPlugin  extends ActivityPlugin<TitleTabViewPagerActivityGroup> implements View.OnClickListener,BaseLocusTabActivity.BaseLocusTabPageListener{
	// A null value means no filter; hasselectedusers and addHttpParams test this, and the tip's
	// clear action sets it back to null.
	protected ArrayList<BaseUser> selectusers;
	protected LinearLayout searchtip;
	protected TextView subtip1;
	protected View divider;
	protected TextView subtip2;
	private Integer currentActivityID;
	// The chooser must be started with this request code for onActivityResult to accept its
	// result; getRequestCode exposes it.
	private final int selectSubordinateCode = 101010;
	private String HttpParamsUidKey = "uid_str";
	private String HttpParamsDepartmentKey = "dept_str";
	private BaseSubordinateLocationDataManager manager;
	private HashMap<Integer, ChiledTabFloatViewTipHandler> chiledTabFloatViewTipHandler;
	public LocusTabFloatViewTipPlugin(BaseSubordinateLocationDataManager manager) {
		this.manager = manager;
		chiledTabFloatViewTipHandler = new HashMap<Integer, LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler>();
	}
	
	/**
	 * 注册指定id的FloatViewTipHandler
	 */
	public void registerChiledTabFloatViewTipHandler(int activityid,ChiledTabFloatViewTipHandler hander){
		// Registering the same id again replaces the earlier handler, and the handler gets this
		// plugin so its click handling can clear the selection and reload.
		this.chiledTabFloatViewTipHandler.put(activityid, hander);
		hander.setLocusTabFloatViewTipPlugin(this);
	}
	/**
	 * 设置改变过滤人员时Http请求参数的key
	 */
	public LocusTabFloatViewTipPlugin setHttpParamsKey(String user,String dep){
		this.HttpParamsUidKey = user;
		this.HttpParamsDepartmentKey = dep;
		return this;
	}

	@Override
	public void onAttachActivity(TitleTabViewPagerActivityGroup activity) {
		super.onAttachActivity(activity);
		mActivity = activity;
		// The tip starts hidden and slightly transparent; handlers decide when it shows.
		searchtip = (LinearLayout) activity.findViewById(R.id.searchtip);
		ViewHelper.setAlpha(searchtip, 0.92f);
		subtip1 = (TextView) activity.findViewById(R.id.subtip1);
		divider = activity.findViewById(R.id.divider);
		subtip2 = (TextView) activity.findViewById(R.id.subtip2);
		subtip2.setOnClickListener(this);
		searchtip.setVisibility(View.GONE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == selectSubordinateCode && resultCode == Activity.RESULT_OK){
			// The chooser returns a DataContext under "result", and its object field is taken as
			// the selected user list.
			DataContext dc = (DataContext) data.getSerializableExtra("result");
			selectusers = (ArrayList<BaseUser>) dc.object;
			try {
				reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected void reload() throws Exception{
		// The pager and the child lookup of XViewPagerActivityGroup are reached by reflection; a
		// failure throws, and the callers only print the stack trace.
		Field field = XViewPagerActivityGroup.class.getDeclaredField("mViewPager");
		field.setAccessible(true);
		ViewPager mViewPager = (ViewPager) field.get(mActivity);
		mViewPager.setCurrentItem(0);
		Method m = XViewPagerActivityGroup.class.getDeclaredMethod("getActivity", int.class);
		m.setAccessible(true);
		// Only the first page's child activity is reloaded, which matches the switch to item 0
		// above.
		BaseActivity child = (BaseActivity) m.invoke(mActivity, 0);
		List<RefreshLookSubordinatePlugin> pluginList = child.getPlugins(RefreshLookSubordinatePlugin.class);
		for(RefreshLookSubordinatePlugin p:pluginList){
			p.reload();
		}
	}
	@Override
	public void onClick(View v) {
		ChiledTabFloatViewTipHandler handler = getCurrentActivityFloatViewTipHandler();
		if(handler!=null){
			handler.handleViewClick(mActivity,v);
		}
		
	}
	public boolean hasselectedusers() {
		return selectusers != null;
	}

	@Override
	public void onPageSelected(Integer activityid,int position) {
		// The id is stored before the lookup, so later clicks on subtip2 go to the handler of the
		// last selected page.
		currentActivityID = activityid;
		ChiledTabFloatViewTipHandler handler = getCurrentActivityFloatViewTipHandler();
		if(handler!=null){
			handler.handleFloatTipWhenPageSelected(activityid,hasselectedusers(),searchtip, subtip1, divider, subtip2);
		}
	
	}
	protected ChiledTabFloatViewTipHandler getCurrentActivityFloatViewTipHandler(){
		// Before any page is selected the id is null; HashMap accepts a null key, so this returns
		// null and callers do nothing.
		return chiledTabFloatViewTipHandler.get(currentActivityID);
	}

	@Override
	public void onPageDataChanged(Integer activityid,int number) {
	}
	public int getNumberOfActivity(int activityid){
		// Without a manager this reports 0 entries, and getDataOfActivity returns null.
		return manager != null ? manager.getSubordinateLocation(activityid).size() : 0;
	}
	public List<LookSubordinatePlugin.SubordinateLocation> getDataOfActivity(int activityid){
		return manager != null ? manager.getSubordinateLocation(activityid) : null;
	}
	public void checkNeedHide() {
		searchtip.setVisibility(View.GONE);
	}
	public int getRequestCode() {
		return selectSubordinateCode;
	}
	public void addHttpParams(RequestParams params) {
		// Nothing is added for a null or empty selection. Example: department 5 with users 7 and 9
		// gives uid_str "7,9" and dept_str "5"; a selection with only departments still sends the
		// uid key, with an empty string.
		if (selectusers != null && selectusers.size() > 0) {
			StringBuffer dept_strbuffer = new StringBuffer();
			StringBuffer uid_strbuffer = new StringBuffer();
			for (BaseUser u : selectusers) {
				if (u.isDept()) {
					if (dept_strbuffer.length() > 0)
						dept_strbuffer.append(",");
					dept_strbuffer.append(u.getId());
				} else {
					if (uid_strbuffer.length() > 0)
						uid_strbuffer.append(",");
					uid_strbuffer.append(u.getId());
				}
			}
			params.put(HttpParamsUidKey, uid_strbuffer.toString());
			params.put(HttpParamsDepartmentKey, dept_strbuffer.toString());
		}
	}
	public ArrayList<BaseUser> getSelectusers() {
		return selectusers;
	}
	
	public int topMargin(){
		// Space to reserve below the tip; it is zero while the tip is hidden.
		return searchtip.getVisibility() == View.VISIBLE ? searchtip.getHeight() : 0;
	}
	
	/**
	 * 子TabActivity的FloatViewTip处理器
	 *
	 */
	public static abstract  class ChiledTabFloatViewTipHandler{
		protected LocusTabFloatViewTipPlugin locusTabFloatViewTip;
		protected void setLocusTabFloatViewTipPlugin(LocusTabFloatViewTipPlugin lp){
				locusTabFloatViewTip = lp;
		}
		
		protected void handleViewClick(Activity activity,View v){
			// Tapping subtip2 clears the selection and reloads the first page without a filter.
			if(v.getId() == R.id.subtip2){
				locusTabFloatViewTip.selectusers = null;
				try {
					locusTabFloatViewTip.reload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * FloatViewTip的具体处理代码
		 */
		public abstract void handleFloatTipWhenPageSelected(Integer activityId,boolean hasSelectedUsers,LinearLayout searchTip,TextView subTip1,View divider,TextView subTip2);
	}
}
