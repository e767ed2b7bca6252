/*
 * Supplies a photo adapter whose grid ends with two extra tiles after the real photos: a plain add
 * tile followed by an add-with-code tile.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing_core.R;

public class CodePhotoAdapterCreator implements PhotoViewProvider.PhotoAdapterCreator{
	
	@Override
	public PhotoAdapter onCreatePhotoAdapter() {
		return new DisplayPhotoAdapter();
	}
	
	private static class DisplayPhotoAdapter extends PhotoAdapter{
	    
		@Override
		public int getCount() {
			// In camera-add mode, the two tiles are added only while the real count is below
			// mMaxCount; for example, 3 photos with a max of 9 give 5 cells, and 9 photos give 9.
			if(mIsCameraAdd){
				int count = getRealCount();
				if(count < mMaxCount){
					count += 2;
				}
				return count;
			}else{
				return super.getCount();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.adapter_photo);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.ivPic);
			
			// The position equal to the real count and the one after it are the add tiles; lower
			// positions are photos, where paths starting with "http" load as remote thumbnails and
			// others are read from local files.
			int rc = getRealCount();
			if(position == rc){
				iv.setImageResource(R.drawable.approval_add_normal);
			}else if(position == rc + 1){
				iv.setImageResource(R.drawable.approval_add_code);
			}else{
				String pic = (String) getItem(position);
				if(pic.startsWith("http")){
					WQApplication.setThumbBitmap(iv, pic, R.drawable.default_add_photo);
				}else{
					XApplication.setBitmapFromFile(iv, pic);
				}
			}
			return convertView;
		}
	}
}
