/*
 * Uploads a local file to OSS under a generated key and returns its URLs as event results.
 * Parameter 0 is a type folder and parameter 1 is the local path. For example, type "img", com_id
 * "7" and "/sd/a.png" give "xbqw/img/7/<yyyy/MM/dd>/<uuid>.png". The first return value is the
 * object URL and the second is the same URL with an image-processing suffix.
 */
package com.garbenor.waiqing.aliyun;

import com.aliyun.android.exoss.http.HttpContentType;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.exaliyun.AliyunKey;
import com.garbenor.exaliyun.UploadObjectTask;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.WQApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class AliyunUploadRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String) event.getParamAtIndex(0);
		String upfile = (String) event.getParamAtIndex(1);
		String uploadFileType = FileHelper.getFileExt(upfile, "");
		
		String comId = WQApplication.requestGetServerInfo().com_id;
		// A random UUID keeps keys apart for files of the same type uploaded on the same day.
		UUID fileId = UUID.randomUUID();
		
		// The date folder comes from XApplication.getFixSystemTime rather than the device clock.
		String ret = String.format("xbqw/%s/%s/%s/%s.%s", 
				type,
				comId,
				new SimpleDateFormat("yyyy/MM/dd").format(new Date(XApplication.getFixSystemTime())),
				fileId.toString(),
				uploadFileType);
		XApplication.getLogger().info(getClass().getName()+" execute");
		UploadObjectTask tsk = new UploadObjectTask(ret,HttpContentType.DIR.toString(),upfile,event);
		tsk.setAccessId(AliyunKey.OSS_ACCESSID);
		tsk.setAccessKey(AliyunKey.OSS_ACCESSKEY);
		tsk.getResult();
		XApplication.getLogger().info(getClass().getName()+" execute ret:"+ret);
		event.addReturnParam(AliyunKey.getObjectUrl(ret));
		event.addReturnParam(AliyunKey.getObjectUrl(ret) + "@0e_240w_480h_0c_0i_0o_90Q_1x.jpg");
		// Success is set only when getResult and the steps before it did not throw.
		event.setSuccess(true);
	}
	
}
