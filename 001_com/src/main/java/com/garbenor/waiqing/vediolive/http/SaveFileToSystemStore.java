/*
 * Adds each MediaFile in the event's list to the system media store, then broadcasts a scan of the
 * first file's folder.
 */
package com.garbenor.waiqing.vediolive.http;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.vediolive.VedioLiveUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveFileToSystemStore implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		List<MediaFile> fs = event.findParam(ArrayList.class);
		for(MediaFile f : fs){
			// Type 1 is an image, 2 a video; others are skipped.
			if(f.type == 1){
				VedioLiveUtil.insertImageToMediaStore(XApplication.getApplication(), new File(f.path), f.rotation);
			}else if(f.type == 2){
				VedioLiveUtil.insertVideoToMediaStore(XApplication.getApplication(), new File(f.path));
			}
		}
		// Only the first file's folder is scanned; an empty list throws here.
		VedioLiveUtil.sendBroadcastScan(XApplication.getApplication(), new File(fs.get(0).path).getParentFile());
	}
	
	public static class MediaFile{
		public MediaFile(String path, int type){
			this.path = path;
			this.type = type;
		}
		/**
		 * Not set by the constructor, so it stays 0 unless assigned.
		 */
		public int rotation;
		public int type;
		public String path;
	}

}
