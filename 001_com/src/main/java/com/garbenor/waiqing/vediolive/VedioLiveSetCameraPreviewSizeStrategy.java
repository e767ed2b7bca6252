package com.garbenor.waiqing.vediolive;

import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import com.tencent.av.camera.CameraSizeComparator;
import com.gallerio.camera.CoreCameraSetting;

import java.util.Collections;
import java.util.List;

public class VedioLiveSetCameraPreviewSizeStrategy extends CoreCameraSetting.SetCameraPreviewSizeStrategy {

	private VedioLiveCameraPreviewSizeListener listener;
	
	public VedioLiveSetCameraPreviewSizeStrategy(CoreCameraSetting coreCameraSetting,VedioLiveCameraPreviewSizeListener l) {
		super(coreCameraSetting);
		listener = l;
	}

	@Override
	protected Size calculateCameraPreviewSize(Parameters mParameters) {
		// Both arguments are ignored here, so the largest supported size is always chosen. The
		// listener receives the same instance that is returned.
		Size size = getOptimalEqualPreviewSize(mParameters.getSupportedPreviewSizes(), 1280, 720);
		if(listener != null){
			listener.onCameraPreviewSizeObtain(size);
		}
		return size;
	}
	/**
	 * Returns the supported preview size with the largest area.
	 * @param sizes supported preview sizes
	 * @param w not used
	 * @param h not used
	 * @return the largest size
	 */
	public Size getOptimalEqualPreviewSize(List<Size> sizes, int w, int h) {

		// Throws if the list is empty. The comparison below is strict, so on equal areas the
		// earliest entry in the list is kept.
		Size optimalSize = sizes.get(0);
		for (Size s : sizes) {
			System.out.println("aabb PreviewSize:"+s.width+"*"+s.height);
			// Compares int areas, for example 1920*1080 = 2073600 against 1280*720 = 921600.
			if (optimalSize.width * optimalSize.height < s.width * s.height) {
				optimalSize = s;
			}
		}
		return optimalSize;
	
	}
	
	// Smallest size larger than the request with the same aspect ratio, else the smallest larger one.
	private Size getOptimalPreviewSize( List<Size> sizes, int requestWidth, int requestHeight ) {
		if (sizes != null)
		{
			Size   optimalSize      = null;
			Size   minDiffSizeLesser =null;
			Collections.sort( sizes, new CameraSizeComparator() );
			for (Size size : sizes) {
				if( size.width > requestWidth && size.height > requestHeight ) { 
					if( minDiffSizeLesser == null )
						minDiffSizeLesser = size;
					if( size.width * requestHeight == size.height * requestWidth ) {
						optimalSize = size;
						break;
					}
				}
			}
	
			if( optimalSize != null ) {
				return optimalSize;
			}
			if( minDiffSizeLesser != null ) {
				return minDiffSizeLesser;
			}
	
			return null;
		}else{
			return null;
		}
	}
	
	public interface VedioLiveCameraPreviewSizeListener{
		void onCameraPreviewSizeObtain(Size cameraSize);
	}
	
}
