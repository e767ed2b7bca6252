/*
 * Event runner that downloads an OSS object. Parameter 0 is the object uri and parameter 1 is the
 * local file path. The task is given the event and the AliyunKey credentials, and getResult runs
 * it.
 */
package com.garbenor.waiqing.aliyun;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.exaliyun.AliyunKey;
import com.garbenor.exaliyun.DownloadObjectTask;

public class AliyunDownloadRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String imageUri = (String) event.getParamAtIndex(0);
		String filePath = (String) event.getParamAtIndex(1);
		
		DownloadObjectTask tsk = new DownloadObjectTask(imageUri,filePath,event);
		tsk.setAccessId(AliyunKey.OSS_ACCESSID);
		tsk.setAccessKey(AliyunKey.OSS_ACCESSKEY);
		tsk.getResult();
	}
	
}
