/*
 * Uploads a collection of local files one at a time as an activity plugin. The caller sets the
 * files with setFileInfo and calls requestUpload; each file is pushed as an HTTP_PostFile event,
 * and onEventRunEnd records the returned URLs and starts the next file without one. Once every
 * path has a URL, the progress dialog closes and the upload listener is notified. A failure stops
 * the chain after a toast and, when online, an analytics event. Destroying the activity clears the
 * listener and cancels the pending event.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.http.BitmapErrorException;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;

public class XUploadFileHelper extends ActivityPlugin<BaseActivity> implements EventManager.OnEventListener{
	
	/**
	 * A path key here marks that file as uploaded; entries survive later requestUpload calls, so
	 * only files still missing a URL are sent again unless removeUrl clears them.
	 */
	protected HashMap<String, String> mMapPathToUrl = new HashMap<String, String>();
	/**
	 * Filled only when the server returns a non-empty thumbnail URL, so a path may have a URL but
	 * no thumbnail.
	 */
	protected HashMap<String, String> mMapPathToThumbUrl = new HashMap<String, String>();
	protected Collection<FileInfo> mPathes;
	/**
	 * Holds the in-flight event or null; a failure that arrives while this is null skips the toast
	 * and analytics but still runs onUploadFail.
	 */
	protected Event mUploadEvent;
	protected boolean mShowProgress = true;
	protected OnUploadListener mOnUploadListener;
	protected OnBitmapErrorListener mOnBitmapErrorListener;
	
	public XUploadFileHelper(OnUploadListener listener){
		mOnUploadListener = listener;
	}
	
	public void setOnUploadListener(OnUploadListener listener){
		mOnUploadListener = listener;
	}
	
	public void setOnBitmapErrorListener(OnBitmapErrorListener listener){
		mOnBitmapErrorListener = listener;
	}
	
	public XUploadFileHelper setShowProgress(boolean bShow){
		mShowProgress = bShow;
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is cleared before cancelling so no finish callback reaches a destroyed
		// activity.
		setOnUploadListener(null);
		cancelUpload();
	}
	
	public void cancelUpload(){
		if(mUploadEvent != null){
			AndroidEventManager.getInstance().cancelEvent(mUploadEvent);
			mUploadEvent = null;
		}
	}
	
	public void setFileInfo(Collection<FileInfo> fis){
		mPathes = fis;
	}
	
	public void removeUrl(String path){
		mMapPathToUrl.remove(path);
		mMapPathToThumbUrl.remove(path);
	}
	
	public void requestUpload(){
		mActivity.setIsXProgressFocusable(true);
		mActivity.showXProgressDialog();
		internalRequestUpload();
	}
	
	// uploads the next file without a url, one at a time
	public void internalRequestUpload(){
		mUploadEvent = null;
		// A null or empty collection counts as fully uploaded, so the dialog closes and
		// onUploadFinish fires at once.
		if(isAllUploaded()){
			mActivity.dismissXProgressDialog();
			if(mOnUploadListener != null){
				mOnUploadListener.onUploadFinish();
			}
		}else{
			if(mPathes != null){
				// Progress reads uploaded/total, e.g. 1/3 after the first of three files.
				onUploadProgress(new StringBuilder(String.valueOf(mMapPathToUrl.size()))
					.append("/").append(mPathes.size()).toString());
				for(FileInfo path : mPathes){
					if(!mMapPathToUrl.containsKey(path.mPath)){
						internalRequestUpload(path);
						break;
					}
				}
			}
		}
	}
	
	protected void internalRequestUpload(FileInfo path){
		// Parameters are type then path; onEventRunEnd reads the path back from index 1.
		mUploadEvent = AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_PostFile, 
				this, new Object[]{path.mType,path.mPath});
	}
	
	public boolean isAllUploaded(){
		boolean ret = true;
		if(mPathes != null){
			for(FileInfo path : mPathes){
				if(!mMapPathToUrl.containsKey(path.mPath)){
					ret = false;
					break;
				}
			}
		}
		return ret;
	}
	
	public String getUrl(String path){
		return mMapPathToUrl.get(path);
	}
	
	public String getThumbUrl(String path){
		return mMapPathToThumbUrl.get(path);
	}
	
	public int getUploadCount(){
		return mMapPathToUrl.size();
	}
	
	public int getTotalCount(){
		// Requires setFileInfo to have been called first, since a null collection is not checked
		// here.
		return mPathes.size();
	}
	
	protected void onUploadProgress(String progress){
		if(mShowProgress){
			mActivity.setXProgressText(progress);
		}
	}
	
	protected void onUploadFail(){
		if(!SystemUtils.isNetworkAvailable(mActivity)){
			mActivity.getBaseScreen().showNetworkErrorTip();
		}
		mActivity.dismissXProgressDialog();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		if(code == EventCode.HTTP_PostFile){
			if(event.isSuccess()){
				String path = (String)event.getParamAtIndex(1);
				String url = (String)event.getReturnParamAtIndex(0);
				String thumbUrl = (String)event.getReturnParamAtIndex(1);
				
				VedioLiveDebugLog.write("avator:"+url+"\n"+thumbUrl);
				// A result for a path no longer in the collection is dropped, and the chain does
				// not continue.
				if(containPath(path)){
					mMapPathToUrl.put(path, url);
					if(!TextUtils.isEmpty(thumbUrl)){
						mMapPathToThumbUrl.put(path, thumbUrl);
					}
					
					int index = getUploadIndex();
					onUploadProgress(new StringBuilder(String.valueOf(index))
							.append("/").append(mPathes.size()).toString());
					internalRequestUpload();
				}
			}else{
				if(mUploadEvent != null){
					Exception e = event.getFailException();
					// With no bitmap-error listener, the toast shows the 1-based position of the
					// failing file: two uploaded, third failing gives 3.
					if(e != null && e instanceof BitmapErrorException){
						if(mOnBitmapErrorListener == null){
							int index = getUploadIndex();
							ToastManager.getInstance(XApplication.getApplication()).show(WUtils.getString(R.string.toast_upload_file_bitmap_error,index+1));
						}else{
							String path = (String)event.getParamAtIndex(1);
							// A true return continues with the first path still lacking a URL,
							// which is the failed one again unless the listener changed the
							// collection; false falls through to the failure handling.
							if(mOnBitmapErrorListener.onBitmapError(path)){
								internalRequestUpload();
								return;
							}
						}
					}else{
						ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_upload_file_fail);
					}
					
					// The analytics event carries the failure message and a user-version-message
					// string, and is sent only when a network is available.
					if(SystemUtils.isNetworkAvailable(XApplication.getApplication())){
		    			HashMap<String, String> map = new HashMap<String, String>();
		    			map.put("error", event.getFailMessage());
		    			map.put("account-error",new StringBuilder(String.valueOf(IMKernel.getLocalUser())).append("-")
		    					.append(SystemUtils.getVersionName(XApplication.getApplication())).append("-")
		    					.append(event.getFailMessage()).toString());
		    			MobclickAgent.onEvent(XApplication.getApplication(), "upload_file_err", map);
		    		}
				}
				onUploadFail();
			}
		}
	}
	
	public static interface OnUploadListener{
		public void onUploadFinish();
	}
	
	public static interface OnBitmapErrorListener{
		/**
		 * Return true to keep the upload going without the failure handling.
		 */
		public boolean onBitmapError(String path);
	}
	
	/**
	 * Counts only paths in the current collection, so URLs left from other paths are not included.
	 */
	protected int getUploadIndex(){
		int count = 0;
		for(FileInfo fi : mPathes){
			if(mMapPathToUrl.containsKey(fi.mPath)){
				count++;
			}
		}
		return count;
	}
	
	protected boolean containPath(String path){
		for(FileInfo fi : mPathes){
			if(fi.mPath.equals(path)){
				return true;
			}
		}
		return false;
	}
	
	public static class FileInfo{
		public final String mPath;
		public final String mType;
		
		public FileInfo(String path,String type){
			mPath = path;
			mType = type;
		}
	}
}
