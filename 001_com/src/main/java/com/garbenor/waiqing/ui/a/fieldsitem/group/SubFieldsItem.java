/*
 * Builds a composite form field that nests a set of child fields under a divider header, on both
 * the fill screen and the detail screen. During a build it creates its own InfoItemAdapter and
 * adds a divider item to it. It then wraps a fill or detail custom-fields listener so that each
 * child field it receives gets this item's id and a hyphen as a prefix, and keeps the resulting
 * children in mSubFieldsItems. A registered activity plugin later loads the child custom fields
 * and copies saved values into the children from the JSON object stored under this item's id. On
 * the fill side the plugin also sends HTTP values for prefixed ids into that same nested object,
 * and mMustFit decides whether children may be left empty.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.DetailActivity.UpdateUIActivityPlugin;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.FillFindResultToHttpValueProviderIntercepterPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.InitValuePlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.SetModifyOrDraftDataPlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.ViewProviderWrapCreator;
import com.garbenor.waiqing.adapter.InfoItemAdapterCreator;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsHandler;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsHandler.CustomFieldsListener;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsListenerWrapper;
import com.garbenor.waiqing.ui.a.customfields.DetailCustomFieldsListener;
import com.garbenor.waiqing.ui.a.customfields.FillCustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.DividerFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.ViewProviderWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 特殊的控件，由多个基本控件构成，如分组等
 */
@SuppressWarnings("unchecked")
public class SubFieldsItem extends FieldsItem{
	
	/**
	 * Copied from is_must in onSetFields; when false, the wrapper makes every child field
	 * optional.
	 */
	private boolean mMustFit;
	/**
	 * Child items collected from the listener after the provider has built them; stays null until
	 * a build method runs, which setValues checks.
	 */
	private List<FieldsItem> mSubFieldsItems;
	private SubCustomFieldsListenerWrapper mListener;
	/**
	 * Detail side only: a snapshot of the adapter items present right after the divider is built,
	 * so WrapDividerViewProvider can tell header items from child items.
	 */
	private List<InfoItem> mDividers;
	
	/**
	 * Supplies the child fields; it is called once per build with the wrapping listener.
	 */
	private SubFieldsItemProvider mSubFieldsItemProvider;
	
	public SubFieldsItem(String id,SubFieldsItemProvider subFieldsItemProvider){
		super(id);
		mSubFieldsItemProvider = subFieldsItemProvider;
	}
	
	@Override
	protected void onSetFields(CustomFields customFields) {
		super.onSetFields(customFields);
		mMustFit = customFields.is_must;
	}

	@SuppressWarnings("rawtypes")
	@Override
    public void onBuildFillItem(final FillActivity activity, InfoItemAdapter adapter) {
        // The divider and the children share this one adapter, which is added to the activity
        // section only at the end, after every child has been placed in it.
        final InfoItemAdapter infoAdapter = activity.createInfoItemAdapter();
        new DividerFieldsItem(getId() + "divider").setName(getName()).setSystemFields(getCustomFields()).buildFillItem(activity, infoAdapter);
        
        // The creator hands back the same shared adapter, so fields built through the listener
        // land beside the divider instead of in a new adapter.
        mListener = new SubCustomFieldsListenerWrapper(new FillCustomFieldsListener(activity,new SectionAdapter())
        		.setInfoItemAdapterCreator(new InfoItemAdapterCreator(){

					@Override
					public InfoItemAdapter onCreateInfoItemAdapter() {
						return infoAdapter;
					}
					
				}));
        // Registered before the provider builds children; the plugin reads mListener when the
        // activity later calls onInitValue.
        activity.registerPlugin(new FillActivityPlugin());
        mSubFieldsItemProvider.onBuildFillItems(mListener);
        // Must follow onBuildFillItems, because the wrapper only collects items as the provider
        // adds them.
        mSubFieldsItems = mListener.getAllFieldsItem();
        
        activity.addAdapterToSection(infoAdapter);
    }

