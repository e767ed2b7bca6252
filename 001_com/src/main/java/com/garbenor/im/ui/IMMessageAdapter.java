package com.garbenor.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat, oldest first. Each row is drawn by the view provider that accepts the
 * message; providers added later are asked first, so message types of the app's own come before
 * the built-in ones.
 */
public class IMMessageAdapter extends SetBaseAdapter<XMessage>{
	
	public static interface IMMessageViewProvider{
		public boolean acceptHandle(XMessage message);
		
		public View getView(IMMessageAdapter adapter,XMessage message,View convertView,ViewGroup parent);
	}
	
	private final Context mContext;
	
	private final List<IMMessageViewProvider> mProviders = new ArrayList<IMMessageViewProvider>();
	
	public IMMessageAdapter(Context context){
		mContext = context;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public void addIMMessageViewProvider(IMMessageViewProvider provider){
		mProviders.add(0, provider);
	}
	
	private IMMessageViewProvider findProvider(XMessage xm){
		for(IMMessageViewProvider p : mProviders){
			if(p.acceptHandle(xm)){
				return p;
			}
		}
		return null;
	}
	
	@Override
	public int getViewTypeCount() {
		return Math.max(1, mProviders.size() + 1);
	}
	
	@Override
	public int getItemViewType(int position) {
		IMMessageViewProvider p = findProvider((XMessage)getItem(position));
		return p == null ? mProviders.size() : mProviders.indexOf(p);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMessage xm = (XMessage)getItem(position);
		IMMessageViewProvider p = findProvider(xm);
		if(p == null){
			View v = convertView != null ? convertView : new View(parent.getContext());
			return v;
		}
		return p.getView(this, xm, convertView, parent);
	}
}
