/*
 * A singleton that downloads the package at the reply's url on a background thread into the file
 * update.apk, which is the same file every time. mStatus is guarded by the instance lock; download
 * moves it from 0 to 1, and the end of the transfer sets it to 2 or back to 0. Progress and the
 * end result are posted to the UI thread and go to whichever listener is set at that moment, so a
 * screen can attach or detach during a download.
 */
package com.garbenor.waiqing.settings;

import com.garbenor.core.XApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's package named by the update check's reply into the app's files.
 * Status: 0 idle, 1 downloading, 2 downloaded and waiting to be installed.
 */
public class DownloadHelper {
	
	public static interface DownloadListener{
		public void onProgress(int progress);
		
		public void onFinish(String filePath);
		
		public void onFail();
		
		/** The downloaded file is not the whole package. */
		public void onCheckError();
	}
	
	private static DownloadHelper instance = new DownloadHelper();
	
	/** Whether a download goes on when its screen is left. */
	private static boolean sRunningBackground;
	
	public static DownloadHelper getInstance(){
		return instance;
	}
	
	public static void setRunningBackground(boolean b){
		sRunningBackground = b;
	}
	
	public static boolean isRunningBackground(){
		return sRunningBackground;
	}
	
	private CheckUpdate.Reply	mReply;
	private DownloadListener	mDownloadListener;
	private int					mStatus;
	
	private DownloadHelper(){
	}
	
	public synchronized int getStatus(){
		return mStatus;
	}
	
	public synchronized void setStatus(int status){
		mStatus = status;
	}
	
	public synchronized boolean isDownloading(){
		return mStatus == 1;
	}
	
	public void setmReply(CheckUpdate.Reply reply){
		mReply = reply;
	}
	
	public void setmDownloadListener(DownloadListener listener){
		mDownloadListener = listener;
	}
	
	public String getFilePath(){
		return new File(XApplication.getApplication().getFilesDir(), "update.apk").getAbsolutePath();
	}
	
	public synchronized void download(){
		// A call during a download, or with no reply set, does nothing; status 2 allows a new
		// download over the old file.
		if(mStatus == 1 || mReply == null){
			return;
		}
		mStatus = 1;
		// The url is read under the lock before the work moves to the background thread, so a
		// later setmReply does not change this download.
		final String url = mReply.url;
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				doDownload(url);
			}
		});
	}
	
	private void doDownload(String url){
		String path = getFilePath();
		try{
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// This is -1 when the server sends no length; progress is then not reported and the
			// size check below is skipped.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(path);
			byte[] buf = new byte[8192];
			int n;
			long read = 0;
			int lastProgress = -1;
			try{
				while((n = in.read(buf)) > 0){
					out.write(buf, 0, n);
					read += n;
					if(total > 0){
						// The long arithmetic avoids int overflow, so 50000000 of 100000000 bytes
						// gives 50; only changed values are posted, 101 at most.
						int progress = (int)(read * 100 / total);
						if(progress != lastProgress){
							lastProgress = progress;
							notifyProgress(progress);
						}
					}
				}
			}finally{
				// The streams are closed before the size check, so the file is complete on disk
				// before it is reported.
				out.close();
				in.close();
				conn.disconnect();
			}
			// A byte count that differs from Content-Length, such as 900 of 1000, sets status 0
			// and calls onCheckError.
			if(total > 0 && read != total){
				setStatus(0);
				notifyEnd(2, path);
			}else{
				setStatus(2);
				notifyEnd(0, path);
			}
		}catch(Exception e){
			// Any exception, whether in connecting, reading or writing the file, ends with status
			// 0 and onFail.
			XApplication.getLogger().warning("download fail:" + e);
			setStatus(0);
			notifyEnd(1, path);
		}
	}
	
	private void notifyProgress(final int progress){
		XApplication.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the post runs on the UI thread, so a listener cleared
				// in the meantime gets nothing.
				if(mDownloadListener != null){
					mDownloadListener.onProgress(progress);
				}
			}
		});
	}
	
	/**
	 * result 0 finished, 1 failed, 2 the file is not whole.
	 */
	private void notifyEnd(final int result,final String path){
		XApplication.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(mDownloadListener != null){
					if(result == 0){
						mDownloadListener.onFinish(path);
					}else if(result == 1){
						mDownloadListener.onFail();
					}else{
						mDownloadListener.onCheckError();
					}
				}
			}
		});
	}
}
