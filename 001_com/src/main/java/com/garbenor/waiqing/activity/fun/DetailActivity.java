/*
 * Base for record detail screens. A loaded BaseItem, from a refresh event or any bound update
 * event, drives the modify and delete tab buttons, the custom fields, the field values and every
 * UpdateUIActivityPlugin. The modify button opens the function's fill activity, but only when a
 * subclass fills the launch bundle and returns true. Custom fields load only if they are enabled
 * and the item carries some; when they are disabled, null is loaded instead.
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsHandler;
import com.garbenor.waiqing.ui.a.customfields.DetailCustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

public abstract class DetailActivity extends FieldsBaseActivity{

	protected void initDefaultTabButton(){
		addEditTabButton();
		// The modify button starts hidden; updateEditTabButton shows it once a loaded item allows
		// editing.
		mTabButtonAdapter.hideItem(R.string.modify);
	}
	
	public void addEditTabButton(){
		mTabButtonAdapter.addItem(R.string.modify,R.drawable.tab_btn_edit);
	}
	
	public void removeEditTabButton(){
		mTabButtonAdapter.removeItemById(getString(R.string.modify));
	}
	
    @Override
    protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo bi) {
    	super.onTabButtonClicked(bi);
        // Tab ids are the button's string text, so this comparison and removeEditTabButton both
        // rely on the modify string.
        if(bi.getId().equals(getString(R.string.modify))){
        	onModifyButtonClicked();
        }
    }
    
    /**
     * Used as a set of event codes, with each value repeating its key. It stays null until the
     * first bind.
     */
    private HashMap<String, String> mUpdateEventCode;
    
    public void bindUpdateEventCode(int evnetCode){
    	bindUpdateEventCode(String.valueOf(evnetCode));
    }
    
    public void bindUpdateEventCode(String evnetCode){
    	if(mUpdateEventCode == null){
    		mUpdateEventCode = new HashMap<String, String>();
    	}
    	mUpdateEventCode.put(evnetCode, evnetCode);
    	// The code is also passed to addAndManageEventListener.
    	addAndManageEventListener(evnetCode);
    }
    
    @Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
        if(event.isSuccess()){
        	updateBaseItem(event.findReturnParam(BaseItem.class));
        }
	}
    
    @Override
    public void onEventRunEnd(Event event) {
    	super.onEventRunEnd(event);
    	if(event.isSuccess()){
    		// Only successful events whose code was bound update the item; other successful events
    		// are ignored here.
    		if(mUpdateEventCode != null && mUpdateEventCode.containsKey(event.getStringCode())){
    			updateBaseItem(event.findReturnParam(BaseItem.class));
    		}
    	}
    }
    
    public final void updateBaseItem(BaseItem bi){
    	// A result without a BaseItem is ignored, and the current item stays.
    	if(bi != null){
    		this.onUpdateBaseItem(bi);
    	}
    }
	
	protected void onUpdateBaseItem(BaseItem bi){
		mItem = bi;
        // Items that opt out of edit mode leave the tab buttons unchanged.
        if(bi.useEditMode()){
            updateEditTabButton(bi);
        }
        if(isUseCustomFields()){
        	// When custom fields are enabled but the item has no extension fields, nothing is
        	// loaded, set or passed to plugins.
        	if(!WUtils.isCollectionEmpty(bi.ext_field)){
        		loadCustomFields(bi.ext_field);
        		setCustomFieldsValue(bi.ext_field);
        		notifySetCustomFieldsHandler(bi.ext_field,mSectionAdapter);
        	}
        }else{
        	loadCustomFields(null);
        }
        setFieldsItemValues(bi);
        for(UpdateUIActivityPlugin uuap:getPlugins(UpdateUIActivityPlugin.class)){
        	uuap.onUpdateUI(bi);
        }
		invalidateViews();
	}
	
    public void updateEditTabButton(BaseItem bi){
        // Delete shows when is_del is true, and modify shows when editmode is 1. For example,
        // editmode 0 with is_del true shows only delete.
        mTabButtonAdapter.showItem(R.string.delete, bi.is_del);
        mTabButtonAdapter.showItem(R.string.modify, bi.canEdit());
    }
    
    public static interface UpdateUIActivityPlugin<T> extends ActivityBasePlugin{
    	public void onUpdateUI(T t);
    }
    
    private BaseItem mItem;
    
    public BaseItem getItem(){
    	return mItem;
    }
    
	@Override
	public void updateItem(String id, DataContext item) {
		updateInfoItemAdapter(id, item);
	}

	@Override
	public ItemUIType getItemUIType() {
		return ItemUIType.Detail;
	}

	@Override
	public void onBuildFieldsItem(FieldsItem fi,InfoItemAdapter adapter) {
		fi.buildDetailItems(this,adapter);
	}
    
    protected void onModifyButtonClicked(){
    	launchFillActivity();
    }
    
    protected void launchFillActivity(){
    	Class<?> clsFill = getFillActivityClass();
    	if(clsFill != null){
    		Bundle bundle = new Bundle();
    		// The default returns false, so nothing launches unless a subclass fills the bundle
    		// and returns true.
    		if(onInitLaunchFillActivityBundle(bundle)){
    			SystemUtils.launchActivityForResult(this, clsFill, bundle, getLaunchFillActivityRequestCode());
    		}
    	}
    }
    
    protected boolean onInitLaunchFillActivityBundle(Bundle bundle){
    	return false;
    }
    
    protected Class<?> getFillActivityClass(){
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getFillActivityClass();
    }
    
    protected int getLaunchFillActivityRequestCode(){
    	// Subclasses override this to choose the request code used for the fill launch.
    	return -1;
    }
    
    public void setUseCustomFields(){
    	setUseCustomFields(new DetailCustomFieldsListener(this, mSectionAdapter));
    }
    
    @Override
    public void setUseCustomFields(CustomFieldsHandler.CustomFieldsListener cf) {
    	super.setUseCustomFields(cf);
    	setIsHideViewFirstLoad(true);
    }
    
    public static interface SetCustomFieldsPlugin extends ActivityBasePlugin{
    	public void onHandleSetCustomFields(List<CustomFields> list, SectionAdapter sa);
    }
    
    public void notifySetCustomFieldsHandler(List<CustomFields> list, SectionAdapter sa){
    	// Each SetCustomFieldsPlugin gets the same list and section adapter.
    	for(SetCustomFieldsPlugin p:getPlugins(SetCustomFieldsPlugin.class)){
    		p.onHandleSetCustomFields(list, sa);
    	}
    }
	
}
