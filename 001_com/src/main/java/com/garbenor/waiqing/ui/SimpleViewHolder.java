/*
 * Caches a list row's child views so each id is searched in the row only once. It offers setters
 * that bind text, images, avatars, visibility, selection and backgrounds by view id. get stores
 * the holder as the row's tag, so a recycled row hands back the same holder and its cache.
 */
package com.garbenor.waiqing.ui;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.WUtils;

public class SimpleViewHolder{
	
	private View mConvertView;
	private SparseArray<View> mMapIdToView = new SparseArray<View>();
	
	public SimpleViewHolder(View convertView){
		mConvertView = convertView;
	}
	
	public View getConvertView(){
		return mConvertView;
	}
	
	/**
	 * Assumes the tag is either null or a SimpleViewHolder; any other tag object fails the cast.
	 */
	public static SimpleViewHolder get(View convertView){
		Object tag = convertView.getTag();
		if(tag == null){
			tag = new SimpleViewHolder(convertView);
			convertView.setTag(tag);
		}
		return (SimpleViewHolder) tag;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId){
		View view = mMapIdToView.get(viewId);
		// SparseArray returns null both for an absent id and for a stored null. So an id missing
		// from the row is searched again on every call instead of being cached.
		if(view == null){
			view = mConvertView.findViewById(viewId);
			mMapIdToView.put(viewId, view);
		}
		// The cast is unchecked. Asking for the wrong view type throws ClassCastException at the
		// caller's assignment, not here.
		return (T) view;
	}
	
	public void setText(int viewId,CharSequence cs){
		TextView tv = findView(viewId);
		tv.setText(cs);
	}
	
	public void setText(int viewId, int resId, Object... formatArgs){
		TextView tv = findView(viewId);
		tv.setText(WUtils.getString(resId, formatArgs));
	}
	
	public void setImageResId(int viewId,int resId){
		ImageView iv = findView(viewId);
		iv.setImageResource(resId);
	}
	
	public void setImage(int viewId,String pic,int defResId){
		ImageView iv = findView(viewId);
		WQApplication.setThumbBitmap(iv, pic, defResId);
	}
	
	public void setVisible(int viewId,int visibility){
		findView(viewId).setVisibility(visibility);
	}
	
	public void show(int viewId){
		setVisible(viewId, View.VISIBLE);
	}
	
	public void hide(int viewId){
		// GONE rather than INVISIBLE, so the view also gives up its space in the layout.
		setVisible(viewId, View.GONE);
	}
	
	public void setUserAvatar(int viewId,String uid){
		ImageView iv = findView(viewId);
		VCardProvider.getInstance().setAvatar(iv, uid);
	}
	
	public void setSelected(int viewId,boolean bSelect){
		View view = findView(viewId);
		view.setSelected(bSelect);
	}
	
	public void setTextEmptyGone(int viewId,CharSequence cs){
		TextView tv = findView(viewId);
		// Null and zero-length text both hide the view. Non-empty text sets VISIBLE again
		// explicitly, because a recycled row may have been hidden by an earlier item.
		if(TextUtils.isEmpty(cs)){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(cs);
		}
	}
	
	public void setBackgroundResource(int viewId, int resId){
		findView(viewId).setBackgroundResource(resId);
	}
	
}
