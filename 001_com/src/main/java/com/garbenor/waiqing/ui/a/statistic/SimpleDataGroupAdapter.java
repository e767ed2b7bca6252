/*
 * Builds header rows for grouped statistic data, showing each group's name followed by a count in
 * brackets. After any addNameInfo call, colors are looked up by name; otherwise icons are looked
 * up by type, with a fallback icon. setInfoAndIcon builds the text, and subclasses may override
 * onSetInfo to write the bracket contents themselves. Because isCollapseGroup returns false here,
 * the arrow is hidden.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class SimpleDataGroupAdapter<Item,Group extends SimpleDataGroup<Item>> extends DataGroupAdapter<Item, Group>{

	/**
	 * Maps each type to an icon and count style, used only while no name colors are registered.
	 */
	private SparseArray<TitleInfo> mMapTypeToTitleInfo = new SparseArray<TitleInfo>();
	private HashMap<String, Integer> mMapNameToColor = new HashMap<String, Integer>();
	private boolean mUseNum;
	private boolean mUseName;
	private boolean mIsTab = true;
	
	private static class TitleInfo{
		int iconId;
		boolean onlyTimeNum;
		public TitleInfo(int resId){
			iconId = resId;
		}
		public TitleInfo(int resId,boolean bOnlyTimeNum){
			iconId = resId;
			onlyTimeNum = bOnlyTimeNum;
		}
	}
	
	public SimpleDataGroupAdapter(){
	}
	
	/**
	 * Registering the same type again replaces its earlier entry.
	 */
	public SimpleDataGroupAdapter addTypeInfo(int type,int iconResId){
		mMapTypeToTitleInfo.put(type, new TitleInfo(iconResId));
		return this;
	}
	
	public SimpleDataGroupAdapter addTypeInfo(int type,int iconResId,boolean bOnlyTimeNum){
		mMapTypeToTitleInfo.put(type, new TitleInfo(iconResId,bOnlyTimeNum));
		return this;
	}
	
	/**
	 * Switches every header to name-based coloring from then on.
	 */
	public SimpleDataGroupAdapter addNameInfo(String name,int color){
		mUseName = true;
		mMapNameToColor.put(name, color);
		return this;
	}
	
	public SimpleDataGroupAdapter setUseNum(boolean b){
		mUseNum = b;
		return this;
	}
	
	@Override
	public boolean isCollapseGroup() {
		return false;
	}
	
	@Override
	public View getGroupHeadView(Group group,int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			int layoutId = R.layout.common_statistic_adapter_data_group;
			convertView = SystemUtils.inflate(parent.getContext(), layoutId);
			// Minimum height and background are applied only at inflation, so they stay on
			// recycled views.
			if(mIsTab){
				convertView.setMinimumHeight(WUtils.dipToPixel(30));
				convertView.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
			}
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.ivIcon);
		TextView tv = (TextView)convertView.findViewById(R.id.tvInfo);
		ImageView ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
		if(mUseName){
			// Every group name must be registered, because a missing name yields null and unboxing
			// it to int throws. The color is stored back as hex, e.g. 0xffff0000 becomes
			// "ffff0000", for setInfoAndIcon to read.
			int color = mMapNameToColor.get(group.name);
			group.color = Integer.toHexString(color);
			setInfoAndIcon(tv, iv, group, 0, false);
		}else{
			TitleInfo ti = mMapTypeToTitleInfo.get(group.type);
			if(ti != null){
				setInfoAndIcon(tv, iv, group,ti.iconId,ti.onlyTimeNum);
			}else{
				setInfoAndIcon(tv, iv, group,R.drawable.adnim_circle_orange,false);
			}
		}
		if(isCollapseGroup()){
			ivArrow.setVisibility(View.VISIBLE);
			if(isCollapse(group)){
				ivArrow.setImageResource(R.drawable.tour_note_down);
			}else{
				ivArrow.setImageResource(R.drawable.tour_note_up);
			}
		}else{
			ivArrow.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setInfoAndIcon(TextView tv,ImageView iv,Group group ,int icon,boolean onlyTimeNum){
		StringBuffer sb = new StringBuffer();
		sb.append(group.name).append("(");
		// If onSetInfo returns true, the default text below is skipped, but the closing bracket is
		// still added.
		if(!onSetInfo(tv,sb,group)){
			if(mUseNum){
				sb.append(group.num).append(WUtils.getString(R.string.ren));
			}else{
				// In this mode person_num is shown through the time-count format, without the
				// person suffix.
				if(onlyTimeNum){
					sb.append(XApplication.getApplication().getString(R.string.daka_person_time_num, group.person_num));
				}else{
					// For example, time_num "3" and person_num 5 give the time-count format of 3,
					// then "/5", then the person suffix. Without time_num the result is just "5"
					// plus the suffix.
					if(TextUtils.isEmpty(group.time_num)){
						sb.append(group.person_num);
					}else{
						sb.append(XApplication.getApplication().getString(R.string.daka_person_time_num, group.time_num)).append("/").append(group.person_num);
					}
					sb.append(WUtils.getString(R.string.ren));
				}
			}
		}
		sb.append(")");
		tv.setText(sb.toString());
		// In tab mode the icon keeps its space but is hidden, and the text is gray. Otherwise a
		// set group color tints the text and draws a hollow circle in place of the icon.
		if(mIsTab){
			iv.setVisibility(View.INVISIBLE);
			SystemUtils.setTextColorResId(tv, R.color.gray);
		}else{
			iv.setVisibility(View.VISIBLE);
			if(group.color == null){
				iv.setImageResource(icon);
			}else{
				int color = WUtils.safeParseColor("#"+group.color);
				tv.setTextColor(color);
				iv.setImageDrawable(new HollowCircleDrawable(color));
			}
		}
	}
	
	/**
	 * Hook for subclasses: append custom text to sb and return true to replace the default count
	 * text.
	 */
	public boolean onSetInfo(TextView tv,StringBuffer sb,Group group){
		return false;
	}
}
