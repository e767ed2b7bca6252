package com.garbenor.waiqing.ui.a.customfields;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleMultiLineEditFieldsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads a function's server-defined fields (/index/extfield, fun_id) and makes the item of each
 * extra field by its type: "line" a heading, "pic" photos, "pictext" text with photos,
 * "textarea" multi-line text, "number" a number, anything else one line of text. The value of an
 * extra field is sent under its name.
 */
public class CustomFieldsManager{
	
	public static final String URL_GetCustomFields = "/index/extfield";
	
	/**
	 * The event code of the request, above the app's own codes.
	 */
	private static final int Event_GetCustomFields = 1900;
	
	/**
	 * Makes the item of one type of extra field.
	 */
	public interface CustomFieldsItemCreator{
		public FieldsItem onCreateCustomFieldsItem(CustomFields cf,String id);
	}
	
	private static CustomFieldsManager sInstance;
	
	public static synchronized CustomFieldsManager getInstance(){
		if(sInstance == null){
			sInstance = new CustomFieldsManager();
		}
		return sInstance;
	}
	
	public static int getEventCode(){
		return Event_GetCustomFields;
	}
	
	private HashMap<String, CustomFieldsItemCreator> mMapTypeToCreator = new HashMap<String, CustomFieldsItemCreator>();
	private HashMap<String, List<CustomFields>> mMapFunIdToCache = new HashMap<String, List<CustomFields>>();
	
	private CustomFieldsManager(){
		mMapTypeToCreator.put("line", new DividerCustomFieldsItemCreator());
		mMapTypeToCreator.put("pic", new PicCustomFieldsItemCreator());
		mMapTypeToCreator.put("pictext", new PicTextCustomFieldsItemCreator());
		AndroidEventManager.getInstance().registerEventRunner(Event_GetCustomFields, new GetCustomFieldsRunner());
	}
	
	/**
	 * Loads the fields of funId; the listener gets the event, with a CustomFieldsGroup as return
	 * param on success.
	 */
	public void requestCustomFields(String funId,BaseActivity activity,EventManager.OnEventListener listener){
		AndroidEventManager.getInstance().pushEventEx(Event_GetCustomFields, listener, funId);
	}
	
	/**
	 * The fields last loaded for funId, or an empty list.
	 */
	public List<CustomFields> getCacheCustomFields(String funId){
		synchronized (mMapFunIdToCache) {
			List<CustomFields> list = mMapFunIdToCache.get(funId);
			return list == null ? new ArrayList<CustomFields>() : list;
		}
	}
	
	/**
	 * The item of an extra field, with the field set on it; id is the item's id.
	 */
	public FieldsItem createCustomFieldsItem(CustomFields cf,String id){
		CustomFieldsItemCreator creator = cf.type == null ? null : mMapTypeToCreator.get(cf.type);
		FieldsItem fi;
		if(creator != null){
			fi = creator.onCreateCustomFieldsItem(cf, id);
		}else if("textarea".equals(cf.type)){
			fi = new SimpleMultiLineEditFieldsItem(id, cf.getAlias()){
				@Override
				protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType type) {
					InfoItemAdapter.InfoItem ii = super.onBuildInfoItem(type);
					// the item's own views edit the text; a detail or list row shows it plainly
					return type == ItemUIType.Fill || type == ItemUIType.FillVersion2 ? ii : ii.viewProvider(null);
				}
			};
		}else{
			SimpleFieldsItem sfi = new SimpleFieldsItem(id, cf.getAlias());
			sfi.setUseEdit("number".equals(cf.type) ? 8194 : 131073);
			fi = sfi;
		}
		fi.setCustomFields(cf);
		fi.setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(cf.name));
		return fi;
	}
	
	/**
	 * Makes the extra field's item and builds it into the fill screen's adapter.
	 */
	public void addCustomFields(FillActivity activity,InfoItemAdapter adapter,CustomFields cf,String id){
		FieldsItem fi = createCustomFieldsItem(cf, id);
		activity.onBuildFieldsItem(fi, adapter);
	}
	
	/**
	 * The items of an extra field for a list or detail row, with its value.
	 */
	public List<InfoItemAdapter.InfoItem> buildInfoItems(BaseActivity activity,CustomFields cf,ItemUIType uiType){
		FieldsItem fi = createCustomFieldsItem(cf, cf.name);
		List<InfoItemAdapter.InfoItem> items = fi.buildInfoItems(activity, uiType);
		for(InfoItemAdapter.InfoItem ii : items){
			ii.update(fi.createCustomFieldsDataContext(cf, uiType));
		}
		return items;
	}
	
	private class GetCustomFieldsRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String funId = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.add("fun_id", funId);
			JSONObject jo = doPost(event, URL_GetCustomFields, params);
			CustomFieldsGroup group = new CustomFieldsGroup(jo);
			synchronized (mMapFunIdToCache) {
				mMapFunIdToCache.put(funId, group.mCustomFields);
			}
			event.addReturnParam(group);
			event.setSuccess(true);
		}
	}
}
