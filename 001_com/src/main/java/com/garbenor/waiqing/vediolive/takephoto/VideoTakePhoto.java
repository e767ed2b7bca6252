/*
 * Runs a camera preview surface for an activity and saves still photos taken from its preview
 * frames. A tap on the shot view captures the next frame, and a long press starts a burst that
 * keeps every fifth frame until ten are queued or the press ends. The camera callback thread
 * copies each chosen frame into a pooled buffer and queues it for a takePhoto worker thread. That
 * worker converts, rotates and JPEG-encodes each frame, writes it to disk, then reports the last
 * path to the UI handler and pushes an event carrying the saved files. The fields photo,
 * takephoto, crop, width and height are shared between these paths, and width and height must be
 * set before frames arrive.
 */
package com.garbenor.waiqing.vediolive.takephoto;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerio.activity.CoreCameraFlashDeviceManager;
import com.gallerio.activity.CoreCameraFocusManager;
import com.gallerio.activity.CoreCameraTakePhotoManager;
import com.gallerio.activity.CoreCameraTakePhotoManager.CoreCameraTakePhotoManagerListener;
import com.gallerio.activity.CoreCameraTakePhotoManager.TakePhotoListener;
import com.gallerio.activity.FocusRectangle;
import com.gallerio.camera.CameraUtil;
import com.gallerio.camera.CoreCamera;
import com.gallerio.camera.CoreCameraSetting.SetCameraParameters;
import com.gallerio.camera.RotateImageView;
import com.gallerio.camera.RotateImageView.RotateImageViewLongPressListener;
import com.gallerio.camera.RotateView;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.vediolive.VedioLiveManager.DeviceNumType;
import com.garbenor.waiqing.vediolive.VedioLiveSetCameraPreviewFrameRatesStrategy;
import com.garbenor.waiqing.vediolive.VedioLiveSetCameraPreviewSizeStrategy;
import com.garbenor.waiqing.vediolive.VedioLiveSetCameraPreviewSizeStrategy.VedioLiveCameraPreviewSizeListener;
import com.garbenor.waiqing.vediolive.VedioLiveUtil;
import com.garbenor.waiqing.vediolive.http.SaveFileToSystemStore;
import com.garbenor.waiqing.vediolive.http.SaveFileToSystemStore.MediaFile;
import com.garbenor.waiqing.vediolive.rencoder.ByteArrayObjectPool;
import com.garbenor.waiqing.vediolive.rencoder.MediaMuxerRunnable.MediaMuxerListener;
import com.garbenor.waiqing.vediolive.rencoder.VedioLiveRecord.VedioRecordListener;
import com.garbenor.waiqing_videolive.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VideoTakePhoto extends ActivityPlugin<BaseActivity> implements OnClickListener,TakePhotoListener,
PreviewCallback,MediaMuxerListener,RotateImageViewLongPressListener,VedioRecordListener,VedioLiveCameraPreviewSizeListener,
CoreCameraTakePhotoManagerListener{

	private TextView photonumber;
	private FocusRectangle rectangle;
	private ImageView photobg;
	
	private CoreCameraTakePhotoManager takephotomanager;
	private CoreCameraFlashDeviceManager flashmanager;
	private CoreCameraFocusManager focusmanager;
	
	protected List<RotateView> rotateview = new ArrayList<RotateView>();
	
	private boolean resumed = false;
	/**
	 * Message codes for the takephotonumber handler: start and success drive the focus rectangle,
	 * TakeMuiltPhotoNumber shows a "current/all" counter, and TakePhotoResult shows the final
	 * picture.
	 */
	private static final int TakePhotoResult = 1;
	private static final int TakePhotoSuccess = 3;
	private static final int TakePhotoStart = 4;
	private static final int TakeMuiltPhotoNumber = 2;
	private Handler takephotonumber = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == TakePhotoStart){
				rectangle.showStart();
			}else
			if(msg.what == TakePhotoSuccess){
				rectangle.showSuccess();
			}else
			if(msg.what == TakeMuiltPhotoNumber){
				int current = msg.arg1;
				int all = msg.arg2;
				photonumber.setText(new StringBuilder(String.valueOf(current)).append("/").append(all).toString());
				photonumber.setVisibility(View.VISIBLE);
			}else if(msg.what == TakePhotoResult){
				// msg.obj is the last saved path and may be null if no frame was saved. arg1 is
				// the shot count, so 1 means a single tap.
				final String lastbit = (String)msg.obj;
				if(msg.arg1 == 1){
					// For a single shot, photobg shows the picture after 100 ms and hides it again
					// 300 ms later. A burst only updates the thumbnail.
					photobg.setVisibility(View.VISIBLE);
					photobg.postDelayed(new Runnable() {
						@Override
						public void run() {
							XApplication.setBitmap(photobg, lastbit, 0);
							XApplication.setBitmap(takephotomanager.getThumbPhotoImg(), lastbit, 0);
							photobg.postDelayed(new Runnable() {
								@Override
								public void run() {
									photobg.setVisibility(View.GONE);
									photobg.setImageResource(0);
								}
							}, 300);
						}
					}, 100);
				}else{
					XApplication.setBitmap(takephotomanager.getThumbPhotoImg(), lastbit, 0);
				}
				photonumber.setVisibility(View.GONE);
				rectangle.clear();
				// Stores the last path under "picpath" in the "camera" preferences, even when that
				// path is null.
				mActivity.getSharedPreferences("camera",BaseActivity.MODE_PRIVATE).edit().putString("picpath", lastbit).commit();
			}
			super.handleMessage(msg);
		}
	};
	private DeviceNumType type;
	private takePhoto photo;
	/**
	 * Frame dimensions that the worker uses for conversion and rotation. They are set by onClick
	 * or startLongPress just before a capture starts.
	 */
	private int width;
	private int height;
	private int devicewidth;
	private int deviceheigh;
	/**
	 * Optional outside receiver for raw preview frames, fed by onPreviewFrame(byte[], Camera).
	 */
	private Camera.PreviewCallback previewcallback;
	/**
	 * Counts burst frames modulo 5. It is reset to 0 in startLongPress, so the 5th, 10th and later
	 * frames are kept.
	 */
	private int time;
	/**
	 * Set by onClick so that the next preview frame is taken as a single shot.
	 */
	private boolean takephoto;
	
	private setSurfaceViewLayoutStrategy layoutStrategy;
	
	public VideoTakePhoto(SurfaceView surfaceview,Activity a){
		takephotomanager = new CoreCameraTakePhotoManager(a, (RotateView)a.findViewById(R.id.thumbphoto));
		takephotomanager.setSurfaceview(surfaceview);
	}
	public boolean isRuning(){
		return takephotomanager.getSurfaceview() != null && takephotomanager.getSurfaceview().getVisibility() == View.VISIBLE;
	}
	/**
	 * Hiding the preview calls onPause, which clears resumed. The old value is put back so that a
	 * later setRuning(true) resumes again if the plugin was resumed.
	 */
	public void setRuning(boolean b){
		if(takephotomanager.getSurfaceview() != null){
			if(b){
				takephotomanager.getSurfaceview().setVisibility(View.VISIBLE);
				if(resumed)
					this.onResume();
			}else{
				boolean r = resumed;
				this.onPause();
				resumed = r;
				takephotomanager.getSurfaceview().setVisibility(View.GONE);
			}
		}
	}
	public void setLayoutStrategy(setSurfaceViewLayoutStrategy strategy){
		this.layoutStrategy = strategy;
	}
	
	public void addRotateView(RotateView r){
		if(!rotateview.contains(r)){
			rotateview.add(r);
		}
	}
	public void setPreviewcallback(Camera.PreviewCallback c){
		previewcallback = c;
	}
	public CoreCamera getCoreCamera(){
		return takephotomanager.getCamera();
	}
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		photonumber = (TextView)activity.findViewById(com.garbenor.waiqing.R.id.photonumber);
		rectangle = (FocusRectangle)activity.findViewById(R.id.focus_rectangle);
		photobg = (ImageView)activity.findViewById(com.garbenor.waiqing.R.id.photobg);
		photobg.setVisibility(View.GONE);
		photonumber.setVisibility(View.GONE);
		takephotomanager.setPreviewCallback(this);
		takephotomanager.setListener(this);
		takephotomanager.setTakephotolistener(this);
		// The preview size strategy receives this object as its listener, so
		// onCameraPreviewSizeObtain runs once a size is chosen. The parameter setter asks for
		// continuous-picture focus and ignores any failure.
		takephotomanager.onCreate(new VedioLiveSetCameraPreviewSizeStrategy(takephotomanager.getCameraSettings(),this), 
				new VedioLiveSetCameraPreviewFrameRatesStrategy(), new SetCameraParameters(){

					@Override
					public void setCameraPreviewFrameRates(Parameters mParameters) {
						try{
						mParameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						}catch (Throwable e) {
						}
						
					}}, null);
		takephotomanager.getCamera().setmSaveDirPath(VedioLiveUtil.getAppCameraPath(mActivity));
		focusmanager = new CoreCameraFocusManager(activity, takephotomanager.getCamera(),takephotomanager.getSurfaceview());
		focusmanager.onCreate();
		
		flashmanager = new CoreCameraFlashDeviceManager(activity, takephotomanager.getCamera(), focusmanager);
		flashmanager.OnCreate();
		
		// The surface's left and top margins are given to the focus manager as its x and y
		// offsets.
		MarginLayoutParams p = (MarginLayoutParams) takephotomanager.getSurfaceview().getLayoutParams();
		focusmanager.setOffsetx(p.leftMargin);
		focusmanager.setOffsety(p.topMargin);
		
		focusmanager.removeBindUnclickView(mActivity.findViewById(R.id.shot));
		activity.findViewById(R.id.shot).setOnClickListener(this);
		((RotateImageView)activity.findViewById(R.id.shot)).setListener(this);
		// The shot view stays disabled until onInitializeFirstTime enables it.
		CameraUtil.setViewEnable(activity.findViewById(R.id.shot),false);
	}
	@Override
	public void onCameraPreviewSizeObtain(Size size) {
		if(layoutStrategy != null){
			layoutStrategy.setSurfaceViewLayout(takephotomanager.getSurfaceview(), size);
		}
		int width;
		int height;
		// Sizes photobg to cover its current area while keeping the preview's aspect with width
		// and height swapped. Example: photobg 720x1200, preview 1920x1080: 720*1920=1382400 >
		// 1200*1080=1296000, so width=720, height=720*1920/1080=1280, and
		// topMargin=(1200-1280)/2=-40, which centres and overflows vertically.
		if((photobg.getWidth() * size.width) > (photobg.getHeight() * size.height)){
			width = photobg.getWidth();
			height = (photobg.getWidth() * size.width) / size.height;
		}else{
			height = photobg.getHeight();
			width = (photobg.getHeight() * size.height)/size.width;
		}
		MarginLayoutParams lp = (MarginLayoutParams) photobg.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.topMargin = (photobg.getHeight() - height)/2;
		lp.bottomMargin = lp.topMargin;
		lp.leftMargin = (photobg.getWidth() - width)/2;
		lp.rightMargin = lp.leftMargin;
		photobg.setLayoutParams(lp);
	}
	@Override
	public void onStartMediaMuxer(DeviceNumType type,int width,int height){
		// While muxing, focus is stopped and the stream's type and size are kept. When the type is
		// VideoBack, captures use those dimensions instead of the preview size.
		focusmanager.setStopFocus(true);
		focusmanager.onPause();
		this.type = type;
		deviceheigh = height;
		devicewidth = width;
	}
	@Override
	public void onStopMediaMuxer(boolean brevity) {
		type = null;
		// Focus is restored only for a stop that is not brevity, and the focus manager resumes
		// only if the preview is visible.
		if(!brevity){
			focusmanager.setStopFocus(false);
			if(this.isRuning())
				focusmanager.onResume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Managers are resumed only while the surface is visible. resumed is still recorded so
		// that setRuning(true) can resume them later.
		if(this.isRuning()){
			takephotomanager.onResume();
			focusmanager.onResume();
			flashmanager.onResume();
		}
		resumed = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The resumed check keeps managers from being paused twice, for example by
		// setRuning(false) followed by an activity pause.
		if(this.isRuning() && resumed){
			takephotomanager.onPause();
			focusmanager.onPause();
			flashmanager.onPause();
		}
		resumed = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		takephotomanager.onStop();
		takephotomanager.onDestory();
		focusmanager.onDestory();
	}

	/**
	 * Last orientation passed to onOrientationchanged, 90 until the first change. It is returned
	 * by getOrientation.
	 */
	private int degree = 90;
	@Override
	public void onPreviewFrame(byte[] data, int cameraid, int imageFormat) {
		// In single-shot mode the frame is queued and the worker is told to exit right away, so it
		// saves exactly this frame and then reports. photo is cleared so that a new capture can
		// start.
		if(takephoto){
			Message msg = takephotonumber.obtainMessage();
			msg.what = TakePhotoSuccess;
			takephotonumber.sendMessage(msg);
			photo.addimageagree(data, takephotomanager.getCamera().getLastOrientation(), imageFormat,cameraid);
			photo.isExit = true;
			synchronized (photo) {
	    		photo.notify();
			}
			photo = null;
			takephoto = false;
		}else
			if(crop && photo != null){
				time = (time + 1)%5;
				if(time == 0)
					photo.addimageagree(data, takephotomanager.getCamera().getLastOrientation(), imageFormat,cameraid);
		}
		
	}
	@Override
	public void onReceiveAudioData(byte[] result, int length) {
		
	}
	@Override
	public boolean startLongPress() {
		// A burst starts only when the camera is idle and no capture thread exists. Returning
		// false tells the caller that the long press was not taken.
		if(takephotomanager.getCamera().isCameraIdle() && photo == null){
			photo = new takePhoto();
			photo.all = 10;
			photo.start();
			if(type == DeviceNumType.VideoBack){
				width = devicewidth;
				height = deviceheigh;
			}else{
				Size size = takephotomanager.getCamera().getCameraSetting().getPreviewSize();
				width = size.width;
				height = size.height;
			}
			time = 0;
			crop = true;
			return true;
		}
		return false;
		
	}
	@Override
	public void stopLongPress() {
		// Clears crop so no more frames are queued, then wakes the worker so that it drains its
		// queue and reports. Calling it with no capture running does nothing beyond clearing crop.
		crop = false;
		if(photo != null){
			photo.isExit = true;
			synchronized (photo) {
	    		photo.notify();
			}
			photo = null;
		}
	}
	/**
	 * True while a long-press burst is taking frames.
	 */
	private boolean crop;
	
	/**
	 * One queued frame: the pooled copy of the data, the orientation in degrees, the preview
	 * format and the camera id.
	 */
	private class imageagree{
		int cameraid;
		byte[] data;
		int degree;
		int imageFormat;
	};
	/**
	 * Worker for one capture session. frameBytes is filled by the camera thread and emptied here,
	 * with wait and notify on this thread object. mf gathers every saved file for the final
	 * save-to-store event.
	 */
	private class takePhoto extends Thread{
		boolean isExit;
		public int all = 10;
		private int current;
		private List<MediaFile> mf;
		Vector<imageagree> frameBytes = new Vector<imageagree>();
		ByteArrayObjectPool pool = new ByteArrayObjectPool(3);
		public takePhoto(){
			
		}
		/**
		 * Once current reaches all, the next call ends the burst instead of queueing. Each
		 * accepted frame raises current and, for bursts, updates the counter. The data is copied
		 * because the preview buffer is reused, and the frame is queued only when the pool
		 * supplies a buffer.
		 */
		public void addimageagree(byte[] data,int degree,int imageformat,int cameraid){
			if(all <= current){
				stopLongPress();
			}else{
				current++;
				if(all > 1){
					Message msg = takephotonumber.obtainMessage();	
					msg.what = TakeMuiltPhotoNumber;
					msg.arg1 = current;
					msg.arg2 = all;
					takephotonumber.sendMessage(msg);
				}
				byte[] d = pool.get(data.length);
				if(d != null){
					System.arraycopy(data, 0, d, 0, data.length);
					imageagree ig = new imageagree();
					ig.data = d;
					ig.degree = degree;
					ig.imageFormat = imageformat;
					ig.cameraid = cameraid;
					frameBytes.add(ig);
					synchronized (this) {
			    		notify();
					}
				}
			}
			
			
		}
		// copies the Y plane and interleaves the two chroma planes behind it
		private void yv12Tonv21(byte[] src,byte[]dest){
			// Example with width 4 and height 2: start=8, and a 12-byte frame gives harfsize=2.
			// dest[8]=src[8], dest[9]=src[10], dest[10]=src[9], dest[11]=src[11]. This follows
			// YV12's Y, V, U plane order and gives NV21's interleaved VU order.
			int start = width * height;
			int harfsize = (src.length - start)/2;
			System.arraycopy(src, 0, dest, 0, start);
			for(int i = start,n = 0;i<src.length;n++,i+=2){
				dest[i] = src[start+n];//v
				dest[i+1] = src[start+n+harfsize];//u
			}
		}
		private String handle(){
			String path = null;
			byte[] rotate = null;
			imageagree o = frameBytes.remove(0);
			try{
				rotate = pool.get(o.data.length);
				// YV12 frames are first converted to NV21 and the original buffer goes back to the
				// pool, because YuvImage is always built as NV21 here.
				if(o.imageFormat == ImageFormat.YV12){
					byte[] yuv420sp = pool.get(o.data.length);
					yv12Tonv21(o.data, yuv420sp);
					pool.recycle(o.data);
					o.data = yuv420sp;
				}
				
				YuvImage yuvimage;
				Rect rect;
				// A 90 or 270 degree frame is rotated into a buffer with swapped dimensions, so
				// the image is height wide and width tall. Camera id 0 turns one way and other ids
				// the opposite way.
				if(o.degree == 90 || o.degree == 270){
					if(o.degree == 90){
						if(o.cameraid == 0)
							VedioLiveUtil.rotateYUV420spDegree90(rotate, o.data, width, height);
						else
							VedioLiveUtil.YUV420spRotateNegative90(rotate, o.data, width, height);
					}else{
						if(o.cameraid == 0)
							VedioLiveUtil.YUV420spRotateNegative90(rotate, o.data, width, height);
						else
							VedioLiveUtil.rotateYUV420spDegree90(rotate, o.data, width, height);
					}
					
						yuvimage = new YuvImage(rotate,ImageFormat.NV21, height, width, null);
						rect = new Rect(0, 0, height, width);
				}else{
					// At 0 degrees the frame is used as it is, and o.data is nulled so the buffer
					// is not recycled while still in use. Any other value is treated as 180
					// degrees.
					if(o.degree == 0){
						rotate = o.data;
						o.data = null;
					}else
						VedioLiveUtil.rotateYUVsp420Degree180(rotate, o.data, width, height);
					yuvimage = new YuvImage(rotate,ImageFormat.NV21, width, height, null);
					rect = new Rect(0, 0, width, height);
				}
				pool.recyclebyte(o.data);
			
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Encodes the whole frame at quality 100, writes it to a new save path, and
				// creates missing parent folders first.
				yuvimage.compressToJpeg(rect, 100, baos);
				path = takephotomanager.getCamera().createPictureSavePath();
				File file  = new File(path);
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				FileOutputStream outStream = new FileOutputStream(file);
				try{
					outStream.write(baos.toByteArray());
					outStream.flush();
				}finally{
					outStream.close();
				}

				// Each saved file is recorded with type 1 and its rotation, and a take-photo event
				// is pushed for every picture.
				MediaFile f = new MediaFile(path, 1);
				f.rotation = o.degree;
				mf.add(f);
	    		AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_TAKEPHOTO, new Object[0]);
				
 
			} catch (FileNotFoundException e) {
					// On a write failure the path for this frame becomes null. If this is the last
					// frame, the result message then carries null.
					e.printStackTrace();
					path = null;
			} catch (IOException e) {
					e.printStackTrace();
					path = null;
			}
			if(rotate != null)
				pool.recyclebyte(rotate);
			return path;
		}
		@Override
		public void run() {
			String path = null;
			mf = new ArrayList<SaveFileToSystemStore.MediaFile>();
	        // The empty check is repeated under the lock because the producer notifies under the
	        // same lock. Without it, a frame added between the two checks could leave the thread
	        // waiting.
	        while (!isExit) {
	        	if (!frameBytes.isEmpty()) {
	        		path = handle();
				}else if(frameBytes.isEmpty()){
	    			synchronized (this) {
	    				try {
							if (!isExit && frameBytes.isEmpty())
								wait();
						} catch (InterruptedException e) {
						}
					}
	        	}

        	}
	        // After exit is requested, frames still queued are saved before the result is
	        // reported.
	        while(!frameBytes.isEmpty()){
	        	path = handle();
	        }
	        Message msg = takephotonumber.obtainMessage();	
			msg.what = TakePhotoResult;
			msg.obj = path;
			// arg1 carries the shot limit, so the handler can tell a single shot (1) from a burst.
			msg.arg1 = all;
			takephotonumber.sendMessage(msg);
	        pool.clear();
            AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_SAVETOSTORE, new Object[]{mf});
		}
	}
	@Override
	public void onClick(View v) {
		// A single shot needs idle focus, an idle camera and no running capture. width, height and
		// photo are set before takephoto, because that flag is what lets onPreviewFrame use them.
		if(focusmanager.isFocusIdel() && takephotomanager.getCamera().isCameraIdle() && photo == null){
			Message msg = takephotonumber.obtainMessage();
			msg.what = TakePhotoStart;
			takephotonumber.sendMessage(msg);
			photo = new takePhoto();
			photo.all = 1;
			photo.start();
			if(type == DeviceNumType.VideoBack){
				width = devicewidth;
				height = deviceheigh;
			}else{
				Size size = takephotomanager.getCamera().getCameraSetting().getPreviewSize();
				width = size.width;
				height = size.height;
			}
			takephoto = true;
		}
	}
	@Override
	public void onInitializeFirstTime() {
		flashmanager.updateFlashMode();
		CameraUtil.setViewEnable(mActivity.findViewById(R.id.shot), true);
		// One autofocus pass runs when the camera first initializes, and it is cancelled as soon
		// as it reports back.
		getCoreCamera().mCameraDevice.autoFocus(new AutoFocusCallback() {
			
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				camera.cancelAutoFocus();
			}
		});
	}
	@Override
	public void onOrientationchanged(int degree) {
		flashmanager.setOritation(degree);
		for(RotateView v : rotateview ){
			// Rotated views get the orientation minus 90, so 90 gives 0 and 180 gives 90.
			v.setDegree(degree - 90);
		}
		this.degree = degree;
	}
	public int getOrientation(){
		return degree;
	}
	@Override
	public void onTakePictureResultSaved(String picpath) {
		
	}
	@Override
	public void switchCameraResult(int Cameraid, boolean success) {
		
	}
	@Override
	public void onTakePictureSaveFaile(String reason) {
	}
	@Override
	public void updateStorageHint(int remaining) {
		
	}
	@Override
	public boolean onCameraError(int errorCode, Camera camera) {
		// A camera error shows a tip, and pressing its button finishes the activity.
		VedioLiveUtil.showCustomTip(mActivity, R.string.login_cameraopenfaile, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((BaseActivity)mActivity).finish();
			}
		});
		return true;
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(previewcallback != null)
		previewcallback.onPreviewFrame(data, camera);
	}
	@Override
	public boolean revievePreviewFrameAnyTime() {
		return true;
	}
	/**
	 * Lets the host resize the preview surface once the preview size is known. It is called from
	 * onCameraPreviewSizeObtain.
	 */
	public interface setSurfaceViewLayoutStrategy{
		public void setSurfaceViewLayout(SurfaceView view,Size size);
	}
	
}
