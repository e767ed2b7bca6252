/*
 * Loads optional code plugins from APK files placed under an xbmods folder on external storage.
 * Each candidate is first copied into private storage and accepted only when its signing
 * certificates match the app's own. It is then loaded through a DexClassLoader. The plugin object
 * is created on a background thread, and its onPluginLoaded runs on the main thread. loadAppPlugin
 * scans the app subfolder with no activity, while loadPlugin looks for one APK named after an
 * activity and caches its loader under that name.
 */
package com.garbenor.waiqing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;

import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PluginManager {

	/**
	 * Keyed by activity simple name and filled only by loadPlugin after a successful check, so
	 * each activity class copies and checks its APK at most once per process.
	 */
	static HashMap<String, DexClassLoader> mMapNameToClassLoader = new HashMap<String, DexClassLoader>();
	
	public static void loadAppPlugin(){
		// Below API 14 no plugins are loaded at all.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			XApplication.runOnBackground(new Runnable() {

				@Override
				public void run() {
					try{
						String path = Environment.getExternalStorageDirectory().getAbsolutePath()
								+File.separator+"xbmods"+File.separator+"app"+File.separator;
						File appPluginFolder = new File(path);
						if(appPluginFolder.exists()){
							File[] appPluginPaths = appPluginFolder.listFiles();
							if(appPluginPaths != null){
								for(File appPluginPath : appPluginPaths){
									// The private copy, not the shared-storage file, is what gets
									// parsed, checked and loaded below.
									final String pluginPath = copyToPrivate(appPluginPath.getAbsolutePath());
									if(pluginPath == null){
										continue;
									}
									// Parsing the archive yields the package name used to find the
									// entry class; a null result means the file is not a readable
									// APK and it is skipped.
									PackageInfo packageInfo = 
											XApplication.getApplication().getPackageManager()
												.getPackageArchiveInfo(pluginPath, 
														PackageManager.GET_ACTIVITIES|
														PackageManager.GET_SERVICES);
									if(packageInfo != null && isSignedLikeApp(pluginPath)){
										DexClassLoader loader = createDexClassLoader(pluginPath);
										if(loader != null){
											try{
												// Only packages whose name begins with the app's own
												// package name are accepted; any other file is
												// passed over.
												if(!packageInfo.packageName.startsWith(XApplication.getApplication().getPackageName())){
													continue;
												}
												// The entry class is expected at
												// <package>.CustomPlugin and must implement XPlugin,
												// otherwise the cast throws and the catch below logs
												// it.
												final XPlugin xp = (XPlugin)loader.loadClass(packageInfo.packageName
														+"."+"CustomPlugin").newInstance();
												XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
													
													@Override
													public void run() {
														// Null because app-level plugins are not tied to an
														// activity.
														xp.onPluginLoaded(null);
														
														XApplication.getLogger().info("plugin loaded:"+xp.getClass().getName());
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
					}catch (Throwable e) {
					}
				}
			});
		}
	}
	
	public static void loadPlugin(final Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			XApplication.runOnBackground(new Runnable() {

				@Override
				public void run() {
					try {
						String name = activity.getClass().getSimpleName();
						// A loader cached by an earlier call for the same activity class is reused
						// without copying or checking the APK again.
						DexClassLoader loader = mMapNameToClassLoader.get(name);
						if (loader == null) {
							String path = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ File.separator
									+ "xbmods"
									+ File.separator
									+ name
									+ ".apk";
							// The assignment inside the condition swaps path to the private copy,
							// so the signature check and the loader both use the copy. Any failed
							// step leaves loader null and nothing is cached.
							if (FileHelper.isFileExists(path) && (path = copyToPrivate(path)) != null
									&& isSignedLikeApp(path)) {
								loader = createDexClassLoader(path);
								mMapNameToClassLoader.put(name, loader);
							}
						}
						if(loader != null){
							try {
								// The class name is fixed: com.garbenor.waiqing.plugin.<activity
								// simple name>.
								final XPlugin xp = (XPlugin) loader.loadClass(
										"com.garbenor.waiqing.plugin." + name).newInstance();
								XApplication.getApplication().getMainThreadHandler().post(new Runnable() {

									@Override
									public void run() {
										xp.onPluginLoaded(activity);

										XApplication.getLogger().info(
												"plugin loaded:"
														+ xp.getClass().getName());
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Throwable e) {
					}
				}
			});
		}
	}
	
	/**
	 * Copies a plugin file from shared storage into the app's private "plugins" folder, read-only,
	 * and returns the copy's path (null when it can't be copied). The copy is what is checked and
	 * loaded, so a file replaced on shared storage after the check is never run.
	 */
	static String copyToPrivate(String path){
		File src = new File(path);
		// Example: xbmods/app/x.apk becomes app/x.apk and xbmods/Foo.apk becomes xbmods/Foo.apk
		// under the private plugins directory, so the parent folder name keeps the two sources
		// apart.
		File copy = new File(XApplication.getApplication().getDir("plugins", 0),
				src.getParentFile().getName() + File.separator + src.getName());
		// Removes any earlier copy before the new content is written.
		copy.delete();
		if(!FileHelper.copyFile(copy.getAbsolutePath(), path)){
			return null;
		}
		copy.setReadOnly();
		return copy.getAbsolutePath();
	}
	
	private static boolean isSignedLikeApp(String apkPath){
		try{
			Context context = XApplication.getApplication();
			PackageManager pm = context.getPackageManager();
			PackageInfo apkInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Missing package info or an empty certificate list on either side counts as a
			// mismatch.
			if(apkInfo == null || appInfo == null
					|| apkInfo.signatures == null || apkInfo.signatures.length == 0
					|| appInfo.signatures == null || appInfo.signatures.length == 0){
				return false;
			}
			// Comparing as sets ignores certificate order and duplicates, so both sides must hold
			// exactly the same certificates.
			return new HashSet<Signature>(Arrays.asList(apkInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(appInfo.signatures)));
		}catch(Exception e){
			return false;
		}
	}
	
	static DexClassLoader createDexClassLoader(String dexPath){
		Context context = XApplication.getApplication();
		
		// Optimized dex output goes to the app's private dex directory. The app class loader is
		// the parent, so plugin code resolves app classes such as XPlugin from the app itself.
		File dexOutputDir = context.getDir("dex", 0);
        String dexOutputPath = dexOutputDir.getAbsolutePath();

        DexClassLoader loader = new DexClassLoader(dexPath, dexOutputPath, null, context.getClassLoader());
        return loader;
	}
}
