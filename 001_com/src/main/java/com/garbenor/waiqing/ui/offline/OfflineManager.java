/*
 * A single instance, built when the class loads, registers the download data sets, the offline
 * function and the two event runners in its constructor, so nothing else has to be set up before
 * use. Downloads go from requestDownload through the download runner into one local table per url,
 * and the last download time is kept in user preferences. Forms kept offline go through
 * saveUploadData into one table per function id. requestUploadData later drives the upload runner,
 * which posts each form and deletes it. Two synchronized sets, one keyed by url and one by
 * funId/id, hold the work in progress that isDownloading and isDataUploading report.
 */
package com.garbenor.waiqing.ui.offline;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Offline work: downloads the data sets OfflineActivity lists (kept per url), keeps the forms
 * filled offline per function and uploads them later, and adds the offline plugins to the
 * screens a function opens in offline mode.
 */
public class OfflineManager implements ActivityCreateListener{
	
	/**
	 * requestDownload and requestUploadData push these two codes, and the constructor binds them
	 * to DownloadRunner and UploadRunner.
	 */
	public static final String Event_DownloadOfflineData = "offline_download";
	public static final String Event_UploadOfflineData = "offline_upload";
	public static final String Extra_CanUpload = "offline_can_upload";
	public static final String Extra_ListReloadWhenAdd = "offline_list_reload_when_add";
	/** Where a form filled offline is posted, with its values and fun_id. */
	public static final String Url_Upload = "/offline/upload";
	
	/**
	 * Created when the class loads, so the constructor's registrations happen on the first access
	 * to OfflineManager.
	 */
	private static OfflineManager instance = new OfflineManager();
	
	public static OfflineManager getInstance(){
		return instance;
	}
	
	/**
	 * Keyed by download url. The LinkedHashMap keeps insertion order, which is the order
	 * getOfflineDataDownloadUIProviders returns the entries in.
	 */
	private final LinkedHashMap<String, OfflineDataDownloadUIProvider> mDownloadProviders = 
			new LinkedHashMap<String, OfflineDataDownloadUIProvider>();
	// the functions whose forms can be filled offline: the work reports
	private final Set<String> mOfflineFunIds = new LinkedHashSet<String>(Arrays.asList("35", "36", "37"));
	// a kept form is shown as the local user's own, written and editable (as the report lists read one)
	private final OfflineUploadDataProvider mUploadDataProvider = new OfflineUploadDataProvider(){
		@Override
		public <T> T uploadDataToItem(OfflineUploadData oud, Class<T> classItem){
			HashMap<String, String> values = new HashMap<String, String>(oud.mHttpValues);
			values.put("uid", IMKernel.getLocalUser());
			values.put("is_finish", "1");
			values.put("editmode", "1");
			return WUtils.valuesToItem(values, classItem);
		}
	};
	/**
	 * Synchronized because both the request methods and the runners add to and remove from them.
	 * This one holds urls; mUploadingIds holds funId/id keys.
	 */
	private final Set<String> mDownloadingUrls = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> mUploadingIds = Collections.synchronizedSet(new HashSet<String>());
	
