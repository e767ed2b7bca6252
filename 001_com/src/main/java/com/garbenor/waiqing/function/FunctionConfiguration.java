/*
 * Holds the settings for one function id: chained setters fill flags, providers and a reflection
 * prefix, which builds the class names of the list, fill, detail, find and draft screens. It also
 * tracks plugins in two sets of collections, one for plugins added inside onLoad and one for those
 * added at other times. load() runs onLoad once and registers the second set with XApplication and
 * FunctionManager. Plugins added while loaded register at once. unLoad() unregisters both sets but
 * empties only the onLoad set, so the next load does not register those plugins twice. Launch
 * helpers stamp the function id into each activity Bundle.
 */
package com.garbenor.waiqing.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsHandler;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftSimpleHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.map.MultiValueMap;

public class FunctionConfiguration{
	
	private int mShortNameId;
	private String mPackageName;
	private boolean mHasDraft;
	private boolean mIsSaveDbByFunId;
	private boolean mHasAnalysis;
	private boolean mUseSimpleRemoteUI;
	private int mSimpleRemoteUINameId;
	private UrlProvider mUrlProvider;
	private Class<?> mListPhotoItemLaunchClass;
	private PhotoFillItemHandler.ChoosePictureProvider mChoosePictureProvider;
	private String mReflectPrefix;
	private Class<?> mFindActivityClass;
	private String mFunId;
	private Class<?> mStartActivityClass;
	
	/**
	 * Plugins added outside onLoad; they are kept across unLoad, so each later load registers them
	 * again.
	 */
	private List<AppBaseListener> mAppManagers;
	private MultiValueMap<String, FunIdBasePlugin> mFunIdManagers;
		
	/**
	 * Plugins added during onLoad; they are registered as they are added and emptied by unLoad,
	 * because onLoad adds them again next time.
	 */
	private List<AppBaseListener> mAppManagersInOnLoad;
	private MultiValueMap<String, FunIdBasePlugin> mFunIdManagersInOnLoad;
	
	/**
	 * True only while onLoad runs; it routes new plugins into the onLoad collections.
	 */
	private boolean mIsInOnLoad;
	private boolean mIsLoaded;
	
	/**
	 * Only empties the list, so later load and unload passes skip these managers.
	 */
	public void clearAppPlugin(){
		if(mAppManagers != null){
			mAppManagers.clear();
		}
	}
	
	/**
	 * load() sets mIsLoaded before onLoad runs, so a manager added inside onLoad lands in the
	 * onLoad list and is also added to XApplication right away.
	 */
	public void manageAppPlugin(AppBaseListener manager){
		List<AppBaseListener> managers = null;
		if(mIsInOnLoad){
			if(mAppManagersInOnLoad == null){
				mAppManagersInOnLoad = new ArrayList<AppBaseListener>();
			}
			managers = mAppManagersInOnLoad;
		}else{
			if(mAppManagers == null){
				mAppManagers = new ArrayList<AppBaseListener>();
			}
			managers = mAppManagers;
		}
		managers.add(manager);
		
		if(mIsLoaded){
			XApplication.addManager(manager);
		}
	}
	
	/**
	 * MultiValueMap.put appends to the collection under funId, so one function id can hold several
	 * plugins; as with app plugins, registration happens immediately once loaded.
	 */
	public void manageFunIdPlugin(String funId,FunIdBasePlugin manager){
		MultiValueMap<String, FunIdBasePlugin> managers = null;
		if(mIsInOnLoad){
			if(mFunIdManagersInOnLoad == null){
				mFunIdManagersInOnLoad = new MultiValueMap<String, FunIdBasePlugin>();
			}
			managers = mFunIdManagersInOnLoad;
		}else{
			if(mFunIdManagers == null){
				mFunIdManagers = new MultiValueMap<String, FunIdBasePlugin>();
			}
			managers = mFunIdManagers;
		}
		managers.put(funId, manager);
		
		if(mIsLoaded){
			FunctionManager.registerFunIdPlugin(funId, manager);
		}
	}
	
	public FunctionConfiguration(String funId,Class<?> startActivityClass){
		mFunId = funId;
		mStartActivityClass = startActivityClass;
	}
	
