package com.garbenor.im.messageprocessor;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.EventManager;
import com.garbenor.core.EventProgressDelegate;
import com.garbenor.im.XMessage;

/**
 * Downloads the file of a message (param 0 the XMessage, param 1 true for the thumbnail) to its
 * file path, with HTTP_Download from its URL unless a subclass downloads it its own way.
 */
public class MessageDownloadProcessor implements EventManager.OnEventRunner{
	
	protected EventManager mEventManager = AndroidEventManager.getInstance();

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage xm = (XMessage)event.getParamAtIndex(0);
		Boolean thumb = (Boolean)event.getParamAtIndex(1);
		boolean bThumb = thumb != null && thumb.booleanValue();
		xm.setDownloading(true);
		try{
			if(!customDownload(event, xm, bThumb)){
				String url = bThumb && !TextUtils.isEmpty(xm.getThumbUrl()) ? xm.getThumbUrl() : xm.getUrl();
				Event e = mEventManager.runEventEx(EventCode.HTTP_Download, 
						new EventDelegateCanceller(event), 
						new EventProgressDelegate(event), 
						url,xm.getFilePath());
				event.setSuccess(e.isSuccess());
			}
		}finally{
			xm.setDownloading(false);
		}
	}
	
	/**
	 * True when the subclass downloaded (and set the event's success) itself.
	 */
	protected boolean customDownload(Event event,XMessage xm,boolean bThumb){
		return false;
	}
}
