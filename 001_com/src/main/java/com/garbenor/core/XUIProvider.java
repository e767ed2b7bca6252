package com.garbenor.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;

import java.io.File;

/**
 * What the application may change in every activity: its resources, its layout inflation, the
 * pull-to-refresh plugin and how the camera is launched. The application sets its own provider.
 */
public class XUIProvider {
	
	private static XUIProvider sInstance;
	
	public static synchronized XUIProvider getInstance(){
		if(sInstance == null){
			sInstance = new XUIProvider();
		}
		return sInstance;
	}
	
	public static synchronized void setInstance(XUIProvider provider){
		sInstance = provider;
	}
	
	public Resources createResources(Resources res){
		return res;
	}
	
	/**
	 * Null leaves layout inflation as it is.
	 */
	public LayoutInflater.Factory createLayoutInflateFactory(Activity activity){
		return null;
	}
	
	public PullToRefreshPlugin<BaseActivity> createPullToRefreshPlugin(){
		return new XPullToRefreshPlugin<BaseActivity>();
	}
	
	/**
	 * Starts the camera to take a photo into the file at path.
	 */
	public void launchCameraPhoto(Activity activity,String path,int requestCode){
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(i, requestCode);
	}
}