	/**
	 * Setting mIsLoaded before onLoad makes plugins added there register immediately; a second
	 * load() without unLoad() does nothing.
	 */
	public final void load(){
		if(!mIsLoaded){
			mIsLoaded = true;
			mIsInOnLoad = true;
			onLoad();
			mIsInOnLoad = false;
		}
	}
	
	/**
	 * An override that skips this body leaves the non-onLoad plugins unregistered and drops the
	 * simple remote UI manager.
	 */
	protected void onLoad(){
		if(mUseSimpleRemoteUI){
			// Goes into the onLoad list and registers at once, since mIsLoaded is already true.
			manageAppPlugin(new SimpleRemoteUIManager(mFunId, mSimpleRemoteUINameId));
		}
		loadAppManagers(mAppManagers);
		loadFunIdManagers(mFunIdManagers);
	}
	
	/**
	 * The onLoad lists are cleared after onUnLoad has unregistered them, so a following load
	 * rebuilds them from scratch.
	 */
	public final void unLoad(){
		if(mIsLoaded){
			mIsLoaded = false;
			onUnLoad();
			if(mAppManagersInOnLoad != null){
				mAppManagersInOnLoad.clear();
			}
			if(mFunIdManagersInOnLoad != null){
				mFunIdManagersInOnLoad.clear();
			}
		}
	}
	
	public void onUnLoad(){
		unloadAppManagers(mAppManagers);
		unloadAppManagers(mAppManagersInOnLoad);
		unloadFunIdManagers(mFunIdManagers);
		unloadFunIdManagers(mFunIdManagersInOnLoad);
	}
	
	private void loadAppManagers(List<AppBaseListener> managers){
		if(managers != null){
			for(AppBaseListener manager : managers){
				XApplication.addManager(manager);
			}
		}
	}
	
	private void unloadAppManagers(List<AppBaseListener> managers){
		if(managers != null){
			for(AppBaseListener manager : managers){
				XApplication.removeManager(manager);
			}
		}
	}
	
	/**
	 * Walks every key and registers each plugin in that key's collection under the same function
	 * id.
	 */
	private void loadFunIdManagers(MultiValueMap<String, FunIdBasePlugin> managerMap){
		if(managerMap != null){
			Iterator<String> iterator = managerMap.keySet().iterator();
			while(iterator.hasNext()){
				String funId = iterator.next();
				Collection<FunIdBasePlugin> plugins = managerMap.getCollection(funId);
				if(plugins != null){
					for(FunIdBasePlugin plugin : plugins){
						FunctionManager.registerFunIdPlugin(funId, plugin);
					}
				}
			}
		}
	}
	
	private void unloadFunIdManagers(MultiValueMap<String, FunIdBasePlugin> managerMap){
		if(managerMap != null){
			Iterator<String> iterator = managerMap.keySet().iterator();
			while(iterator.hasNext()){
				String funId = iterator.next();
				Collection<FunIdBasePlugin> plugins = managerMap.getCollection(funId);
				if(plugins != null){
					for(FunIdBasePlugin plugin : plugins){
						FunctionManager.unregisterFunIdPlugin(funId, plugin);
					}
				}
			}
		}
	}
	
	
	/**
	 * The prefix must be non-null. For "com.x.va.VA", "com.x.va" is looked up and becomes the
	 * package name only if Package.getPackage knows it; otherwise the package name stays as it
	 * was.
	 */
	public FunctionConfiguration setReflectPrefix(String reflectprefix){
		mReflectPrefix = reflectprefix;
		
		int pos = reflectprefix.lastIndexOf(".");
		if(pos >=0){
			Package psg = Package.getPackage(reflectprefix.substring(0, pos));
			if(psg != null){
				setPackageName(psg.getName());
			}
		}
		return this;
	}
	
	public FunctionConfiguration setShowNameId(int resId){
		mShortNameId = resId;
		return this;
	}
	
	/**
	 * A resource id of 0 means unset and yields an empty string.
	 */
	public String getShowName(){
		return mShortNameId == 0 ? "" : WUtils.getString(mShortNameId);
	}
	
	public FunctionConfiguration setPackageName(String name){
		mPackageName = name;
		return this;
	}
	
	public FunctionConfiguration setHasDraft(boolean b){
		mHasDraft = b;
		return this;
	}
	
