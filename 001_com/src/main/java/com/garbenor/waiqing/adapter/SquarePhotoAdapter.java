/*
 * Grid of rounded square thumbnails for image strings. A center-cropped image view is created once
 * per cell, and on later binds only the thumbnail is reloaded.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.view.RoundAngleSquareImageView;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

public class SquarePhotoAdapter extends SetBaseAdapter<String>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ImageView iv = new RoundAngleSquareImageView(parent.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = iv;
		}
		// A recycled view is the image view itself, so it is cast directly, with no holder.
		ImageView iv = (ImageView) convertView;
		String pic = (String) getItem(position);
		// The default drawable is passed alongside the thumbnail URL.
		WQApplication.setThumbBitmap(iv, pic, R.drawable.default_add_photo);
		return convertView;
	}

}
