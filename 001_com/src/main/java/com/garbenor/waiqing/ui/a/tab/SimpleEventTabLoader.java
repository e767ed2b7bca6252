/*
 * Loads a tab by pushing an event without a progress dialog and listening for its end. Fixed
 * key/value pairs, plus pairs added by the registered HttpParamActivityPlugins, form the request.
 * A refresh carries no pagination and load-more carries the loader's pagination. When the event
 * ends, the presence of that pagination param decides whether the returned list replaces the data
 * or is appended. Any failure is reported with text taken from the exception.
 */
package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XException;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleEventTabLoader extends TabLoadActivityPlugin.TabLoader 
								implements EventManager.OnEventListener{

	private String mEventCode;
	private HashMap<String, String> mValues = new HashMap<String, String>();
	private List<HttpParamActivityPlugin> mHttpParamPlugins;
	
	/**
	 * The event code also serves as the tab id.
	 */
	public SimpleEventTabLoader(String eventCode){
		super(eventCode);
		mEventCode = eventCode;
	}
	
	public SimpleEventTabLoader(String id,String eventCode) {
		super(id);
		mEventCode = eventCode;
	}
	
	public SimpleEventTabLoader addHttpValue(String key,String value){
		mValues.put(key, value);
		return this;
	}
	
	public SimpleEventTabLoader addHttpValuePlugin(HttpParamActivityPlugin ap){
		if(mHttpParamPlugins == null){
			mHttpParamPlugins = new ArrayList<HttpParamActivityPlugin>();
		}
		mHttpParamPlugins.add(ap);
		return this;
	}

	@Override
	public void onRefreshData() {
		getActivity().pushEventNoProgress(mEventCode, buildHttpValues()).addEventListener(this);
	}

	@Override
	public void onLoadMoreData() {
		// Only this call passes pagination. onEventRunEnd uses that difference to tell a load-more
		// result from a refresh result.
		getActivity().pushEventNoProgress(mEventCode, buildHttpValues(),getHttpPagination()).addEventListener(this);
	}
	
	protected HashMap<String, String> buildHttpValues(){
		// A fresh copy is made on each call, so values added by the plugins never stay in mValues.
		// The plugins run in the order they were added, and they can overwrite fixed values that
		// use the same key.
		HashMap<String, String> values = new HashMap<String, String>(mValues);
		if(mHttpParamPlugins != null){
			for(HttpParamActivityPlugin ap : mHttpParamPlugins){
				ap.onAddHttpParam(values);
			}
		}
		return values;
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		if(evt.isSuccess()){
			if(evt.findParam(XHttpPagination.class) == null){
				setRefreshData(evt.findReturnParam(List.class), 
						evt.findReturnParam(XHttpPagination.class));
			}else{
				setLoadMoreData(evt.findReturnParam(List.class), 
						evt.findReturnParam(XHttpPagination.class));
			}

		}else{
			String fail = null;
			Exception e = evt.getFailException();
			// A disconnect gives the generic fail string and any other XException gives its
			// message. A non-XException or a missing exception leaves the text null.
			if(e != null && e instanceof XException){
				XException ce = (XException) e;
				if(getActivity().isDisconnectException(ce)){
					fail = getActivity().getString(R.string.pull_to_refresh_fail);
				}else{
					fail = ce.getMessage();
				}
			}
			// Failures always go through setRefreshFail, even when the failed event was a
			// load-more.
			setRefreshFail(fail);
		}
	}

}