	private OfflineManager(){
		// Each url is both the path posted to and, through getDownloadTable, the source of the
		// local table's name.
		mDownloadProviders.put("/offline/downclient", new OfflineDataDownloadUIProvider(WUtils.getString(R.string.offline_data_client), BaseItem.class));
		mDownloadProviders.put("/offline/downgoods", new OfflineDataDownloadUIProvider(WUtils.getString(R.string.offline_data_goods), BaseItem.class));
		mDownloadProviders.put("/offline/downclientorder", new OfflineDataDownloadUIProvider(WUtils.getString(R.string.offline_data_clientorder), BaseItem.class));
		mDownloadProviders.put("/offline/downpatrol", new OfflineDataDownloadUIProvider(WUtils.getString(R.string.offline_data_patrol), BaseItem.class));
		// the offline function (32): the forms filled offline, and from there the data sets
		WQApplication.registerFunctionInfo(R.string.offline_function, R.drawable.main_icon_offline, R.drawable.main_floder_1,
				new FunctionConfiguration("32", OfflineFunctionActivity.class));
		// Binding the runners here ties the event codes to this instance's in-progress sets and
		// providers.
		AndroidEventManager.getInstance().registerEventRunner(Event_DownloadOfflineData, new DownloadRunner());
		AndroidEventManager.getInstance().registerEventRunner(Event_UploadOfflineData, new UploadRunner());
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof OfflineFunctionActivity){
			activity.registerPlugin(new ActivityPlugin<BaseActivity>(){
				@Override
				protected void onPostCreate(Bundle savedInstanceState) {
					super.onPostCreate(savedInstanceState);
					// The title button on the offline function's screen opens OfflineActivity, the
					// list of data sets.
					mActivity.addTextButtonInTitleRight(R.string.offline_data).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SystemUtils.launchActivity(mActivity, OfflineActivity.class);
						}
					});
				}
			});
		}
		// In offline mode, list and fill screens each get their own plugin, and every screen in
		// that mode also gets the event parameter intercept plugin.
		if(WUtils.isOfflineMode(activity)){
			if(activity instanceof ListItemActivity){
				activity.registerPlugin(new OfflineListItemActivityPlugin());
			}else if(activity instanceof FillActivity){
				activity.registerPlugin(new OfflineFillActivityPlugin());
			}
			activity.registerPlugin(new OfflineEventParamInterceptActivityPlugin());
		}
	}
	
	// ----- download -----
	
	public OfflineDataDownloadUIProvider getOfflineDataDownloadUIProvider(String url){
		return mDownloadProviders.get(url);
	}
	
	public Collection<Map.Entry<String, OfflineDataDownloadUIProvider>> getOfflineDataDownloadUIProviders(){
		return mDownloadProviders.entrySet();
	}
	
	/**
	 * When the data of the url was last downloaded (s), 0 when never.
	 */
	public long getDownloadDataTime(String url){
		// Stored as a decimal string of seconds under "offline_time" plus the url. A missing entry
		// falls back to "0" and parses to 0.
		return Long.parseLong(WQUserSharedPreferenceDefine.getStringValue("offline_time" + url, "0"));
	}
	
	public boolean isDownloading(String url){
		return mDownloadingUrls.contains(url);
	}
	
	/**
	 * Downloads the data set; bFull replaces all that is kept, else only what changed since the
	 * last download is asked for. Ends with Event_DownloadOfflineData (param 0 the url).
	 */
	public void requestDownload(String url,Class<?> itemClass,boolean bFull){
		// Marked before the event is pushed, so isDownloading is already true when this returns.
		// The runner clears the mark.
		mDownloadingUrls.add(url);
		AndroidEventManager.getInstance().pushEvent(Event_DownloadOfflineData, url, itemClass, bFull);
	}
	
	/**
	 * The table the downloaded items of the url are kept in.
	 */
	public static String getDownloadTable(String url){
		// Example: "/offline/downgoods" gives "offline_offline_downgoods".
		return "offline" + url.replace('/', '_');
	}
	
	private class DownloadRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String url = (String)event.getParamAtIndex(0);
			try{
				long time = getDownloadDataTime(url);
				// A data set that was never downloaded (time 0) is always fetched in full,
				// whatever the caller asked for.
				boolean bFull = (Boolean)event.getParamAtIndex(2) || time == 0;
				RequestParams rp = new RequestParams();
				if(!bFull){
					// An incremental request sends the last download time, in seconds, as
					// updatetime.
					rp.add("updatetime", String.valueOf(time));
				}
				// The post runs before the table is cleared, so a request that throws leaves the
				// earlier data in place.
				JSONObject jo = doPost(event, url, rp);
				String table = getDownloadTable(url);
				if(bFull){
					XDB.getInstance().deleteAll(table, true);
				}
				// Parameter 1 is the item class, and each parsed item is cast to IDObject because
				// it is written by id.
				for(Object o : JsonParseUtils.parseArrays(jo, "list", (Class<?>)event.getParamAtIndex(1))){
					XDB.getInstance().updateOrInsert(table, (IDObject)o);
				}
				// The new time is stored only after all items are written: the fixed system time
				// in ms, divided down to seconds. An exception before this point keeps the old
				// time.
				WQUserSharedPreferenceDefine.setStringValue("offline_time" + url, String.valueOf(XApplication.getFixSystemTime() / 1000));
				event.setSuccess(true);
			}finally{
				// Cleared even when the request throws, so isDownloading turns false on failure
				// too.
				mDownloadingUrls.remove(url);
			}
		}
	}
	
	// ----- forms filled offline -----
	
	public Collection<String> getOfflineFunIds(){
		return mOfflineFunIds;
	}
	
	static String getUploadTable(String funId){
		// Example: funId "35" gives the table "offline_upload35".
		return "offline_upload" + funId;
	}
	
	/**
	 * Keeps the values (id under "id"); the values that hold photos copied for it are named under
	 * KEY_PicHttpName, so that the upload sends the photos first.
	 */
	public void saveUploadData(String funId,HashMap<String, String> values,Object tag){
		// Photos taken for this form are kept under its id's folder (see generatePhotoCachePath),
		// and that is how their values are recognised here.
		String folder = getOfflineUploadCacheFolder(values.get("id"));
		JSONArray picKeys = new JSONArray();
		for(Map.Entry<String, String> e : values.entrySet()){
			// JSON escapes the slashes of the paths
			if(e.getValue() != null && e.getValue().replace("\\/", "/").contains(folder)){
				picKeys.put(e.getKey());
			}
		}
		// The key list is added only when some value matched, and it goes into the caller's own
		// map, which is then kept. Example: for form 7, a value under key "pic" holding a path in
		// .../offline/7/ adds ["pic"].
		if(picKeys.length() > 0){
			values.put(OfflineUploadData.KEY_PicHttpName, picKeys.toString());
		}
		OfflineUploadData oud = mUploadDataProvider.onSave(getUploadTable(funId), funId, values, tag);
		AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_OfflineUploadDataUpdated, oud, tag);
	}
	
	public HashMap<String, OfflineUploadData> readOfflineUploadDatas(String funId){
		HashMap<String, OfflineUploadData> map = new HashMap<String, OfflineUploadData>();
		// The map is keyed by id, so a later row with an equal id replaces an earlier one.
		for(Object o : XDB.getInstance().readAll(getUploadTable(funId), null, true)){
			OfflineUploadData oud = (OfflineUploadData)o;
			map.put(oud.getId(), oud);
		}
		return map;
	}
	
	public OfflineUploadData readOfflineUploadData(String funId,String id){
		return XDB.getInstance().readById(getUploadTable(funId), id, true);
	}
	
	public int readUploadDataCount(String funId){
		// Counts by reading every kept form of the function.
		return readOfflineUploadDatas(funId).size();
	}
	
	public <E> List<E> readUploadDatas(String funId,Class<E> itemClass,HashMap<String, String> params,
			HashMap<String, OfflineUploadData> persist){
		return mUploadDataProvider.onReadAll(funId, itemClass, params, persist);
	}
	
	public Object uploadDataToItem(String funId,OfflineUploadData data,Class<?> itemClass){
		return mUploadDataProvider.uploadDataToItem(data, itemClass);
	}
	
	public void deleteUploadData(String funId,String id,Object tag){
		mUploadDataProvider.onDelete(getUploadTable(funId), funId, id, tag);
	}
	
	public String getOfflineUploadCacheFolder(String id){
		return SystemUtils.getExternalPath(XApplication.getApplication()) + File.separator + "offline"
				+ File.separator + id + File.separator;
	}
	
	/**
	 * A new file path for a photo of the form with the id, in that form's folder.
	 */
	public String generatePhotoCachePath(String id){
		// nanoTime keeps the names distinct in practice. The folder is the same one saveUploadData
		// matches values against.
		return getOfflineUploadCacheFolder(id) + System.nanoTime() + ".jpg";
	}
	
	public String getUploadUrl(String event){
		// event codes are the server paths
		return event;
	}
	
	public boolean isDataUploading(String funId,String id){
		// Uses the same funId/id key that UploadRunner holds while it posts a form.
		return mUploadingIds.contains(funId + "/" + id);
	}
	
	public void requestUploadData(String funId){
		// An empty id makes the runner upload every kept form of the function.
		requestUploadData(funId, "");
	}
	
	/**
	 * Uploads the form with the id (all forms of the function when empty), in the background. An
	 * uploaded form is deleted; a failed one keeps its error (Notify_OfflineUploadDataStatusChanged).
	 */
	public void requestUploadData(String funId,String id){
		AndroidEventManager.getInstance().pushEvent(Event_UploadOfflineData, funId, id);
	}
	
	private class UploadRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String funId = (String)event.getParamAtIndex(0);
			String id = (String)event.getParamAtIndex(1);
			List<OfflineUploadData> datas = new ArrayList<OfflineUploadData>();
			// An id that matches no kept form leaves the list empty, and the run then ends as a
			// success.
			if(TextUtils.isEmpty(id)){
				datas.addAll(readOfflineUploadDatas(funId).values());
			}else{
				OfflineUploadData oud = readOfflineUploadData(funId, id);
				if(oud != null){
					datas.add(oud);
				}
			}
			String table = getUploadTable(funId);
			boolean bSuccess = true;
			for(OfflineUploadData oud : datas){
				String key = funId + "/" + oud.getId();
				// add returns false when the key is already present, so a form that another run is
				// posting is skipped rather than sent twice.
				if(!mUploadingIds.add(key)){
					continue;
				}
				// Sent after the key is added, so listeners see the form as uploading.
				notifyStatusChanged(oud);
				try{
					// When onInterceptUpload returns true, the form is written back to its table
					// before the post.
					if(mUploadDataProvider.onInterceptUpload(funId, event, oud)){
						XDB.getInstance().updateOrInsert(table, oud);
					}
					// Posted from a copy: the photo key list is dropped from the request and
					// fun_id is added, as Url_Upload takes it.
					HashMap<String, String> values = new HashMap<String, String>(oud.mHttpValues);
					values.remove(OfflineUploadData.KEY_PicHttpName);
					values.put("fun_id", funId);
					doPost(event, mUploadDataProvider.getUploadUrl(Url_Upload, oud), new RequestParams(values));
					// The key is cleared before the success callback and the delete.
					mUploadingIds.remove(key);
					mUploadDataProvider.onUploadSuccess(funId, Url_Upload, oud);
					mUploadDataProvider.onDelete(table, funId, oud.getId(), null);
				}catch(Exception e){
					// A failure marks the whole run as unsuccessful, but the loop goes on with the
					// remaining forms.
					bSuccess = false;
					mUploadingIds.remove(key);
					// Only an XHttpException can be passed to onUploadFail. When the provider does
					// not handle the failure, the message (or the generic fail text when it is
					// empty) is stored on the form and saved.
					if(!(e instanceof XHttpException) || !mUploadDataProvider.onUploadFail(funId, Url_Upload, oud, (XHttpException)e)){
						oud.mUploadError = TextUtils.isEmpty(e.getMessage()) ? WUtils.getString(R.string.offline_upload_fail) : e.getMessage();
						XDB.getInstance().updateOrInsert(table, oud);
					}
					notifyStatusChanged(oud);
				}
			}
			// False when any form failed. True otherwise, including when forms were skipped or
			// none were found.
			event.setSuccess(bSuccess);
		}
	}
	
	private void notifyStatusChanged(OfflineUploadData oud){
		AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_OfflineUploadDataStatusChanged, oud);
	}
}
