/*
 * Stores, lists, deletes and uploads offline-saved form records, each held as an OfflineUploadData
 * whose mHttpValues map carries the request fields. Saving and deleting go through XDB keyed by
 * the record's "id" value, keep the function counter keyed "32" in step, and deletion also removes
 * the record's cache folder and sends a removal notice. Before a record is sent, onInterceptUpload
 * turns its values into JSON and calls requestUploadPic, which recurses into nested JSON. That
 * walk hands every local picture path to uploadPic and swaps in the returned URL, so the record
 * keeps the uploaded URLs for the next attempt.
 */
package com.garbenor.waiqing.ui.offline;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.EventProgressDelegate;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpException;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineUploadDataProvider {

	/**
	 * Merges over any stored record with the same "id", so new values replace old ones key by key;
	 * the counter grows only when updateOrInsert reports success.
	 */
	public OfflineUploadData onSave(String keyClass,String funcId,HashMap<String, String> mapValue,Object obj){
		String key = mapValue.get("id");
		OfflineUploadData oud = (OfflineUploadData) XDB.getInstance().readById(keyClass, key, true);
		if(oud == null){
			oud = new OfflineUploadData(mapValue);
		}else{
			oud.mHttpValues.putAll(mapValue);
		}
		if(XDB.getInstance().updateOrInsert(keyClass, oud)){
			WQApplication.addFunctionUnread("32");
		}
		return oud;
	}
	
	public <T> List<T> onReadAll(String funcId,Class<T> classItem,HashMap<String, String> map,HashMap<String, OfflineUploadData> mapPersist){
		HashMap<String, OfflineUploadData> mapDatas = OfflineManager.getInstance().readOfflineUploadDatas(funcId);
		List<OfflineUploadData> listDatas = new ArrayList<OfflineUploadData>(mapDatas.values());
		// Sorts by id descending as strings, so "9" comes before "10".
		Collections.sort(listDatas, new Comparator<OfflineUploadData>() {
			@Override
			public int compare(OfflineUploadData lhs, OfflineUploadData rhs) {
				return rhs.getId().compareTo(lhs.getId());
			}
		});
		// The caller's map gets every record read, even those whose conversion returns null and
		// are left out of the list.
		if(mapPersist != null){
			mapPersist.putAll(mapDatas);
		}
		List<T> list = new ArrayList<T>();
		for(OfflineUploadData oud:listDatas){
			T t = uploadDataToItem(oud, classItem);
			if(t != null){
				list.add(t);
			}
		}
		return list;
	}
	
	public <T> T onRead(String funcId,Class<T> classItem,String key,Object persist){
		OfflineUploadData oud = OfflineManager.getInstance().readOfflineUploadData(funcId, key);
		return uploadDataToItem(oud,classItem);
	}

	public <T> T uploadDataToItem(OfflineUploadData oud,Class<T> classItem){
		HashMap<String, String> mapValues = oud.mHttpValues;
		return WUtils.valuesToItem(mapValues, classItem);
	}
	
	public void onDelete(String keyClass,String funcId,String key,Object obj){
		XDB.getInstance().delete(keyClass, key);
		// The cache folder is found by the record key, so it goes with the database row; the
		// counter then drops by one and listeners get the key.
		FileHelper.deleteFolder(OfflineManager.getInstance().getOfflineUploadCacheFolder(key));
		WQApplication.reduceFunctionUnread("32");
		AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_OfflineUploadDataRemoved, new Object[]{key});
	}
	
	public boolean onInterceptUpload(String funcClass,Event event,OfflineUploadData oud)throws Exception{
		HashMap<String, String> mapValues = oud.mHttpValues;
		// Uploads work on a JSON copy; the results go back into mHttpValues only when something
		// changed or an upload threw, so URLs already fetched survive a later failure before the
		// exception is passed on.
		JSONObject jo = new JSONObject(mapValues);
		try{
			final boolean b = requestUploadPic(event, jo);
			if(b){
				WUtils.safePutJsonObjectToMap(mapValues, jo);
			}
			return b;
		}catch(Exception e){
			WUtils.safePutJsonObjectToMap(mapValues, jo);
			throw e;
		}
	}
	
	public String getUploadUrl(String event,OfflineUploadData oud){
		return OfflineManager.getInstance().getUploadUrl(event);
	}
	
	public void onUploadSuccess(String funcClass,String event,OfflineUploadData oud){
		
	}
	
	public boolean onUploadFail(String funcClass,String event,OfflineUploadData oud,XHttpException e){
		return false;
	}
	
	public boolean requestUploadPic(Event event,JSONObject jo)throws Exception{
		boolean bHttpValueChanged = false;
		String picKey = WUtils.safeGetString(jo, OfflineUploadData.KEY_PicHttpName);
		if(!TextUtils.isEmpty(picKey)){
			JSONArray jaPicHttpName = WUtils.safeToJsonArray(picKey);
			final int length = jaPicHttpName.length();
			for(int i = 0;i < length;++i){
				picKey = jaPicHttpName.getString(i);
				String value = WUtils.safeGetString(jo, picKey);
				if(!TextUtils.isEmpty(value)){
					final String upload_path = uploadPic(event, value);
					jo.put(picKey, upload_path);
					// Marks a change only when uploadPic returned a different array, i.e. at least
					// one local path was replaced.
					bHttpValueChanged |= !value.equals(upload_path);
				}
			}
		}
		// nested values that carry their own pic names are uploaded recursively
		Iterator<String> i = jo.keys();
		while(i.hasNext()){
			picKey = i.next();
			// Skips "ext_field" and searches every other string value for the marker text, to find
			// nested records.
			if(!picKey.equals("ext_field")){
				String value = WUtils.safeGetString(jo, picKey);
				if(!TextUtils.isEmpty(value) && value.contains(OfflineUploadData.KEY_PicHttpName)){
					JSONObject joExt = WUtils.safeToJsonObject(value);
					// If the value doesn't parse as an object, it is read as an array of objects;
					// each is handled in turn and the array is always written back.
					if(joExt.length() == 0){
						JSONArray jaExt = WUtils.safeToJsonArray(value);
						final int length = jaExt.length();
						for(int j = 0;j < length;++j){
							joExt = jaExt.getJSONObject(j);
							if(requestUploadPic(event, joExt)){
								bHttpValueChanged = true;
							}
						}
						jo.put(picKey, jaExt.toString());
					}else{
						try {
							if(requestUploadPic(event, joExt)){
								bHttpValueChanged = true;
								jo.put(picKey, joExt.toString());
							}
						}catch(Exception e){
							jo.put(picKey, joExt.toString());
							throw e;
						}
					}
				}
			}
		}
		return bHttpValueChanged;
	}
	
	/**
	 * 如果上传失败抛出异常
	 * @throws Exception
	 */
	protected String uploadPic(Event event,String upload_path)throws Exception{
		// listNew starts as a copy so index i matches listOrg; i advances for every path, and
		// paths already starting with "http" are kept as they are.
		JSONArray ja = new JSONArray(upload_path);
		final List<String> listOrg = JsonParseUtils.parseStringArray(ja);
		final List<String> listNew = new ArrayList<String>(listOrg);
		int i = 0;
		for(String path:listOrg){
			if(!path.startsWith("http")){
				Event ev = AndroidEventManager.getInstance().runEventEx(EventCode.HTTP_PostFile, new EventDelegateCanceller(event), new EventProgressDelegate(event),"pic",path);
				// Stops at the first failed post, so nothing uploaded earlier in this call is
				// returned.
				if(!ev.isSuccess()){
					throw new Exception("upload fail");
				}
				listNew.set(i, (String) ev.getReturnParamAtIndex(0));
			}
			++i;
		}
		JSONArray ja2 = new JSONArray();
		for(String url:listNew){
			ja2.put(url);
		}
		return ja2.toString();
	}
}
