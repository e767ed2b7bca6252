/*
 * Runs a camera screen that stamps a watermark onto each captured photo and collects the stamped
 * paths for the calling screen. onCreate points the capture manager at an external-storage folder,
 * registers this activity as its listener, and wires up the preview plugin, the watermark handler
 * and the zoom plugin. Each saved shot passes through onTakePictureResultSaved, which writes a
 * watermarked copy, deletes the raw file and updates mListPhoto, picpath and the thumbnail;
 * deletePhoto reverses this. On back, a non-empty mListPhoto is returned under the "data" extra
 * with RESULT_OK.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gallerio.activity.CameraActivity;
import com.gallerio.activity.CoreCameraTakePhotoManager;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.WaterMarkHandler;

import java.io.File;
import java.util.ArrayList;

public class XFCameraActivity extends CameraActivity  implements CoreCameraTakePhotoManager.CoreCameraTakePhotoManagerListener{
  /**
   * Path of the photo shown on the thumbnail, normally the newest watermarked file; deletePhoto
   * clears it and picks a new one when that file is removed.
   */
  private String picpath;
  /**
   * Watermarked photo paths taken in this session, in capture order; they feed the preview plugin
   * and form the result returned on back.
   */
  private ArrayList<String> mListPhoto;
  WaterMarkLookPhotosPlugin lookphotosPlugin  = new WaterMarkLookPhotosPlugin();
  
  TextView mTvLeft;
  
  WaterMarkHandler mWaterMarkHandler = new WaterMarkHandler();
  LocationWaterBmpProvider mLocationWaterBmpProvider = new LocationWaterBmpProvider();
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  Context context = XApplication.getApplication() ;
	  // The folder is created before its path is handed to the camera, so the camera has a
	  // directory to save into.
	  File folder = new File(SystemUtils.getExternalPath(context)) ;
	  if(!folder.exists()) {
		  folder.mkdirs() ;
	  } 
	  takephotomanager.getCamera().setmSaveDirPath(folder.getAbsolutePath()) ;
	  takephotomanager.getCamera().setWhetherGetThumbPic(false) ;
	  takephotomanager.setTakephotolistener(this) ;
	  mListPhoto = new ArrayList<String>();
      takephotomanager.getThumbPhotoImg().setOnClickListener(this) ;
      
      lookphotosPlugin.setActivity(this) ;
      
      mLocationWaterBmpProvider.setActivity(this);
      // The handler draws its watermark bitmaps from the location provider, so the two are linked
      // before the first shot can be saved.
      mWaterMarkHandler.setWaterBmpProvider(mLocationWaterBmpProvider);
      
      mTvLeft = (TextView)findViewById(R.id.tvleft);
      
      
      // Built here from the camera and focus manager that are available after super.onCreate; it
      // is released in onDestroy.
      auAdjustZoomSizePlugin = new AdjustZoomSizePlugin(takephotomanager.getCamera(), focusmanager);
      auAdjustZoomSizePlugin.setActivity(this);
      
      VedioLiveDebugLog.write("XFCameraActivity onCreate");
      
  }
  
	@Override
	protected void onResume() {
		super.onResume();
		// The location provider follows the activity lifecycle: it is resumed, paused and
		// destroyed together with this screen.
		mLocationWaterBmpProvider.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mLocationWaterBmpProvider.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationWaterBmpProvider.onDestroy();
		auAdjustZoomSizePlugin.onDestroy();
		VedioLiveDebugLog.write("XFCameraActivity onDestroy");
		
	}

  @Override
  public void onBackPressed() {
	  // While the preview is open, back only closes it; a later back press leaves the screen.
	  if(lookphotosPlugin != null && lookphotosPlugin.getVisible() == View.VISIBLE) {
		  lookphotosPlugin.hide() ;
	  }else{
		  // A result is set only when at least one photo exists, so a session with no photos sets
		  // no result here.
		  if(mListPhoto.size() > 0 ){
			  Intent data = new Intent() ;
			  data.putStringArrayListExtra("data", mListPhoto) ;
			  setResult(RESULT_OK, data) ;
		  }
		  super.onBackPressed();
	  }
  }
  
  @Override
  public void onClick(View view) {
	  super.onClick(view) ;
	  // A tap on the thumbnail opens the preview at picpath with the full list, but only once a
	  // photo exists.
	  if(takephotomanager.getThumbPhotoImg() == view){
		  if(mListPhoto.size()>0) {
			  lookphotosPlugin.replaceAllSavedPics(mListPhoto) ;
			  lookphotosPlugin.show(picpath) ;
		  }
	  }
  }
  
	@Override
	public boolean onCameraError(int errorcode, Camera camera) {
		ToastManager.getInstance(this).show(com.example.test.R.string.gallerio_error);
		return false;
	}

	@Override
	public void updateStorageHint(int remainingPictureNumber) {
		ToastManager.getInstance(this).show( com.example.test.R.string.gallerio_lowmemorry ) ;
	}
	
	/**
	 * A path in the list is a finished watermarked file, so it is deleted; otherwise the camera is
	 * told to stop saving it. Example: with list [a,b,c] and picpath c, deleting c leaves [a,b],
	 * clears picpath, then sets it to b and shows b on the thumbnail. When the list is empty, the
	 * thumbnail is given an empty path.
	 */
	public void deletePhoto(String pic) {
		if(mListPhoto.remove(pic)) {
			FileHelper.deleteFile(pic) ;
		}else{
			takephotomanager.getCamera().doStopSavePic(pic) ;
		}
		if(picpath.equals(pic)) {
			picpath = "" ;
		}
		if(TextUtils.isEmpty(picpath)) {
			if(mListPhoto.size()>0){
				picpath = mListPhoto.get(mListPhoto.size()-1) ;
			}
			WQApplication.getImageLoader().displayImage(picpath, takephotomanager.getThumbPhotoImg());
		}
		notifyTvLeft();
	}
	
	protected void notifyTvLeft(){
		// The label reads "complete" while photos exist and "cancel" once the list is empty.
		mTvLeft.setText(mListPhoto.size() > 0 ? com.garbenor.waiqing_core.R.string.complete : com.garbenor.waiqing.ui.daka.R.string.cancel);
	}

	@Override
	public void onTakePictureSaveFaile(String reason) {
		ToastManager.getInstance(this).show(reason);
	}

	@Override
	public void onTakePictureResultSaved(String path) {
		if(!TextUtils.isEmpty(path)){
			// The watermarked copy gets a new name in the album folder, and the raw file is
			// deleted afterwards, so only stamped files remain.
			final String waterpath = AlbumPlug.getAlbumFoler() + "/" + AlbumPlug.newFileName() + ".jpg";
			mWaterMarkHandler.addWaterMark(path, waterpath);
			mListPhoto.add(waterpath);
			picpath = waterpath ;
			
			FileHelper.deleteFile(path) ;
			
			// The preview list, label and thumbnail are updated through the main-thread handler
			// because view changes must run on the UI thread.
			WQApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					lookphotosPlugin.addSavedPics(waterpath) ;
					mTvLeft.setText(com.garbenor.waiqing_core.R.string.complete);
					WQApplication.getImageLoader().displayImage(waterpath, takephotomanager.getThumbPhotoImg());
				}
			});
		}
	}

	@Override
	public void switchCameraResult(int oid, boolean sucess) {
		if(!sucess) {
			ToastManager.getInstance(this).show( R.string.gallerio_switchfrontfaile ) ;
		}
	}


    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
	   // The preview plugin sees every touch before normal dispatch; if dispatch throws, result
	   // stays true and the event counts as consumed.
	   if(lookphotosPlugin != null) {
		   lookphotosPlugin.dispatchTouchEvent(m) ;
	   }
	   boolean result = true ;
	   try{
		   result = super.dispatchTouchEvent(m);
	   }catch(Exception e){
		   // touch dispatch errors are ignored
	   }
	   return result;
    }
	AdjustZoomSizePlugin auAdjustZoomSizePlugin;

}