	public FunctionConfiguration setIsSaveDbByFunId(boolean b){
		mIsSaveDbByFunId = b;
		return this;
	}
	
	public FunctionConfiguration setHasAnalysis(boolean b){
		mHasAnalysis = b;
		return this;
	}
	
	public boolean hasAnalysis(){
		return mHasAnalysis;
	}
	
	/**
	 * This is read only in onLoad, so changing it after load() has no effect until the next unLoad
	 * and load.
	 */
	public FunctionConfiguration setUseSimpleRemoteUI(boolean use,int nameId){
		mUseSimpleRemoteUI = use;
		mSimpleRemoteUINameId = nameId;
		return this;
	}
	
	public FunctionConfiguration setUrlProvider(UrlProvider provider){
		mUrlProvider = provider;
		return this;
	}
	
	public FunctionConfiguration setListPhotoItemLaunchClass(Class<?> cls){
		mListPhotoItemLaunchClass = cls;
		return this;
	}
	
	public FunctionConfiguration setChoosePictureProvider(PhotoFillItemHandler.ChoosePictureProvider provider){
		mChoosePictureProvider = provider;
		return this;
	}
	
	public String getFunId(){
		return mFunId;
	}
	
	public UrlProvider getUrlProvider() {
		return mUrlProvider;
	}

	public Class<?> getListPhotoItemLaunchClass(){
		return mListPhotoItemLaunchClass;
	}

	public PhotoFillItemHandler.ChoosePictureProvider getChoosePictureProvider(){
		return mChoosePictureProvider;
	}
	
	public FunctionConfiguration setFindActivityClass(Class<?>cls){
		mFindActivityClass = cls;
		return this;
	}
	
	public void onInitCustomFieldsHandler(CustomFieldsHandler customFieldsHandler){}
	
	
	/**
	 * Subclass items come first, then each AddFilterFunPlugin registered for this function id
	 * appends to the same list, so plugins can see the earlier items.
	 */
	public final List<FilterItem> createFilterItems(BaseActivity activity){
		List<FilterItem> list = new ArrayList<FilterItem>();
		
		onCreateFilterItems(activity, list);
		
		for(AddFilterFunPlugin plugin : FunctionManager.getFunIdPlugins(getFunId(), AddFilterFunPlugin.class)){
			plugin.onAddFilterItems(activity,list);
		}
		
		return list;
	}
	
	public void onCreateFilterItems(BaseActivity activity,List<FilterItem> list){}
	
	public void onCreateFillFieldsItem(FillActivity activity){};
	
	public void onCreateDetailFieldsItem(DetailActivity activity){};
	
	public Class<?> getStartActivityClass(){
		return mStartActivityClass;
	}
	
	public final Class<?> getListActivityClass(String funId){
		return onBuildListActivityClass(funId);
	}
	
	public final Class<?> getListActivityClass(){
		return getListActivityClass(null);
	}
	
