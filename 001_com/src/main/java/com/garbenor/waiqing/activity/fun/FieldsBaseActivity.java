/*
 * Base list screen that builds a sectioned adapter of field rows, routes row events to plugins
 * registered per item id, and keeps lookups from ids to fields items and info items.
 * onCreateAdapter creates the SectionAdapter and lets the subclass, activity plugins and function
 * plugins add fields. Unless custom fields are in use, it then builds them at once through the
 * default CustomFieldsListener; with custom fields the build waits for loadCustomFields. Id
 * plugins are stored per id, filtered by type on demand and cached per (id, type). While wrap
 * callbacks are active, registration can store a wrapped object that getIdPlugins returns instead.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XLocationManager.OnGetLocationListener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.AddFieldsItemFunPlugin;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.BaseCustomFieldsListener;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsHandler;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsHandler.CustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItemManageable;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.collections4.map.MultiValueMap;

public abstract class FieldsBaseActivity extends PullToRefreshTabButtonActivity
					implements 		OnGetLocationListener,
									FieldsItemManageable{
	
	/**
	 * Chains every callback in mWraps in list order, and each may replace the plugin. A result is
	 * accepted only when it is non-null and an instance of pluginClass, so a callback returning
	 * null or an unrelated object leaves the current plugin in place. Because startWrapPlugin
	 * inserts at index 0, the most recently started callback runs first.
	 */
	private static class PluginWrapCallbackWrapper implements PluginWrapCallback{

		List<PluginWrapCallback> mWraps = new ArrayList<PluginWrapCallback>();
		
		@SuppressWarnings("unchecked")
		@Override
		public Object onWrapPlugin(String id, Class<?> pluginClass, Object plugin) {
			for(PluginWrapCallback cb : mWraps){
				Object tempPlugin = cb.onWrapPlugin(id, pluginClass, plugin);
				if(tempPlugin != null && pluginClass.isInstance(tempPlugin)){
					plugin = tempPlugin;
				}
			}
			return plugin;
		}
		
	}
	
	/**
	 * May return a replacement for a plugin as seen through one interface; returning null or an
	 * object not implementing that interface keeps the original.
	 */
	public static interface PluginWrapCallback{
		public Object onWrapPlugin(String id,Class<?> pluginClass,Object plugin);
	}
	
	protected SectionAdapter mSectionAdapter;
	
	/**
	 * Keyed by InfoItem id and filled by manageInfoItemAdapter, so notify and update calls reach
	 * the one adapter holding an item without searching the section adapter.
	 */
	protected HashMap<String, InfoItemAdapter.InfoItem> mMapIdToInfoItem = new HashMap<String, InfoItemAdapter.InfoItem>();
	protected HashMap<String, InfoItemAdapter> mMapIdToInfoItemAdapter = new HashMap<String, InfoItemAdapter>(); 
	
	private PluginWrapCallbackWrapper mPluginWrapCallbackWrapper;
	/**
	 * Wrapped plugins keyed by (id, interface class), each collection holding exactly one element;
	 * created lazily and consulted first by getIdPlugins.
	 */
	private MultiKeyMap<Object, Collection<?>> mRegisteredWrapPlugins;
	
	private boolean mUseCustomFields = false;
	/**
	 * Set once loadCustomFields runs, so later calls return at once.
	 */
	private boolean mCustomFieldsLoaded;
	
	private CustomFieldsHandler mCustomFieldsHandler;
	private HashMap<String, FieldsItem> mMapIdToFieldsItem = new HashMap<String, FieldsItem>();
	
	/**
	 * All plugins registered per id; registerIdPlugin rejects a repeat of the same (id, plugin)
	 * pair.
	 */
	private MultiValueMap<String, ActivityIdBasePlugin> mRegisteredMapIdToPlugins = new 
			MultiValueMap<String, ActivityIdBasePlugin>();
	/**
	 * Per-(id, type) filtered lists built by getIdPlugins; cleared on each new registration so a
	 * cached list never misses a plugin added afterwards.
	 */
	private MultiKeyMap<Object, Collection<?>> mRegisteredCacheIdPlugins = new MultiKeyMap<Object, Collection<?>>();
	
	private CustomFieldsListener mDefaultCustomFieldsListener;
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRegisteredMapIdToPlugins.clear();
        mRegisteredCacheIdPlugins.clear();
        
        // Removes this activity from the location manager's listeners, pairing with requestLocate.
        XLocationManager.cancelLocationListener(this);
    }

	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		// Fields are contributed in this order: the subclass, then activity-level plugins, then
		// plugins registered for this screen's function id.
		onAddFieldsItem();
		for(AddFieldsItemActivityPlugin ap : getPlugins(AddFieldsItemActivityPlugin.class)){
			ap.onAddFieldsItem();
		}
		for(AddFieldsItemFunPlugin ap : FunctionManager.getFunIdPlugins(WUtils.getFunId(this), AddFieldsItemFunPlugin.class)){
			ap.onAddFieldsItem(this);
		}
		// Without custom fields the items are built now and FieldsItemInitedPlugin fires here;
		// with custom fields both are deferred to loadCustomFields.
		if(isUseCustomFields() == false){
			buildFieldsItem();
			for(FieldsItemInitedPlugin p : getPlugins(FieldsItemInitedPlugin.class)){
				p.onFieldsItemInited();
			}
		}
		return mSectionAdapter;
	}
	
	protected void onAddFieldsItem(){
		
	}

	public abstract void onBuildFieldsItem(FieldsItem fi,InfoItemAdapter adapter);
	
	public void setDefaultCustomFieldsListener(CustomFieldsListener l){
		mDefaultCustomFieldsListener = l;
	}
	
	/**
	 * Lazily creates a BaseCustomFieldsListener bound to mSectionAdapter when none has been set,
	 * so onCreateAdapter must have created mSectionAdapter first. Unlike addWaitFieldsItem, this
	 * path does not add the new listener to the CustomFieldsHandler.
	 */
	public void buildFieldsItem() {
		if(mDefaultCustomFieldsListener == null){
			mDefaultCustomFieldsListener = new BaseCustomFieldsListener(this, mSectionAdapter);
		}
		mDefaultCustomFieldsListener.buildFieldsItems();
	}
	
	public void addAdapterToSection(BaseAdapter adapter){
		// In non-custom mode the first call creates the default listener and registers it with the
		// handler; in custom mode the listener passed to setUseCustomFields is used.
		if(isUseCustomFields() == false && mDefaultCustomFieldsListener ==  null){
			mDefaultCustomFieldsListener = new BaseCustomFieldsListener(this, mSectionAdapter);
			getCustomFieldsHandler().addCustomFieldsListener(mDefaultCustomFieldsListener);
		}
		getCustomFieldsHandler().addAdapterToSection(adapter, mDefaultCustomFieldsListener);
	}

	public final void addWaitFieldsItem(FieldsItem fi){
		if(isUseCustomFields() == false && mDefaultCustomFieldsListener ==  null){
			mDefaultCustomFieldsListener = new BaseCustomFieldsListener(this, mSectionAdapter);
			getCustomFieldsHandler().addCustomFieldsListener(mDefaultCustomFieldsListener);
		}
		mDefaultCustomFieldsListener.addWaitBuildFieldsItem(fi);
	}
	
	/**
	 * Requires a default listener to exist already, from addWaitFieldsItem, buildFieldsItem or
	 * setUseCustomFields.
	 */
	public final void addWaitFieldsItemBottom(FieldsItem fi){
		mDefaultCustomFieldsListener.addWaitBuildFieldsItemBottom(fi);
	}
	
	public final void topWaitFieldsItem(){
		mDefaultCustomFieldsListener.topWaitBuildFieldsItem();
	}
	
	public final InfoItemAdapter createInfoItemAdapter(){
		return mDefaultCustomFieldsListener.createInfoItemAdapter();
	}
	
	public final CustomFieldsListener getCustomFieldsListener(){
		return mDefaultCustomFieldsListener;
	}
	
	public SectionAdapter getInfoItemSectionAdapter(){
		return mSectionAdapter;
	}
	
	/**
	 * Inserts at the front so the newest callback is applied first; only plugins registered while
	 * at least one callback is active get wrapped.
	 */
	public final void startWrapPlugin(PluginWrapCallback cb){
		if(mPluginWrapCallbackWrapper == null){
			mPluginWrapCallbackWrapper = new PluginWrapCallbackWrapper();
		}
		mPluginWrapCallbackWrapper.mWraps.add(0, cb);
	}
	
	public final void stopWrapPlugin(PluginWrapCallback cb){
		if(mPluginWrapCallbackWrapper != null){
			mPluginWrapCallbackWrapper.mWraps.remove(cb);
			// Dropping the wrapper when it is empty makes registerIdPlugin skip the interface walk
			// entirely.
			if(mPluginWrapCallbackWrapper.mWraps.size() == 0){
				mPluginWrapCallbackWrapper = null;
			}
		}
	}
	
	/**
	 * A null plugin or an (id, plugin) pair already present is ignored. A new pair clears the
	 * whole per-type cache. If wrap callbacks are active, the plugin is offered through the
	 * interfaces of its class and each superclass. It is also registered as an ordinary activity
	 * plugin and told its id when it implements IdPluginCallback.
	 */
	public final void registerIdPlugin(String id,ActivityIdBasePlugin plugin){
		if(plugin != null && mRegisteredMapIdToPlugins.containsValue(id, plugin) == false){
			mRegisteredMapIdToPlugins.put(id, plugin);
			mRegisteredCacheIdPlugins.clear();
			if(mPluginWrapCallbackWrapper != null){
				Class<?> cls = plugin.getClass();
				// getInterfaces returns only the interfaces declared directly on one class, so the
				// loop walks up the superclasses; superinterfaces of those interfaces are not
				// offered separately.
				while(cls != null){
					handleInterfaceWraps(id, plugin, cls.getInterfaces());
					
					cls = cls.getSuperclass();
				}
			}
			
			registerPlugin(plugin);
			
			if(plugin instanceof IdPluginCallback){
				((IdPluginCallback)plugin).pluginRegistered(id);
			}
		}
	}
	
	private void handleInterfaceWraps(String id,Object plugin,Class<?>[] inters){
		if(inters != null){
			for(Class<?> inter : inters){
				Object wp = mPluginWrapCallbackWrapper.onWrapPlugin(id, inter, plugin);
				// Only a real replacement is stored. The collection for (id, inter) is cleared
				// before adding, so it holds just the latest wrapped object.
				if(wp != null && wp != plugin){
					if(mRegisteredWrapPlugins == null){
						mRegisteredWrapPlugins = new MultiKeyMap<Object, Collection<?>>();
					}
					@SuppressWarnings("unchecked")
					Collection<Object> plugins = (Collection<Object>) mRegisteredWrapPlugins.get(id, inter);
					if(plugins == null){
						plugins = new ArrayList<Object>();
						mRegisteredWrapPlugins.put(id, inter, plugins);
					}
					plugins.clear();
					plugins.add(wp);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public final <T extends ActivityIdBasePlugin> Collection<T> getIdPlugins(String id,Class<T> cls){
		if(mRegisteredWrapPlugins != null){
			Collection<T> plugins = (Collection<T>) mRegisteredWrapPlugins.get(id, cls);
			if(plugins != null){
				return plugins;
			}
		}
		
		Collection<T> plugins = (Collection<T>) mRegisteredCacheIdPlugins.get(id, cls);
		if(plugins == null){
			plugins = new ArrayList<T>();
			mRegisteredCacheIdPlugins.put(id, cls, plugins);
			Collection<?> registedPlugins = mRegisteredMapIdToPlugins.getCollection(id);
			if(registedPlugins != null && registedPlugins.size() > 0){
				for(Object plugin : registedPlugins){
					if(cls.isInstance(plugin)){
						plugins.add((T)plugin);
					}
				}
			}
		}
		return plugins;
	}
	
	public void manageInfoItemAdapter(InfoItem ii,InfoItemAdapter adapter){
		mMapIdToInfoItem.put(ii.getId(), ii);
		mMapIdToInfoItemAdapter.put(ii.getId(), adapter);
	}
	
	/**
	 * An id not managed through manageInfoItemAdapter falls back to redrawing the whole list.
	 */
	public void notifyInfoItemChanged(String id){
		InfoItem ii = mMapIdToInfoItem.get(id);
		if(ii == null){
			invalidateViews();
		}else{
			InfoItemAdapter adapter = mMapIdToInfoItemAdapter.get(id);
			if(adapter != null){
				adapter.notifyItemChanged(ii);
			}
		}
	}
	
	/**
	 * For an unmanaged id, InfoItemAdapter.updateInfoItem searches the section adapter. A managed
	 * item is updated directly and only its own adapter is notified.
	 */
	public void updateInfoItemAdapter(String id,DataContext result){
		InfoItem ii = mMapIdToInfoItem.get(id);
		if(ii == null){
			InfoItemAdapter.updateInfoItem(mSectionAdapter, id, result);
		}else{
			ii.update(result);
			InfoItemAdapter adapter = mMapIdToInfoItemAdapter.get(id);
			if(adapter != null){
				adapter.notifyItemChanged(ii);
			}
		}
	}
	
	/**
	 * Switches to custom-field mode for good, and the listener becomes the default for the
	 * wait-item calls. The function configuration for this screen's function id may set up the
	 * handler. This must be called before onCreateAdapter for the immediate build to be skipped.
	 */
	public void setUseCustomFields(CustomFieldsListener listener){
		mUseCustomFields = true;
		if(mCustomFieldsHandler == null){
			mCustomFieldsHandler = new CustomFieldsHandler();
		}
		mCustomFieldsHandler.addCustomFieldsListener(listener);
		mDefaultCustomFieldsListener = listener;
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		if(fc != null){
			fc.onInitCustomFieldsHandler(mCustomFieldsHandler);
		}
	}
	
	public boolean isUseCustomFields(){
		return mUseCustomFields;
	}
	
	public CustomFieldsHandler getCustomFieldsHandler(){
		if(mCustomFieldsHandler == null){
			mCustomFieldsHandler = new CustomFieldsHandler();
		}
		return mCustomFieldsHandler;
	}
	
	/**
	 * Runs at most once. The adapter is detached while the handler builds items from cfs. In
	 * custom mode, onLoadCustomFieldsEnd and FieldsItemInitedPlugin run next, and then
	 * resetAdapter shows the result.
	 */
	public final void loadCustomFields(List<CustomFields> cfs){
		if(mCustomFieldsLoaded){
			return;
		}
		mCustomFieldsLoaded = true;
		setAdapter(null);
		getCustomFieldsHandler().loadCustomFields(cfs);
		if(isUseCustomFields()){
			onLoadCustomFieldsEnd(cfs);
			for(FieldsItemInitedPlugin p : getPlugins(FieldsItemInitedPlugin.class)){
				p.onFieldsItemInited();
			}
		}
		resetAdapter();
	}
	
	public void setCustomFieldsValue(List<CustomFields> cfs){
		if(cfs != null){
			for(CustomFields cf : cfs){
				setCustomFieldsValue(cf, cf.name);
			}
		}
	}
	
	/**
	 * Writes only fields marked for custom use, and only when a fields item with that id was added
	 * through addFieldsItem; others are skipped silently. The list variant uses each field's name
	 * as the id.
	 */
	public void setCustomFieldsValue(CustomFields cf,String id){
		if(cf.isCustomUse()){
			FieldsItem fi = getFieldsItem(id);
			if(fi != null){
				fi.updateFieldsItemValue(this, getItemUIType(), cf);
			}
		}
	}
	
	protected void onLoadCustomFieldsEnd(List<CustomFields> cfs){
		
	}
	
	@Override
	public final void addFieldsItem(FieldsItem fi){
		// A second item with the same id replaces the first.
		mMapIdToFieldsItem.put(fi.getId(), fi);
	}
	
	public final FieldsItem getFieldsItem(String id){
		return mMapIdToFieldsItem.get(id);
	}
	
	public final boolean hasFieldsItem(String id){
		return mMapIdToFieldsItem.containsKey(id);
	}
	
	public final Collection<FieldsItem> getAllFieldsItem(){
		// Returns the map's live values view, not a copy.
		return mMapIdToFieldsItem.values();
	}
	
	public final void setFieldsItemValues(BaseItem item){
		if(item != null){
			setFieldsItemValues(item.mPropertys);
		}
	}
	
	public final void setFieldsItemValues(Propertys values){
		if(mMapIdToFieldsItem != null && values != null){
			// Iterates a copy, so the map may change during the updates without a
			// ConcurrentModificationException.
			ArrayList<FieldsItem> items = new ArrayList<FieldsItem>(mMapIdToFieldsItem.values());
			for(FieldsItem fi : items){
				fi.updateFieldsItemValue(this,getItemUIType(),values);
			}
		}
	}
	
	public void updateItem(int resId,DataContext dc){
		// The string resource's text is used as the item id.
		updateItem(getString(resId), dc);
	}
	
	public abstract void updateItem(String id, DataContext dc);
	
	public void updateItem(InfoItem ii){
		invalidateViews();
	}
	
	public abstract ItemUIType getItemUIType();
	
	public boolean isFill(){
		return false;
	}
	
	public void requestLocate(){
		XLocationManager.requestGetLocation(this);
	}
	
	@Override
	public void onGetLocationFinished(XLocation location, boolean bSuccess) {
		
	}
	
	@Override
	protected void onInfoItemClicked(final InfoItem item,View view){
		super.onInfoItemClicked(item, view);
		// Only handlers registered under the clicked item's id run, each given the clicked view's
		// own id.
		for(InfoItemClickHandler p : getIdPlugins(item.getId(), InfoItemClickHandler.class)){
			p.onHandleInfoItemClicked(item,view.getId(),view);
		}
	}
	
	@Override
	protected void onInfoItemChildViewClicked(InfoItem infoItem, int viewId, View view) {
		super.onInfoItemChildViewClicked(infoItem, viewId, view);
		Collection<InfoItemChildViewClickHandler> handlers = getIdPlugins(infoItem.getId(), InfoItemChildViewClickHandler.class);
		if(handlers != null){
			for(InfoItemChildViewClickHandler handler : handlers){
				handler.onHandleChildViewClicked(infoItem, viewId, view);
			}
		}
	}
	
	@Override
	protected void onInfoItemLongClicked(final InfoItem ii, View view) {
		super.onInfoItemLongClicked(ii, view);
		// Only items with non-empty info offer the copy dialog. mIsOnLongClick is set while the
		// dialog shows and cleared on dismiss, and each change is followed by updateItem so the
		// row redraws.
		if(TextUtils.isEmpty(ii.mInfo) == false){
			Dialog d = WUtils.showLongClickCopyDialog(getDialogContext(), String.valueOf(ii.mInfo));
			if(d != null){
				d.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						ii.mIsOnLongClick = false;
						updateItem(ii);
					}
				});
				ii.mIsOnLongClick = true;
				updateItem(ii);
			}
		}
	}
	
	/**
	 * Activity-level plugin called during onCreateAdapter, after the subclass's onAddFieldsItem.
	 */
	public interface AddFieldsItemActivityPlugin extends ActivityBasePlugin{
		public void onAddFieldsItem();
	}
	
	/**
	 * Registered per item id through registerIdPlugin and receives clicks only for rows with that
	 * id.
	 */
	public interface InfoItemClickHandler extends ActivityIdBasePlugin{
		public void onHandleInfoItemClicked(InfoItem item,int viewId, View view);
	}
	
	public interface InfoItemChildViewClickHandler extends ActivityIdBasePlugin{
		void onHandleChildViewClicked(InfoItem infoItem, int viewId, View view);
	}
	
	/**
	 * Called once fields items exist: in onCreateAdapter without custom fields, or in
	 * loadCustomFields with them.
	 */
	public interface FieldsItemInitedPlugin extends ActivityBasePlugin{
		public void onFieldsItemInited();
	}
	
}
