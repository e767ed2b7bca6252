package com.garbenor.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.garbenor.core.bmp.XImageDownloader;
import com.garbenor.core.http.HttpDownloadRunner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * The application base: the main thread handler, a background executor, the registered managers
 * (the module listeners and app plugins), image loading and the server-corrected clock.
 */
public class XApplication extends Application {
	
	/**
	 * A static map image; the arguments are latitude, longitude, zoom, width, height, then the
	 * marker's latitude and longitude. Relative to the server address.
	 */
	public static final String URL_GetLocationImage = 
			"/staticmap?center=%f,%f&zoom=%d&size=%dx%d&markers=%f,%f";
	
	private static XApplication sApplication;
	
	private static Handler sMainThreadHandler;
	
	private static final ExecutorService sBackgroundExecutor = Executors.newCachedThreadPool();
	
	private static final Logger sLogger = Logger.getLogger("XApplication");
	
	private static final List<Object> sManagers = new ArrayList<Object>();
	
	private static ImageLoader sImageLoader;
	
	private static long sTimeDifference;
	
	public static XApplication getApplication(){
		return sApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		getUIHandler();
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HTTP_Download, new HttpDownloadRunner());
	}
	
	/**
	 * The handler of the main thread (Context's own getMainThreadHandler, which a static method
	 * here could not hide).
	 */
	static synchronized Handler getUIHandler(){
		if(sMainThreadHandler == null){
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		return sMainThreadHandler;
	}
	
	public static void runOnBackground(Runnable run){
		sBackgroundExecutor.execute(run);
	}
	
	/**
	 * Runs at once on the main thread, else posts it there.
	 */
	public static void runOnUIThread(Runnable run){
		if(Looper.myLooper() == Looper.getMainLooper()){
			run.run();
		}else{
			getUIHandler().post(run);
		}
	}
	
	public static Logger getLogger(){
		return sLogger;
	}
	
	// ----- managers -----
	
	public static void addManager(Object manager){
		synchronized (sManagers) {
			if(!sManagers.contains(manager)){
				sManagers.add(manager);
			}
		}
	}
	
	public static void removeManager(Object manager){
		synchronized (sManagers) {
			sManagers.remove(manager);
		}
	}
	
	/**
	 * The registered managers that are instances of c, in the order they were added.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getManagers(Class<T> c){
		List<T> ret = new ArrayList<T>();
		synchronized (sManagers) {
			for(Object o : sManagers){
				if(c.isInstance(o)){
					ret.add((T)o);
				}
			}
		}
		return ret;
	}
	
	// ----- screen -----
	
	public static int getScreenWidth(){
		DisplayMetrics dm = sApplication.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(){
		DisplayMetrics dm = sApplication.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	// ----- time -----
	
	/**
	 * The server's clock minus the device's, in milliseconds.
	 */
	public static long getTimeDifference(){
		return sTimeDifference;
	}
	
		/**
	 * The current time by the server's clock, in milliseconds.
	 */
	public static long getFixSystemTime(){
		return System.currentTimeMillis() + sTimeDifference;
	}
	
	// ----- images -----
	
	public static synchronized ImageLoader getImageLoader(){
		if(sImageLoader == null){
			sImageLoader = ImageLoader.getInstance();
			if(!sImageLoader.isInited()){
				sImageLoader.init(new ImageLoaderConfiguration.Builder(sApplication)
						.imageDownloader(new XImageDownloader(sApplication))
						.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.build())
						.build());
			}
		}
		return sImageLoader;
	}
	
	private static DisplayImageOptions buildOptions(int defaultResId){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	/**
	 * Shows the image of the URL (a local path works too), the default picture while it loads
	 * and when there is none.
	 */
	public static void setBitmap(ImageView iv,String url,int defaultResId){
		if(TextUtils.isEmpty(url) || "null".equals(url)){
			getImageLoader().cancelDisplayTask(iv);
			if(defaultResId != 0){
				iv.setImageResource(defaultResId);
			}else{
				iv.setImageDrawable(null);
			}
			return;
		}
		getImageLoader().displayImage(toUri(url), iv, buildOptions(defaultResId));
	}
	
	/**
	 * As setBitmap, decoding the picture at about a quarter of the screen's width.
	 */
	public static void setThumbBitmap(ImageView iv,String url,int defaultResId){
		if(TextUtils.isEmpty(url) || "null".equals(url)){
			setBitmap(iv, null, defaultResId);
			return;
		}
		int size = getScreenWidth() / 4;
		getImageLoader().displayImage(toUri(url), new ImageViewAware(iv) {
			@Override
			public int getWidth() {
				return getScreenWidth() / 4;
			}
			@Override
			public int getHeight() {
				return getScreenWidth() / 4;
			}
		}, buildOptions(defaultResId), new ImageSize(size, size), null, null);
	}
	
	/**
	 * Shows a local picture file; false when the file does not exist.
	 */
	public static boolean setBitmapFromFile(ImageView iv,String path){
		if(TextUtils.isEmpty(path) || !new File(path).exists()){
			return false;
		}
		getImageLoader().displayImage(toUri(path), iv, buildOptions(0));
		return true;
	}
	
	private static String toUri(String url){
		if(url.startsWith("/")){
			return "file://" + url;
		}
		return url;
	}
}
