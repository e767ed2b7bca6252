/*
 * Row section that shows an item's address with a navigation button. onCreateView inflates the
 * layout once and attaches the click listener and text color. onUpdateView binds each item's
 * address and stores the item as the button's tag. SimpleLocationViewClickListener reads that tag
 * to open SimpleFunLocationActivity at the item's coordinates. The setters only take effect for
 * views created after they are called.
 */
package com.garbenor.waiqing.xunfang.ui.collect;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.activity.fun.SimpleFunLocationActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager;
import com.garbenor.waiqing.utils.WUtils;

public class LocationViewUpdater implements ViewUpdater{
	
	/**
	 * Default address color, read only when a view is created.
	 */
	private int mTextColorResId = R.color.gray;
	
	private View.OnClickListener mOnClickListener;
	
	public LocationViewUpdater setSimpleLocationViewClickListener(){
		return setOnClickListener(new SimpleLocationViewClickListener());
	}
	
	public LocationViewUpdater setOnClickListener(View.OnClickListener onClickListener){
		this.mOnClickListener = onClickListener;
		return this;
	}
	
	public LocationViewUpdater setTextColorResId(int textColorResId){
		this.mTextColorResId = textColorResId;
		return this;
	}

	@Override
	public View onCreateView(final ViewUpdaterManager mViewUpdaterManager) {
		View convertView = mViewUpdaterManager.inflate(com.garbenor.waiqing_xunfang.R.layout.collect_list_item_location);
		// If no listener was set, each created view gets its own SimpleLocationViewClickListener.
		SimpleViewHolder.get(convertView).findView(com.garbenor.waiqing_xunfang.R.id.tvNavigation).setOnClickListener(mOnClickListener==null?new SimpleLocationViewClickListener():mOnClickListener);
		TextView tvLocation = (TextView) SimpleViewHolder.get(convertView).findView(com.garbenor.waiqing.ui.daka.R.id.tvLocation);
		SystemUtils.setTextColorResId(tvLocation, mTextColorResId);
		return convertView;
	}

	@Override
	public void onUpdateView(ViewUpdaterManager mViewUpdaterManager,View convertView) {
		LocationInterface item = (LocationInterface) mViewUpdaterManager.getItem();
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		WUtils.setTextEmptyGone((TextView)holder.findView(com.garbenor.waiqing.ui.daka.R.id.tvLocation), item.getLocation(),convertView);
		// The tag is reset on every bind, so a recycled row's button opens the current item and
		// not the one it first showed.
		holder.findView(com.garbenor.waiqing_xunfang.R.id.tvNavigation).setTag(item);
	}

	public static class SimpleLocationViewClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Relies on the tag set in onUpdateView being a LocationInterface, and on the view's
			// context being an Activity for the launch below.
			LocationInterface item = (LocationInterface) v.getTag();
			SimpleFunLocationActivity.SimpleLocationShow ls = new SimpleFunLocationActivity.SimpleLocationShow();
			// Title and marker use the same string. The popup uses the collect-specific location
			// label.
			ls.setTitleName(WUtils.getString(R.string.location))
				.setMarkerName(WUtils.getString(R.string.location))
				.setPopupName(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xf_collect_location))
				.setLat(item.getLat())
				.setLng(item.getLng())
				.setLocation(item.getLocation());
			
			SystemUtils.launchActivity((Activity)v.getContext(), SimpleFunLocationActivity.class, WUtils.buildDetailBundle(ls));
		}
	}
}