	/**
	 * The default ignores funId and resolves prefix + "Activity", returning null when the class is
	 * missing.
	 */
	protected Class<?> onBuildListActivityClass(String funId){
		Class<?> cls = null;
		try {
			cls = Class.forName(getReflectPrefix() + "Activity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	/**
	 * For prefix "com.x.va.VA" this resolves "com.x.va.VAFillActivity"; a lookup failure is
	 * printed and null is returned.
	 */
	public Class<?> getFillActivityClass(){
		Class<?> cls = null;
		try {
			cls = Class.forName(getReflectPrefix() + "FillActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	public Class<?> getDetailActivityClass(){
		Class<?> cls = null;
		try {
			cls = Class.forName(getReflectPrefix() + "DetailActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	public Class<?> getDetailTabActivityClass(){
		Class<?> cls = null;
		try {
			cls = Class.forName(getReflectPrefix() + "DetailTabActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	/**
	 * An explicitly set class wins. Otherwise the reflective lookup runs on each call without
	 * caching, and on failure the null field is returned.
	 */
	public Class<?> getFindActivityClass(){
		if(mFindActivityClass == null){
			try {
				return Class.forName(getReflectPrefix() + "FindActivity");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mFindActivityClass;
	}
	
	/**
	 * The prefix itself is the draft class name. A null prefix makes Class.forName throw, which is
	 * caught and gives null.
	 */
	public Class<?> getDraftClass(){
		Class<?> cls = null;
		try {
			cls = Class.forName(getReflectPrefix());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}
	
	/**
	 * An explicit prefix is preferred; an empty or unset one is derived from the start activity
	 * class on every call.
	 */
	public String getReflectPrefix(){
		return TextUtils.isEmpty(mReflectPrefix) ? getActivityClassPrefix(getStartActivityClass()) : mReflectPrefix;
	}
	
	/**
	 * Cuts the start class name just after the last case-insensitive match of the package's last
	 * name. If that cut equals the package name, or there is no match, it cuts before the last
	 * "Activity" instead.
	 */
	String getActivityClassPrefix(Class<?> startActivityClass){
		String startClassName = startActivityClass.getName();
		String pkgName = startActivityClass.getPackage().getName();
		String lowPkgName = FunUtils.getPackageLastName(pkgName);
		// Matches the last occurrence, case-insensitively. If the package's last name is "va",
		// "com.garbenor.waiqing.activity.va.VAActivity" cuts to "com.garbenor.waiqing.activity.va.VA".
		int pos = startClassName.toLowerCase(Locale.getDefault()).lastIndexOf(lowPkgName);
		if(pos >=0){
			pos += lowPkgName.length();
			String output = startClassName.substring(0, pos);	// App\com.garbenor.waiqing.activity.va\VA\VAActivity
			if(!output.equals(pkgName)){ // 与包名不一样
				return output;
			}else{
				// Example: package "com.x.va" and class "com.x.va.MainActivity" match only at the
				// package, so the cut equals "com.x.va" and the result is "com.x.va.Main".
				pos = startClassName.lastIndexOf("Activity");
				if(pos >= 0){
					return startClassName.substring(0,pos);
				}
			}
		}else{
			// With no match, "a.b.HomeActivity" becomes "a.b.Home".
			int lastPos = startClassName.lastIndexOf("Activity");
			if(lastPos >= 0){
				return startClassName.substring(0,lastPos);
			}
		}
		// Reached when no "Activity" is found. Callers then build names from "null", so every
		// lookup fails and returns null.
		return null;
	}
	
	/**
	 * Falls back to the start activity's package and caches it in the field.
	 */
	public String getPackageName(){
		if(TextUtils.isEmpty(mPackageName)){
			mPackageName = mStartActivityClass.getPackage().getName();
			return mPackageName;
		}
		return mPackageName;
	}
	
	public boolean hasDraft(){
		return mHasDraft;
	}
	
	public boolean isSaveDbByFunId(){
		return mIsSaveDbByFunId;
	}
	
	/**
	 * The function id is attached only when drafts are stored per function id.
	 */
	public DraftHandler createDraftHandler(){
		DraftSimpleHandler dh = new DraftSimpleHandler();
		if(isSaveDbByFunId()){
			dh.setFunId(getFunId());
		}
		return dh;
	}
	
	/**
	 * Every launch path puts "fun_id" in the Bundle, creating one when null, so the target
	 * activity can tell which function opened it.
	 */
	public final void launchActivity(Activity activity,Class<?> cls,Bundle bundle){
		SystemUtils.launchActivity(activity, cls, onInitLaunchBundle(bundle));
	}
	
	/**
	 * Final, so the Bundle is always stamped before the overridable hook sees it.
	 */
	public final void launchDetailActivity(Activity activity,Bundle bundle){
		onLaunchDetailActivity(activity,onInitLaunchBundle(bundle));
	}
	
	/**
	 * Does nothing when no detail class resolves.
	 */
	protected void onLaunchDetailActivity(Activity activity,Bundle bundle){
		Class<?> cls = getDetailActivityClass();
		if(cls != null){
			SystemUtils.launchActivity(activity, cls, bundle);
		}
	}
	
	/**
	 * The Bundle is stamped only if a tab class is found.
	 */
	public void launchDetailTabActivity(Activity activity,Bundle bundle){
		Class<?> cls = getDetailTabActivityClass();
		if(cls != null){
			SystemUtils.launchActivity(activity, cls, onInitLaunchBundle(bundle));
		}
	}
	
	protected Bundle onInitLaunchBundle(Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString("fun_id", mFunId);
		return bundle;
	}
	
}
