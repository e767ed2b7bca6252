package com.garbenor.waiqing.ui.a.customfields;

import android.widget.BaseAdapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * Builds a screen's fields items together with the server's field definitions. Each
 * CustomFieldsListener keeps the items waiting to be built; loading the definitions applies the
 * system fields to those items (label, required, shown), builds them, adds the extra fields
 * after them and the bottom items last.
 */
public class CustomFieldsHandler{
	
	/**
	 * Keeps the items of one part of a screen and builds them when the definitions arrive.
	 */
	public static abstract class CustomFieldsListener{
		
		private List<FieldsItem> mTopFieldsItems = new ArrayList<FieldsItem>();
		private List<FieldsItem> mWaitFieldsItems = new ArrayList<FieldsItem>();
		private List<FieldsItem> mBottomFieldsItems = new ArrayList<FieldsItem>();
		private List<FieldsItem> mAllFieldsItems = new ArrayList<FieldsItem>();
		
		public void addWaitBuildFieldsItem(FieldsItem fi){
			mWaitFieldsItems.add(fi);
			mAllFieldsItems.add(fi);
		}
		
		public void addWaitBuildFieldsItemBottom(FieldsItem fi){
			mBottomFieldsItems.add(fi);
			mAllFieldsItems.add(fi);
		}
		
		/**
		 * The items waiting now are built before the server's fields and the items added later.
		 */
		public void topWaitBuildFieldsItem(){
			mTopFieldsItems.addAll(mWaitFieldsItems);
			mWaitFieldsItems.clear();
		}
		
		/**
		 * Every item added to this listener, built or not.
		 */
		public List<FieldsItem> getAllFieldsItem(){
			return mAllFieldsItems;
		}
		
		public FieldsItem findWaitFieldsItem(String id){
			for(FieldsItem fi : mAllFieldsItems){
				if(fi.getId().equals(id)){
					return fi;
				}
			}
			return null;
		}
		
		/**
		 * Builds the waiting items with no field definitions.
		 */
		public void buildFieldsItems(){
			buildWaitFieldsItems(false);
			buildWaitFieldsItems(true);
		}
		
		void buildFieldsItems(CustomFieldsHandler handler,List<CustomFields> cfs){
			if(cfs != null){
				for(CustomFields cf : cfs){
					if(cf.is_system){
						onAddSystemFields(handler, cf, onModifyId(cf.name), false);
					}
				}
			}
			buildWaitFieldsItems(false);
			if(cfs != null){
				for(CustomFields cf : cfs){
					if(cf.isCustomUse()){
						onAddCustomFields(handler, cf, onModifyId(cf.name));
					}
				}
			}
			buildWaitFieldsItems(true);
		}
		
		/**
		 * Builds the top and waiting items, or with bBottom the bottom ones.
		 */
		void buildWaitFieldsItems(boolean bBottom){
			if(bBottom){
				buildWaitFieldsItems(mBottomFieldsItems);
			}else{
				buildWaitFieldsItems(mTopFieldsItems);
				buildWaitFieldsItems(mWaitFieldsItems);
			}
		}
		
		private void buildWaitFieldsItems(List<FieldsItem> items){
			List<FieldsItem> temps = new ArrayList<FieldsItem>(items);
			items.clear();
			for(FieldsItem fi : temps){
				onBuildFieldsItem(fi);
			}
		}
		
		/**
		 * Builds one item into the adapter that items wait in.
		 */
		protected void onBuildFieldsItem(FieldsItem fi){
		}
		
		/**
		 * Puts an adapter of the screen's own after the items built so far.
		 */
		public void onAddAdapterToSection(BaseAdapter adapter){
		}
		
		/**
		 * The id that an item of the given field name has in this part of the screen.
		 */
		public String onModifyId(String id){
			return id;
		}
		
		/**
		 * A system field configures the app's item of that id; with bForce, even an item that
		 * keeps its own label and required state.
		 */
		public abstract void onAddSystemFields(CustomFieldsHandler handler,CustomFields fields,String name,boolean bForce);
		
		public abstract InfoItemAdapter createInfoItemAdapter();
		
		/**
		 * An extra field: its item is made and built here.
		 */
		public abstract void onAddCustomFields(CustomFieldsHandler handler,CustomFields fields,String name);
	}
	
	private List<CustomFieldsListener> mListeners = new ArrayList<CustomFieldsListener>();
	private MultiValueMap<String, String> mRelationIds = new MultiValueMap<String, String>();
	private HashMap<String, CustomFields> mMapIdToSystemFields = new HashMap<String, CustomFields>();
	
	public void addCustomFieldsListener(CustomFieldsListener l){
		if(!mListeners.contains(l)){
			mListeners.add(l);
		}
	}
	
	/**
	 * The item relatedId follows the system field id: it is hidden when that field is not used.
	 */
	public void addRelationIds(String id,String relatedId){
		mRelationIds.put(id, relatedId);
	}
	
	public Collection<String> getRelationIds(String id){
		Collection<String> ids = mRelationIds.getCollection(id);
		return ids == null ? new ArrayList<String>() : ids;
	}
	
	/**
	 * The system field definition last loaded for id, or null.
	 */
	public CustomFields getSystemFields(String id){
		return mMapIdToSystemFields.get(id);
	}
	
	public void addAdapterToSection(BaseAdapter adapter,CustomFieldsListener l){
		l.onAddAdapterToSection(adapter);
	}
	
	/**
	 * Builds the items of every listener with the definitions (null: none).
	 */
	public void loadCustomFields(List<CustomFields> cfs){
		for(CustomFieldsListener l : new ArrayList<CustomFieldsListener>(mListeners)){
			loadCustomFields(cfs, l);
		}
	}
	
	public void loadCustomFields(List<CustomFields> cfs,CustomFieldsListener l){
		if(cfs != null){
			for(CustomFields cf : cfs){
				if(cf.is_system){
					mMapIdToSystemFields.put(cf.name, cf);
				}
			}
		}
		l.buildFieldsItems(this, cfs);
	}
}
