/*
 * Builds a labelled multi-line text field for fill and detail screens, with an optional child
 * photo field. When onBuildChildFieldsItem runs first, the child's own adapter and InfoItem are
 * kept in mPhotoAdapter and mPhotoInfoItem. onBuildInfoItem then picks a view provider from the UI
 * type and from whether that child exists, so the child must be built first for the photo variants
 * to be chosen. onBuildFillItem then gives the FillActivity to the provider or registers a plugin,
 * and attaches text watchers. wrapValuesDataContextCreator makes each created DataContext also
 * carry the photo values.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.SpacingChecker;
import com.garbenor.waiqing.ui.a.customfields.EditAndPhotoCustomFieldsViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class SimpleMultiLineEditFieldsItem extends SimpleFieldsItem{
	
	/**
	 * Adapter holding the child photo item; EditAndPhotoViewProvider binds it into the row's
	 * LinearListView.
	 */
	private InfoItemAdapter mPhotoAdapter;
	/**
	 * The child's InfoItem, looked up by the child's id; it stays null while no child was built,
	 * and that selects the edit-only providers.
	 */
	private InfoItemAdapter.InfoItem mPhotoInfoItem;
	/**
	 * Set only by onBuildInfoItem and dereferenced in onBuildFillItem, so the fill wiring needs
	 * the info item built first.
	 */
	private InfoItem mInfoItem;
	
	public SimpleMultiLineEditFieldsItem(String id, String name) {
		super(id, name);
	}

	public SimpleMultiLineEditFieldsItem(String id, int nameId) {
		super(id, nameId);
	}

	/**
	 * Builds the child through the activity into a fresh adapter instead of the parent's, then
	 * keeps that adapter and the child's row so later build steps can embed them.
	 */
	@Override
	public void onBuildChildFieldsItem(FieldsBaseActivity activity, FieldsItem fi) {
		super.onBuildChildFieldsItem(activity, fi);
		InfoItemAdapter adapter = activity.createInfoItemAdapter();
		activity.onBuildFieldsItem(fi, adapter);
		mPhotoAdapter = adapter;
		mPhotoInfoItem = adapter.findInfoItemById(fi.getId());
	}
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		// Called before the superclass build so the setting is already in place while that build
		// runs.
		setAutoAddEditLaunchProvider(false);
		super.onBuildFillItem(activity, adapter);
		
		// Version 2 with a photo child uses the shared UIParam extra and a plugin; every other
		// case hands the activity to the EditViewProvider directly.
		if(activity.getItemUIType() == ItemUIType.FillVersion2){
			wrapValuesDataContextCreator();
			// mExtra is the photo item's own extra, shared in onBuildInfoItem, so this watcher is
			// seen by whatever reads that UIParam.
			if(mPhotoInfoItem != null){
				((UIParam)mInfoItem.mExtra).mTextWatcher = new EditFieldsItemTextWatcher(getId(), 
						activity);
				// Keyed by the photo item's id, so find results for the photo are routed to
				// Version2FillActivityPlugin.
				activity.registerIdPlugin(mPhotoInfoItem.getId(), new Version2FillActivityPlugin());
			}else{
				// The cast holds because, without a photo child, the version 2 provider is
				// EditViewProviderVersion2, a subclass; giving it the activity makes getView
				// enable the EditText.
				EditViewProvider provider = (EditViewProvider) mInfoItem.mViewProvider;
				provider.mFillActivity = activity;
				mInfoItem.addEditTextWatcher(new EditFieldsItemTextWatcher(getId(), activity));
			}
		}else{
			// For the Fill type both possible providers, EditViewProvider and
			// EditAndPhotoViewProvider, are EditViewProvider instances, so this cast holds too.
			EditViewProvider provider = (EditViewProvider) mInfoItem.mViewProvider;
			provider.mFillActivity = activity;
			mInfoItem.addEditTextWatcher(new EditFieldsItemTextWatcher(getId(), activity));
		}
	}
	
	@Override
	protected void onBuildDetailItems(DetailActivity activity,
			List<InfoItem> iis) {
		super.onBuildDetailItems(activity, iis);
		wrapValuesDataContextCreator();
	}

	/**
	 * Does nothing without a photo child. Otherwise wraps the current creator, or a
	 * SimpleValuesDataContextCreator for this id when none is set, so each DataContext also gets a
	 * find result built from the photo item's String list values. Each call adds one more wrapping
	 * layer.
	 */
	protected void wrapValuesDataContextCreator(){
		if(mPhotoInfoItem != null){
			final ValuesDataContextCreator temp = getValuesDataContextCreator();
			ValuesDataContextCreator creator = temp;
			if(creator == null){
				creator = new SimpleValuesDataContextCreator(getId());
			}
			// Held in a final local so the anonymous class captures the inner creator; reading
			// getValuesDataContextCreator inside it would return the wrapper itself.
			final ValuesDataContextCreator creatorf = creator;
			setValuesDataContextCreator(new ValuesDataContextCreator() {
				
				@Override
				public DataContext createDataContext(Propertys p) {
					DataContext dc = creatorf.createDataContext(p); 
					PhotoFieldsItem.buildFindResult(dc, p.getListValue(mPhotoInfoItem.getId(), String.class));
					return dc;
				}
			});
			
		}
	}
	@Override
	protected InfoItem onBuildInfoItem(ItemUIType type) {
		mInfoItem = super.onBuildInfoItem(type);
		// Both fill types start editable; the legacy photo-only case turns editing off again
		// below.
		if(type == ItemUIType.Fill || type == ItemUIType.FillVersion2){
			mInfoItem.useEdit(true);
		}
		// Version 2 types reuse the photo item's extra and colours; the other types choose between
		// the two nested legacy providers.
		if(type == ItemUIType.FillVersion2 || type == ItemUIType.DetailVersion2){
			if(mPhotoInfoItem == null){
				mInfoItem.viewProvider(new EditViewProviderVersion2());
			}else{
				mInfoItem.extra(mPhotoInfoItem.mExtra);
				// With only the child fields shown, the row becomes a photo view whose label takes
				// the photo item's colour.
				if(isJustUseChildFields()){
					mInfoItem.nameColorResId(mPhotoInfoItem.mNameColorResId);
					mInfoItem.viewProvider(new PhotoViewProviderVersion2(null));
				}else{
					// A required photo gives the label the photo item's colour and passes false to
					// changeColorByCanEmpty on the fill builder.
					if(mPhotoInfoItem.isMustFit()){
						mInfoItem.nameColorResId(mPhotoInfoItem.mNameColorResId);
						getFillInfoBuilder().changeColorByCanEmpty(false);
					}
					mInfoItem.viewProvider(new EditAndPhotoCustomFieldsViewProviderVersion2());
				}
			}
		}else{
			if(mPhotoInfoItem == null){
				mInfoItem.viewProvider(new EditViewProvider());
			}else{
				mInfoItem.viewProvider(new EditAndPhotoViewProvider());
				if(isJustUseChildFields()){
					// Hides the EditText in getView, though EditAndPhotoViewProvider still forces
					// the label visible.
					mInfoItem.useEdit(false);
				}
			}
		}
		return mInfoItem;
	}

	/**
	 * Renders a label plus EditText row from a recycled view. A null mFillActivity means
	 * read-only: the EditText is disabled and the label grayed when the view is inflated.
	 */
	private static class EditViewProvider implements FillItemViewProvider,SpacingChecker{
		FillActivity mFillActivity;
		/**
		 * Subclasses replace this in their constructor, before any getView call inflates it.
		 */
		int mLayoutResId = R.layout.fields_simple_edit;
		
		@Override
		public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			EditText et;
			// Enablement and keyboard handling are set only on first inflation; later binds of a
			// recycled view re-enable only when an activity is present.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), mLayoutResId);
				
				et = (EditText) convertView.findViewById(R.id.et);
				TextView tv = (TextView) convertView.findViewById(R.id.tv);
				if(mFillActivity == null){
					et.setEnabled(false);
					SystemUtils.setTextColorResId(tv, R.color.gray);
				}else{
					mFillActivity.getEditTextInListViewHelper().manageEditText(et);
					mFillActivity.registerEditTextForClickOutSideHideIMM(et);
				}
				onInitConvertView(convertView);
			}
			// Looked up again so the steps below work for both a fresh and a recycled convertView.
			et = (EditText) convertView.findViewById(R.id.et);
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			
			// detach watchers so setText below does not trigger them
			if(item.mEditTextWatchers != null){
				for(TextWatcher tw : item.mEditTextWatchers){
					et.removeTextChangedListener(tw);
				}
			}
			// A displayer may render the name itself; when it is absent or returns false, the
			// plain name is set.
			if(item.mDisplayer == null || !item.mDisplayer.displayInfo(tv, item.mName)){
				tv.setText(item.mName);
			}
			et.setText(item.mInfo);
			if(item.mUseEdit){
				tv.setVisibility(View.VISIBLE);
				tv.setMaxHeight(Integer.MAX_VALUE);
				et.setVisibility(View.VISIBLE);
				if(mFillActivity != null){
					et.setEnabled(true);
					SystemUtils.setTextColorResId(tv, item.isMustFit() ? R.color.must_fit_light : R.color.gray);
				}
			}else{
				// INVISIBLE plus a zero max height collapses the label, and GONE removes the
				// EditText from layout.
				tv.setVisibility(View.INVISIBLE);
				tv.setMaxHeight(0);
				et.setVisibility(View.GONE);
			}
			// Rows the adapter already spaces above get no top padding; others get 15dp converted
			// to pixels.
			if(adapter.hasTopSpace(position)){
				WUtils.setPaddingTop(convertView, 0);
			}else{
				WUtils.setPaddingTop(convertView, WUtils.dipToPixel(15));
			}
			// Watchers are added back only after setText, so only user edits reach them.
			if(item.mEditTextWatchers != null){
				for(TextWatcher tw : item.mEditTextWatchers){
					et.addTextChangedListener(tw);
				}
			}
			return convertView;
		}
		
		@Override
		public boolean hasSpacing(InfoItemAdapter adapter, InfoItem ii,int position) {
			return false;
		}
		
		public void onInitConvertView(View convertView){}
	}
	
	/**
	 * Same binding as its parent, but on the version 2 layout whose label is tvName; the extra tv,
	 * photo list and divider are hidden once per inflation, mLayoutResId is not used, and no top
	 * padding is set.
	 */
	private static class EditViewProviderVersion2 extends EditViewProvider{

		@Override
		public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			EditText et;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_edit_and_photo);
				
				et = (EditText) convertView.findViewById(R.id.et);
				TextView tv = (TextView) convertView.findViewById(R.id.tvName);
				
				convertView.findViewById(R.id.tv).setVisibility(View.GONE);
				convertView.findViewById(R.id.llvPhoto).setVisibility(View.GONE);
				convertView.findViewById(R.id.viewLine).setVisibility(View.GONE);
				
				if(mFillActivity == null){
					et.setEnabled(false);
					SystemUtils.setTextColorResId(tv, R.color.gray);
				}else{
					mFillActivity.getEditTextInListViewHelper().manageEditText(et);
					mFillActivity.registerEditTextForClickOutSideHideIMM(et);
				}
				onInitConvertView(convertView);
			}
			et = (EditText) convertView.findViewById(R.id.et);
			TextView tv = (TextView) convertView.findViewById(R.id.tvName);
			
			if(item.mEditTextWatchers != null){
				for(TextWatcher tw : item.mEditTextWatchers){
					et.removeTextChangedListener(tw);
				}
			}
			if(item.mDisplayer == null || !item.mDisplayer.displayInfo(tv, item.mName)){
				tv.setText(item.mName);
			}
			et.setText(item.mInfo);
			if(item.mUseEdit){
				tv.setVisibility(View.VISIBLE);
				tv.setMaxHeight(Integer.MAX_VALUE);
				et.setVisibility(View.VISIBLE);
				if(mFillActivity != null){
					et.setEnabled(true);
					SystemUtils.setTextColorResId(tv, item.isMustFit() ? R.color.must_fit_light : R.color.gray);
				}
			}else{
				tv.setVisibility(View.INVISIBLE);
				tv.setMaxHeight(0);
				et.setVisibility(View.GONE);
			}
			if(item.mEditTextWatchers != null){
				for(TextWatcher tw : item.mEditTextWatchers){
					et.addTextChangedListener(tw);
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Non-static so it can reach mPhotoAdapter and mPhotoInfoItem; its layout adds a photo list to
	 * the edit row.
	 */
	private class EditAndPhotoViewProvider extends EditViewProvider{

		public EditAndPhotoViewProvider(){
			mLayoutResId = R.layout.fields_edit_and_photo;
		}
		
		@Override
		public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			View view = super.getView(position, item, convertView, parent, adapter);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			// Shows the label again even when the parent hid it because mUseEdit was false.
			tv.setVisibility(View.VISIBLE);
			tv.setMaxHeight(Integer.MAX_VALUE);
			
			boolean bUseEdit = item.mUseEdit;
			// A required photo gives must_fit_light whether or not editing is on; an optional
			// photo with editing off gives gray; otherwise the colour set by the parent stays.
			if(mPhotoInfoItem.isMustFit()){
				SystemUtils.setTextColorResId(tv, R.color.must_fit_light);
			}else if(!bUseEdit){
				SystemUtils.setTextColorResId(tv, R.color.gray);
			}
			
			return view;
		}
		@Override
		public void onInitConvertView(View convertView) {
			super.onInitConvertView(convertView);
			// Runs only when a row is inflated, so the child adapter is attached once per created
			// view.
			LinearListView ll = (LinearListView) convertView.findViewById(R.id.llv);
			ll.setAdapter(mPhotoAdapter);
		}
	}
	
	/**
	 * Registered under the photo item's id in onBuildFillItem.
	 */
	private class Version2FillActivityPlugin extends ActivityPlugin<FillActivity> implements
		FillActivity.SetFindResultHandler{

		/**
		 * Ignores the id and copies the result's object into this field's own DataContext,
		 * creating one with an empty id when none exists, then has the activity refresh the UI for
		 * this field.
		 */
		@Override
		public void onHandleFindResult(String id, DataContext result) {
			DataContext dc = ((FillActivity)mActivity).getDataContext(SimpleMultiLineEditFieldsItem.this.getId());
			if(dc == null){
				dc = new DataContext("");
			}
			dc.object = result.object;
			((FillActivity)mActivity).setDataContextUpdateUI(SimpleMultiLineEditFieldsItem.this.getId(), dc);
		}
	}

}
