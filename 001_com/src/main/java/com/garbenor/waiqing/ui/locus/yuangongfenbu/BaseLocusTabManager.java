/*
 * Holds the tab configuration in insertion-ordered maps keyed by string resource id: child
 * activity class, indicator color resource and title handler. As the first page listener it
 * recolors the indicator bar for the selected tab and rewrites a tab's title as its count above
 * its name. Children must be registered before onInitTabTitleHandler, which builds a handler for
 * each tab registered with a color.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;

//管理器，作为BaseLocusTabPageListener接口实现，作为activity添加的第一个listener而存在
public class BaseLocusTabManager implements BaseLocusTabActivity.BaseLocusTabPageListener{

	/**
	 * Insertion order defines tab positions: the activity adds tabs in this order, and
	 * onPageSelected maps a position back to a key through asList.
	 */
	private LinkedMap<Integer, Class<? extends BaseActivity>> childActivity = new LinkedMap<Integer, Class<? extends BaseActivity>>();
	private LinkedMap<Integer,Integer>childIndicatorColorid = new LinkedMap<Integer, Integer>();
	private LinkedMap<Integer, BaseTabTitleHandler>childTitleHandler = new LinkedMap<Integer, BaseLocusTabManager.BaseTabTitleHandler>();
	
	private ImageView mImageViewIndicator;
	private BaseLocusTabActivity mTabactivity;
	private int defaultColor;
	
	public BaseLocusTabManager(BaseLocusTabActivity tabactivity,ImageView imageview){
		mImageViewIndicator = imageview;
		mTabactivity = tabactivity;
	}

	/**
	 * Handlers created here replace any registered earlier through registerChildTitleHandler for
	 * the same key, since put overwrites.
	 */
	public void onInitTabTitleHandler(){
		BaseTabTitleHandler titleHandler = null;
		for(Map.Entry<Integer, Integer> item:childIndicatorColorid.entrySet()){
			titleHandler = new BaseTabTitleHandler(mTabactivity.getTitleTextView(item.getKey()),WUtils.getString(item.getKey()));
			titleHandler.setTitleColor(item.getValue());
			childTitleHandler.put(item.getKey(), titleHandler);
		}
	}
	
	public void registerChildActivity(Integer name,Class<? extends BaseActivity> activity,int indicatorcolorId){
		childActivity.put(name,activity);
		childIndicatorColorid.put(name,indicatorcolorId);
	}
	
	public void registerChildTitleHandler(Integer name,BaseTabTitleHandler titleHandle){
		childTitleHandler.put(name, titleHandle);
	}
	
	public void setDefaultIndicatorColorid(int colorId){
		defaultColor = colorId;
	}
	
	public static class BaseTabTitleHandler{
		
		private String titlestr;
		private TextView title;
		
		public BaseTabTitleHandler(TextView title,String titlestr){
			this.titlestr = titlestr;
			this.title = title;
			this.title.setSingleLine(false);
			this.title.setGravity(Gravity.CENTER);
			this.title.setLines(2);
			this.title.setPadding(4, 0, 4, 0);
			this.title.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		public void setTitleColor(int colorId){
			// Loads a color state list so the title color can change with the tab's state, such as
			// selected.
			title.setTextColor(title.getContext().getResources().getColorStateList(colorId));
		}
		
		public void update(int number){
			// Example: number 3 with title "Online" gives "3\nOnline", shown on the two centered
			// lines set in the constructor.
			title.setText(new StringBuilder(String.valueOf(number)).append("\n").append(titlestr).toString());
		}
		
	}
	
	public LinkedMap<Integer, Class<? extends BaseActivity>> returnChildActivity(){
		return childActivity;
	}
	
	@Override
	public void onPageSelected(Integer id, int position) {
		// Ignores the passed id and derives the key from the position, so it relies on
		// childActivity order matching the pager order.
		id = childActivity.asList().get(position);
		if(childIndicatorColorid.containsKey(id)){
			// Uses the state list's color for the selected state, or 0 if it has none; tabs
			// without a registered color fall back to defaultColor.
			mImageViewIndicator.setBackgroundColor(
					mImageViewIndicator.getResources().getColorStateList(childIndicatorColorid.get(id))
					.getColorForState(new int[]{android.R.attr.state_selected}, 0));
		}
		else{
			mImageViewIndicator.setBackgroundColor(defaultColor);
		}
	}

	@Override
	public void onPageDataChanged(Integer id, int number) {
		if (childTitleHandler.containsKey(id)) {
			childTitleHandler.get(id).update(number);
		}
	}
}
