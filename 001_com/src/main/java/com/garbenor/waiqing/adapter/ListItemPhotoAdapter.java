/*
 * Shows a center-cropped thumbnail for each URL string. Only the first row also shows a tip with
 * the total number of photos.
 */
package com.garbenor.waiqing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

public class ListItemPhotoAdapter extends HideableSetAdapter<String>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Inflates without a parent, so the root layout parameters from the XML are not
			// applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_photo, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivPhoto);
		TextView viewTip = (TextView) convertView.findViewById(R.id.viewTip);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = (String) getItem(position);
		WQApplication.setThumbBitmap(iv, url, R.drawable.default_add_photo);
		if(position == 0){
			viewTip.setVisibility(View.VISIBLE);
			// The count is the full size of the backing list; with 5 URLs, the first row's tip is
			// formatted with 5.
			viewTip.setText(parent.getContext().getString(R.string.photo_total_num,mListObject.size()));
		}else{
			viewTip.setVisibility(View.GONE);
		}
		return convertView;
	}
}
