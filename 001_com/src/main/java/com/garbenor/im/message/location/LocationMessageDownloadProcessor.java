/*
 * Fetches a static map image for a location message by formatting a URL from the message's two
 * coordinates and a fixed image size. It then runs an HTTP download into the message's file path,
 * with cancellation and progress tied to the caller's event.
 */
package com.garbenor.im.message.location;

import android.content.Context;

import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.EventProgressDelegate;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.MessageDownloadProcessor;
import com.garbenor.utils.SystemUtils;

import java.util.Locale;

public class LocationMessageDownloadProcessor extends MessageDownloadProcessor{
	
	private int mImageWidth;
	private int mImageHeight;
	
	public LocationMessageDownloadProcessor(){
		Context context = IMKernel.getInstance().getContext();
		// 150 by 100 dp, converted to pixels once per instance for the current screen density.
		mImageWidth = SystemUtils.dipToPixel(context, 150);
		mImageHeight = SystemUtils.dipToPixel(context, 100);
	}
	
	public int getImageWidth(){
		return mImageWidth;
	}
	
	public int getImageHeight(){
		return mImageHeight;
	}

	@Override
	protected boolean customDownload(Event event, XMessage xm,boolean bThumb) {
		String[] location = xm.getLocation();
		// Both coordinates are parsed and passed twice in the template's argument order; a
		// non-numeric value throws NumberFormatException.
		String url = String.format(Locale.getDefault(), XApplication.URL_GetLocationImage, 
				Double.parseDouble(location[0]),
				Double.parseDouble(location[1]),
				12,
				mImageWidth,mImageHeight,
				Double.parseDouble(location[0]),
				Double.parseDouble(location[1]));
		// The inner download shares cancellation and progress with the outer event, and its
		// success becomes the outer event's result.
		Event e = mEventManager.runEventEx(EventCode.HTTP_Download, 
				new EventDelegateCanceller(event), 
				new EventProgressDelegate(event), 
				url,xm.getFilePath());
		event.setSuccess(e.isSuccess());
		// Returns true even when the download fails; failure is reported only through
		// event.setSuccess.
		return true;
	}

}
