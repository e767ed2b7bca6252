/*
 * Photo grid over path or URL strings, with an optional trailing cell for adding a photo. When the
 * adapter is shown and camera-add is on, getCount adds one cell until the real count reaches
 * mMaxCount. getView draws the position equal to the real count as that add cell. A static map
 * collects error paths shared by all instances.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;

public class PhotoAdapter extends HideableSetAdapter<String>{
	
	/**
	 * Created on first addErrorPath and dropped entirely by clearErrorPath; each path maps to
	 * itself.
	 */
	private static HashMap<String, String> errorPath = null;
	protected boolean mIsCameraAdd;
	protected int mMaxCount = 30;
	protected int mAddPhotoResId = R.drawable.approval_add_photo;
	/**
	 * 添加错误照片
	 * @param path
	 */
	public static void addErrorPath(String path){
		if(errorPath == null){
			errorPath = new HashMap<String, String>();
		}
		errorPath.put(path, path);
	}
	
	public static void clearErrorPath(){
		if(errorPath != null){
			errorPath.clear();
			errorPath = null;
		}
	}
	
	public void setIsCameraAdd(boolean bCameraAdd){
		mIsCameraAdd = bCameraAdd;
		notifyDataSetChanged();
	}
	
	public void setMaxCount(int max){
		mMaxCount = max;
		notifyDataSetChanged();
	}
	
	public int getMaxCount(){
		return mMaxCount;
	}
	
	public void setAddPhotoResId(int resId){
		mAddPhotoResId = resId;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike the setters above, this does not refresh the views, so the caller must notify
	 * afterwards.
	 */
	public void replaceAllNotNotify(Collection<String> collection){
		mListObject.clear();
		if(collection != null){
			mListObject.addAll(collection);
		}
	}
	
	@Override
	public int getCount() {
		if(isShow()){
			if(mIsCameraAdd){
				int count = super.getCount();
				// Example with a maximum of 30: 29 photos give 30 cells, the last one being the
				// add cell; 30 photos give 30 cells and no add cell.
				return count < mMaxCount ? count + 1 : count;
			}else{
				return super.getCount();
			}
		}
		return super.getCount();
	}
		
	/**
	 * The number of photos alone, never counting the add cell.
	 */
	public int getRealCount(){
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_photo);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivPic);
		if(position == super.getCount()){
			// With a null URL the add-photo drawable is shown.
			XApplication.setBitmap(iv, null, mAddPhotoResId);
		}else{
			String url = (String) getItem(position);
			
			// Strings starting with http load as remote thumbnails; any other string is read as a
			// file path, and the default drawable is shown if loading fails.
			if(url.startsWith("http")){
				WQApplication.setThumbBitmap(iv, url, R.drawable.default_add_photo);
			}else{
				if(!XApplication.setBitmapFromFile(iv, url)){
					iv.setImageResource(R.drawable.default_add_photo);
				}
			}
		}
		return convertView;
	}
}
