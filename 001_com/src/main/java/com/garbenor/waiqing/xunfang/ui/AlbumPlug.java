/*
 * Saves chosen photos with a watermark into a per-user album folder on external storage, and tells
 * other plugins about each saved file. Photos are taken either with XFCameraActivity or with the
 * activity's own camera flow, as XunFangManager decides. Each chosen picture is watermarked into a
 * new file, announced to every PhotoAddPlugin, and the camera is launched again so shooting goes
 * on. Attaching also registers a LocationWaterBmpProvider that carries the pause flag, so
 * setPauseCancelLocate must be called before attach to take effect.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.WaterMarkHandler;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.XunFangManager;

import java.io.File;
import java.util.UUID;

public class AlbumPlug extends ActivityPlugin<BaseActivity> 
				implements BaseActivity.ChoosePictureEndPlugin{
	
	public final static int RequestCode_Photo = 10002;
	
	/**
	 * Builds <external path>/album/<local user> and creates the directories when they are absent.
	 */
	public static String getAlbumFoler(){
		File file = new File(SystemUtils.getExternalPath(XApplication.getApplication())+File.separator+"album"+File.separator+IMKernel.getLocalUser());
		if(file.exists() == false){
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	public void launchCameraPhoto(boolean bCrop){
		if(XunFangManager.isUseXbcxCamera()){
			SystemUtils.launchActivityForResult(mActivity, XFCameraActivity.class, RequestCode_Photo);
		}else{
			mActivity.launchCameraPhoto(bCrop);
		}
	}
	
	boolean mPauseCancelLocate;
	public AlbumPlug setPauseCancelLocate(boolean b){
		mPauseCancelLocate = b;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		activity.registerPlugin(new LocationWaterBmpProvider().setPauseCancelLocate(mPauseCancelLocate));
	}
	
	public void savePhotoToFloder(String filePath){
		String newPath = AlbumPlug.getAlbumFoler()+File.separator+AlbumPlug.newFileName();
		
		WaterMarkHandler mWaterMarkHandler = new WaterMarkHandler();
		if(mWaterMarkHandler.getWaterBmpProvider() == null){
			// Falls back to the location provider that onAttachActivity registered on the
			// activity.
			mWaterMarkHandler.setWaterBmpProvider(WUtils.getSinglePlugin(mActivity, LocationWaterBmpProvider.class));
		}
		mWaterMarkHandler.addWaterMark(filePath, newPath);
		for(PhotoAddPlugin ap:mActivity.getPlugins(PhotoAddPlugin.class)){
			ap.onPhotoAdded(this, newPath);
		}
	}
	
	View mViewMark;
	
	@Override
	public void onPictureChoosed(String filePath, String displayName) {
		savePhotoToFloder(filePath);
		// Reopens the camera after each save, so the user can keep taking photos.
		launchCameraPhoto(false);
	}
	
	public static interface PhotoAddPlugin extends ActivityBasePlugin{
		public void onPhotoAdded(AlbumPlug plug,String filePath);
	}

	public static String newFileName(){
		// Joins the user, the current millis and a random UUID; there is no separator between the
		// last two and no file extension.
		return IMKernel.getLocalUser()+"_"+System.currentTimeMillis()+UUID.randomUUID().toString();
	}
}
