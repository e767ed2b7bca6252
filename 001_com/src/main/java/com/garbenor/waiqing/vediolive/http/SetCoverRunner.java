/*
 * Turns a video frame into a JPEG cover: reorders its chroma bytes in place, rotates it by the
 * frame's rotate value and writes the JPEG to the path from getVideoBackCropPath. It then passes
 * that file with "2" to the HTTP_PostFile event and, on success, posts the first return value as
 * cover with the frame's identifier; only then is the event marked successful.
 */
package com.garbenor.waiqing.vediolive.http;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.loopj.android.http.RequestParams;
import com.tencent.av.sdk.AVVideoCtrl;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.vediolive.VedioLiveApplication;
import com.garbenor.waiqing.vediolive.VedioLiveUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * upload a cover for a video
 */
public class SetCoverRunner extends XHttpRunner{
	
	
	/**
	 * convert yv12 to nv21
	 */
	private void yv12Tonv21(byte[] src,int width,int height){
		// Keeps the first width*height bytes and rewrites the rest as byte pairs, each taking one
		// byte from the second chroma half then one from the first; with width 4, height 2 and 12
		// bytes, start is 8, harfsize 2, and bytes 8..11 become src[10], src[8], src[11], src[9].
		int n = 0;
        int start = width*height;
        int harfsize = (src.length - start)/2;
        byte[] temp = new byte[src.length - start];
        System.arraycopy(src, start , temp, 0, temp.length);
        for (int i = 0; i < temp.length; i+=2){       		 
                 	temp[i+1] = src[start + n];
                 	temp[i] = src[start + n + harfsize];
                 	n++;
        }
        System.arraycopy(temp, 0, src, start , temp.length);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		AVVideoCtrl.VideoFrame vf = event.findParam(AVVideoCtrl.VideoFrame.class);
		try {
			yv12Tonv21(vf.data, vf.width, vf.height);
			byte[] rotate = null;
			// The 0 case reuses vf.data below, so the extra buffer is only allocated for a
			// rotation.
			if(vf.rotate != 0)
				rotate = new byte[vf.data.length];
			YuvImage yuvimage;
			Rect rect;
			// A quarter turn swaps the output dimensions to height by width; srcType 0 picks the
			// positive routine for 90 and the negative one for 270, any other srcType the reverse.
			if(vf.rotate == 90 || vf.rotate == 270){
				if(vf.rotate == 90){
					if(vf.srcType == 0)
						VedioLiveUtil.rotateYUV420spDegree90(rotate, vf.data, vf.width, vf.height);
					else
						VedioLiveUtil.YUV420spRotateNegative90(rotate, vf.data, vf.width, vf.height);
				}else{
					if(vf.srcType == 0)
						VedioLiveUtil.YUV420spRotateNegative90(rotate, vf.data, vf.width, vf.height);
					else
						VedioLiveUtil.rotateYUV420spDegree90(rotate, vf.data, vf.width, vf.height);
				}
				yuvimage = new YuvImage(rotate, ImageFormat.NV21, vf.height, vf.width, null);
				rect = new Rect(0, 0, vf.height, vf.width);
			}else{
				// Any other nonzero rotate value takes the 180-degree routine.
				if(vf.rotate == 0)
					rotate = vf.data;
				else
					VedioLiveUtil.rotateYUVsp420Degree180(rotate, vf.data, vf.width, vf.height);
				yuvimage = new YuvImage(rotate, ImageFormat.NV21, vf.width, vf.height, null);
				rect = new Rect(0, 0, vf.width, vf.height);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			yuvimage.compressToJpeg(rect, 100, baos);
			File file = new File(VedioLiveUtil.getVideoBackCropPath(XApplication.getApplication()));
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(baos.toByteArray());
				outStream.flush();
			} finally {
				outStream.close();
			}
			Event e = AndroidEventManager.getInstance().runEvent(
					EventCode.HTTP_PostFile, "2", file.getAbsolutePath());
			// If the upload fails the cover is not posted and the event stays unsuccessful.
			if (e.isSuccess()){
				RequestParams p = new RequestParams();
				p.put("id", vf.identifier);
				p.put("cover", (String)e.getReturnParamAtIndex(0));
				doPost(event, VedioLiveApplication.getAPPURL() + URLUtils.SetCover, p);
				event.setSuccess(true);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

}
