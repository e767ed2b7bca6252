/*
 * Picks the camera preview format, preferring NV21, then YV12, and falling back to NV21. It logs
 * and applies that format, then chooses a preview frame rate no higher than the GreateFrameRate
 * cap.
 */
package com.garbenor.waiqing.vediolive;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.gallerio.activity.VedioLiveDebugLog;
import com.gallerio.camera.CoreCameraSetting;

import java.util.Collections;
import java.util.List;

public class VedioLiveSetCameraPreviewFrameRatesStrategy extends CoreCameraSetting.SetCameraPreviewFrameRatesStrategy {

	
	/**
	 * A mutable cap, read each time a rate is calculated, so changing it affects later
	 * calculations.
	 */
	public static int GreateFrameRate = 30;
	
	
	@Override
	protected int calculateCameraPreviewFrameRates(Camera.Parameters mParameters) {
		List<Integer>pixformat = mParameters.getSupportedPreviewFormats();
		int format = 0;
		if(pixformat != null){
			if(pixformat.contains(ImageFormat.NV21)){
				format = ImageFormat.NV21;
			}else{
				if(pixformat.contains(ImageFormat.YV12)){
					format = ImageFormat.YV12;
				}
			}
		}
		// The format stays 0 when there is no list or neither format is supported.
		if(format == 0)
			format = ImageFormat.NV21;
		VedioLiveDebugLog.write("PreviewFormat:" + format);
		// A failure to set the format is printed and ignored, so the frame rate is still computed.
		try {
			mParameters.setPreviewFormat(format);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
		int ret = 0;
		if (frameRates != null) {
			for (Integer n : frameRates) {
				// Keeps the largest rate within the cap: [15, 24, 30, 60] gives 30. If none fits,
				// as with [60, 120], ret stays 0 and the sort below returns 120. An empty or null
				// list returns 0.
				if (n <= GreateFrameRate && n >= ret) {
					ret = n;
				}
			}
		}
		if (ret == 0) {
			if (frameRates != null && frameRates.size() > 0) {
				Collections.sort(frameRates);
				ret = frameRates.get(frameRates.size() - 1);
			}
		}
		return ret;
	}
	
}
