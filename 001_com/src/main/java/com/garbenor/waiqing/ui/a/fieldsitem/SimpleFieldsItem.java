package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.FillInfoBuilder;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.OfflineHttpValueProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemDisplayer;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.utils.WUtils;

/**
 * One plain row: a name and a value that is chosen (through its launch provider) or typed
 * (setUseEdit, edited in place by tapping the row). The setters return this class so that
 * chains can go on with its own setters.
 */
public class SimpleFieldsItem extends FieldsItem{
	
	private boolean mAutoAddEditLaunchProvider = true;
	private boolean mHasLaunchProvider;
	
	public SimpleFieldsItem(String id){
		super(id);
	}
	
	public SimpleFieldsItem(String id,String name){
		super(id, name);
	}
	
	public SimpleFieldsItem(String id,int nameId){
		super(id, WUtils.getString(nameId));
	}
	
	/**
	 * True (the default): an edited row with no launch provider is edited in place when tapped.
	 */
	public SimpleFieldsItem setAutoAddEditLaunchProvider(boolean b){
		mAutoAddEditLaunchProvider = b;
		return this;
	}
	
	/**
	 * The value under the field's id is both the value and the text shown.
	 */
	public SimpleFieldsItem setSimpleValuesDataContextCreator(){
		setValuesDataContextCreator(new SimpleValuesDataContextCreator(getId()));
		return this;
	}
	
	/**
	 * The value is sent under the field's id.
	 */
	public SimpleFieldsItem setSimpleHttpValueProvider(){
		setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(getId()));
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		InfoItem ii = buildFillInfoItem(activity.getItemUIType());
		if(mAutoAddEditLaunchProvider && ii.mUseEdit && !mHasLaunchProvider){
			setLaunchProvider(activity.getEditLaunchProvider());
		}
		FillActivity.FillItemBuilder b = new FillActivity.FillItemBuilder(ii, getFillInfoBuilder());
		if(!b.hasHttpProvider()){
			// the value goes to the server under the field's id unless a provider says otherwise
			b.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider(getId()));
		}
		b.build(adapter, activity);
		buildChildFieldsItem(activity);
	}
	
	@Override
	public SimpleFieldsItem setName(int resId) {
		super.setName(resId);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setName(String name) {
		super.setName(name);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setDataContext(DataContext dataContext) {
		super.setDataContext(dataContext);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setCanEmpty(boolean canEmpty) {
		super.setCanEmpty(canEmpty);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setCanFill(boolean canFill) {
		super.setCanFill(canFill);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setHttpProvider(FillDataContextHttpValueProvider provider) {
		super.setHttpProvider(provider);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setOfflineHttpValueProvider(OfflineHttpValueProvider httpValueProvider) {
		super.setOfflineHttpValueProvider(httpValueProvider);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setLaunchProvider(InfoItemLaunchProvider launchProvider) {
		mHasLaunchProvider = launchProvider != null;
		super.setLaunchProvider(launchProvider);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setFillInfoBuilder(FillInfoBuilder builder) {
		super.setFillInfoBuilder(builder);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setInfoItemBuilder(InfoItemBuilder builder) {
		super.setInfoItemBuilder(builder);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setValuesDataContextCreator(ValuesDataContextCreator creator) {
		super.setValuesDataContextCreator(creator);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setInfoItemUpdater(InfoItemUpdater infoItemUpdater) {
		super.setInfoItemUpdater(infoItemUpdater);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setInfoItemDisplayer(InfoItemDisplayer displayer) {
		super.setInfoItemDisplayer(displayer);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setUseEdit() {
		super.setUseEdit();
		return this;
	}
	
	@Override
	public SimpleFieldsItem setFieldsDataLoader(FieldsDataLoader loader) {
		super.setFieldsDataLoader(loader);
		return this;
	}
	
	@Override
	public SimpleFieldsItem setTwoParamHttpProviderAndValuesDataCreator(String idKey, String nameKey) {
		super.setTwoParamHttpProviderAndValuesDataCreator(idKey, nameKey);
		return this;
	}
}
