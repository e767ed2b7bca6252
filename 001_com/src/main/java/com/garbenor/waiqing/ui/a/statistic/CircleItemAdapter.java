/*
 * Renders CircleItems as tab cells that show a count and a name. A selected item gets white text
 * over the subnav_current bitmap tinted with the item's color. Unselected items get dark text, or
 * gray text when the count is zero, and no background. The color comes from the item's hex string
 * if it has one, otherwise from a color registered per type, otherwise from a fixed default.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

@SuppressWarnings("deprecation")
public class CircleItemAdapter extends SetBaseAdapter<CircleItem>{

	/**
	 * Per-type colors are used only when an item has no color string of its own.
	 */
	private SparseIntArray mMapTypeToColor = new SparseIntArray();
	private int mGrayColor = 0xffd2d2d2;
	
	public void addTypeColor(int type,int color ) {
		mMapTypeToColor.put(type, color);
	}

	private View.OnClickListener mOnClickListener;
	/**
	 * Must be set before cells are first inflated, because the listener is attached only to new
	 * views, not to recycled ones.
	 */
	public CircleItemAdapter setOnClickListener(View.OnClickListener  l) {
		mOnClickListener = l;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_statistic_tab_item);
			if(mOnClickListener != null){
				convertView.findViewById(R.id.viewBg).setOnClickListener(mOnClickListener);
			}
		}
		
		final CircleItem si = (CircleItem)getItem(position);
		TextView tvNum = (TextView)convertView.findViewById(R.id.tvNum);
		TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
		View viewBg = convertView.findViewById(R.id.viewBg);
		
		tvNum.setText(String.valueOf(si.num));
		tvName.setText(si.name);
		
		boolean isSelected = isSelected(si);
		if(isSelected){
			SystemUtils.setTextColorResId(tvNum, R.color.white);
			SystemUtils.setTextColorResId(tvName, R.color.white);
			viewBg.setBackgroundDrawable(new TabDrawable(getColor(si)));
		}else{
			// Both unselected branches clear any background that a selected state may have left on
			// a recycled view.
			if(si.num == 0){
				tvNum.setTextColor(mGrayColor);
				tvName.setTextColor(mGrayColor);
				viewBg.setBackgroundResource(0);
			}else{
				tvNum.setTextColor(0xff535353);
				tvName.setTextColor(0xff535353);
				viewBg.setBackgroundResource(0);
			}
		}
		
		// The tag is refreshed on every bind, so a recycled background view always points to its
		// current item for the click listener.
		viewBg.setTag(si);
		return convertView;
	}

	protected int getColor(CircleItem ci){
		// A null color uses the type map, with 0xff3795dd for unregistered types. Otherwise the
		// string gets a "#" prefix, e.g. "ff0000" becomes "#ff0000", and is parsed with the same
		// default passed in.
		return ci.color == null ? mMapTypeToColor.get(ci.type, 0xff3795dd) :
			WUtils.safeParseColor("#"+ci.color, 0xff3795dd);
	}
	
	/**
	 * Draws the tab bitmap in a single color, with bounds initially set to the bitmap's intrinsic
	 * size.
	 */
	private static class TabDrawable extends Drawable{

		BitmapDrawable mBitmapDrawable;
		Paint mPaint;
		public TabDrawable(int color) {
			mBitmapDrawable = (BitmapDrawable) XApplication.getApplication().getResources().getDrawable(R.drawable.subnav_current);
			mPaint = new Paint();
			
			// Replace the bitmap's RGB with the given color, keeping its alpha
			ColorMatrix cm = new ColorMatrix();
			cm.set(new float[]{
					0,0,0,0,Color.red(color),
					0,0,0,0,Color.green(color),
					0,0,0,0,Color.blue(color),
					0,0,0,1,0
			});
			mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
			// When this is used as a view background, the view resizes the bounds, and draw
			// stretches the bitmap to fill them.
			setBounds(0, 0, mBitmapDrawable.getIntrinsicWidth(), mBitmapDrawable.getIntrinsicHeight());
		}

		@Override
		public int getIntrinsicWidth() {
			return mBitmapDrawable.getIntrinsicWidth();
		}
		
		@Override
		public int getIntrinsicHeight() {
			return mBitmapDrawable.getIntrinsicHeight();
		}
		
		@Override
		public void draw(Canvas canvas) {
			canvas.drawBitmap(mBitmapDrawable.getBitmap(), null, getBounds(), mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}
	} 
}