	@SuppressWarnings("rawtypes")
	@Override
	protected void onBuildDetailItems(final DetailActivity activity,List<InfoItem> infoItems) {
        final InfoItemAdapter infoAdapter = activity.createInfoItemAdapter();
        // The wrap creator is set only while the divider is built and is cleared straight after,
        // so only the divider's views get WrapDividerViewProvider.
        infoAdapter.setViewProviderWrapCreator(new ViewProviderWrapCreator(){

			@Override
			public FillItemViewProvider onWrapViewProvider(
					FillItemViewProvider fillItemViewProvider) {
				return new WrapDividerViewProvider(fillItemViewProvider, infoAdapter);
			}
		});
        new DividerFieldsItem(getId() + "divider").setDetailSticky(false)
        	.setName(getName()).buildDetailItems(activity, infoAdapter);
        infoAdapter.setViewProviderWrapCreator(null);
        
        // Copied before any child is added, so it holds exactly the divider's items.
        mDividers = new ArrayList<InfoItem>(infoAdapter.getAllItem());
        mListener = new SubCustomFieldsListenerWrapper(new DetailCustomFieldsListener(activity, new SectionAdapter())
        		.setInfoItemAdapterCreator(new InfoItemAdapterCreator(){
					@Override
					public InfoItemAdapter onCreateInfoItemAdapter() {
						return infoAdapter;
					}
				}));
        mSubFieldsItemProvider.onBuildDetailItems(mListener);
        mSubFieldsItems = mListener.getAllFieldsItem();
        
        // Registered after the children exist, so onUpdateUI can reload custom fields through
        // mListener.
        activity.registerPlugin(new DetailActivityPlugin());
        activity.addAdapterToSection(infoAdapter);
	}

	/**
	 * Example: with this item's id "grp" and child id "name", returns "grp-name"; buildSubId("")
	 * gives "grp-", the prefix used to recognise child ids.
	 */
	public String buildSubId(String id){
		return getId() + "-" + id;
	}
	
	@Override
    protected boolean onUpdateFieldsItemValue(ItemUIType itemUIType, Propertys propertys) {
		return super.onUpdateFieldsItemValue(itemUIType, propertys);
	}
	
	/**
	 * Listener decorator that filters and renames child fields before passing them on to the
	 * wrapped fill or detail listener.
	 */
	private class SubCustomFieldsListenerWrapper extends CustomFieldsListenerWrapper{

		public SubCustomFieldsListenerWrapper(CustomFieldsListener wrapper) {
			super(wrapper);
		}
		
		@Override
		public void onAddCustomFields(CustomFieldsHandler customFieldsHandler,
				CustomFields customFields, String id) {
			// Custom fields of type "line" are dropped and never reach the wrapped listener.
			if("line".equals(customFields.type)){
				return;
			}
			// When the group itself is optional, the child's is_must is cleared on the passed
			// object before it is handed on.
			if(mMustFit == false){
				customFields.is_must = false;
			}
			super.onAddCustomFields(customFieldsHandler, customFields, id);
		}
		
		@Override
		public void addWaitBuildFieldsItem(FieldsItem fieldsItem) {
			// Items whose id ends with "cli_id" are skipped and never built.
			if(fieldsItem.getId().endsWith("cli_id")){
				return;
			}
			if(mMustFit == false){
				// Marks the child as allowed to be empty and turns off later emptiness changes
				// driven by custom fields.
				fieldsItem.setCanEmpty(true).setEmptyChangeByCustomFields(false);
			}
			// Renaming happens before the item is handed on, so the wrapped listener and
			// getAllFieldsItem both see the prefixed id.
			fieldsItem.setId(onModifyId(fieldsItem.getId()));
			super.addWaitBuildFieldsItem(fieldsItem);
		}
		
		@Override
		public void addWaitBuildFieldsItemBottom(FieldsItem fieldsItem) {
			fieldsItem.setId(onModifyId(fieldsItem.getId()));
			super.addWaitBuildFieldsItemBottom(fieldsItem);
		}
		
		@Override
		public String onModifyId(String id) {
			return buildSubId(id);
		}
	}
	
	/**
	 * Hides the divider row whenever no non-divider item in the group's adapter is visible.
	 */
	private class WrapDividerViewProvider extends ViewProviderWrapper{

		private InfoItemAdapter mAdapter;
		
		public WrapDividerViewProvider(FillItemViewProvider fillItemViewProvider,InfoItemAdapter infoItemAdapter) {
			super(fillItemViewProvider);
			mAdapter = infoItemAdapter;
		}
		
		@Override
		public View getView(int position, InfoItem infoItem, View convertView,
				ViewGroup parent,InfoItemAdapter adapter) {
		    final InfoItemAdapter curAdapter = adapter;
		    boolean bHideAll = true;
		    // Scans every item of the shared adapter, skipping those in mDividers, and stops at
		    // the first visible child; with no children bHideAll stays true and the divider is
		    // hidden.
		    for(InfoItem ii : mAdapter.getAllItem()){
		        if(mDividers.contains(ii) == false){
		            if(mAdapter.isHide(ii) == false){
		                bHideAll = false;
		                break;
		            }
		        }
		    }
		    if(bHideAll){
		        // The hide or show state is set on the adapter passed in, before the wrapped
		        // provider draws the view.
		        curAdapter.hideItem(infoItem);
		    }else{
		        curAdapter.showItem(infoItem);
		    }
			return super.getView(position, infoItem, convertView, parent, adapter);
		}
	}
	
	private class DetailActivityPlugin extends ActivityPlugin<DetailActivity> 
		implements UpdateUIActivityPlugin<BaseItem>{

		@Override
		public void onUpdateUI(BaseItem baseItem) {
			// The group's values sit in a nested JSON object under this item's id, whose
			// "ext_field" list describes extra custom fields.
			JSONObject jsonObject = baseItem.mPropertys.getJSONObject(getId());
			if(jsonObject != null){
				Propertys propertys = new Propertys(jsonObject);
				List<CustomFields> customFieldsList = propertys.getListValue("ext_field", CustomFields.class);
				
				mActivity.getCustomFieldsHandler().loadCustomFields(customFieldsList, mListener);
				setValues((FieldsBaseActivity) mActivity, propertys, customFieldsList);
			}else{
				// Without a nested object, loadCustomFields is still called, with a null list.
				mActivity.getCustomFieldsHandler().loadCustomFields(null, mListener);
			}
		}
	}
	
	/**
	 * Pushes values from propertys into each child item first, then sets each listed custom field
	 * under its prefixed id.
	 */
	private void setValues(FieldsBaseActivity activity,Propertys propertys,List<CustomFields> customFieldsList){
		ItemUIType itemUIType = activity.getItemUIType();
		if(mSubFieldsItems != null){
			for(FieldsItem fi : mSubFieldsItems){
				fi.updateFieldsItemValue(activity, itemUIType, propertys);
			}
		}
		for(CustomFields cf : customFieldsList){
			activity.setCustomFieldsValue(cf, buildSubId(cf.name));
		}
	}
	
	@SuppressWarnings("unchecked")
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements InitValuePlugin,
	SetModifyOrDraftDataPlugin,
	FillFindResultToHttpValueProviderIntercepterPlugin{

		@Override
		public void onInitValue() {
			// Child custom fields come from the activity's getSubCustomFields and go through the
			// wrapper, so they get prefixed ids.
			mActivity.getCustomFieldsHandler().loadCustomFields(
					mActivity.getSubCustomFields(), mListener);
		}

		@Override
		public void onSetModifyOrDraftData(BaseItem baseItem) {
			// Restores a draft or edited record from the nested object under this item's id;
			// nothing happens when that object is absent.
			JSONObject jsonObject = baseItem.mPropertys.getJSONObject(getId());
			if(jsonObject != null){
				Propertys p = new Propertys(jsonObject);
				setValues(mActivity, p, p.getListValue("ext_field", CustomFields.class));
			}
		}

		@Override
		public boolean onInterceptBuildHttpValue(String id,
				FillDataContextHttpValueProvider provider, DataContext dataContext,
				Propertys propertys) {
			// Claims only ids that start with this item's id and a hyphen; returning false lets
			// every other id be built normally.
			if(id.startsWith(buildSubId(""))){
				JSONObject jsonObject = propertys.getJSONObject(getId());
				if(jsonObject == null){
					jsonObject = new JSONObject();
				}
				// The child value is written into a Propertys that wraps the nested object, and
				// that object is stored back under this item's id, so all children share one JSON
				// object; for example, building "grp-name" fills the object at key "grp".
				provider.onBuildFillHttpValue(id, dataContext, new Propertys(jsonObject));
				propertys.put(getId(), jsonObject);
				return true;
			}
			return false;
		}
		
	}
}
