/*
 * Creates photo-only custom fields items. A stored value is a JSON array of photo strings, which
 * becomes a DataContext. When filling, the item posts under the custom field's name. When
 * displaying, it picks a provider by UI type: a compact name-and-photos row for Detail_list1,
 * skipped when empty, or the version 2 or original photo provider otherwise. The package-visible
 * list providers are reused by PicTextCustomFieldsItemCreator.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.DetailPhotoClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import org.json.JSONArray;

public class PicCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator{

	public PicCustomFieldsItemCreator(){
	}

	@Override
	public FieldsItem onCreateCustomFieldsItem(CustomFields fields, String name) {
		return new PicCustomFieldsItem(name);
	}
	
	private static class PicCustomFieldsItem extends PhotoFieldsItem{

		public PicCustomFieldsItem(String id) {
			super(id);
		}
		
		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter infoItemAdapter) {
			// The key and UI parameters are set before the base build runs, so the photos are
			// submitted under the custom field's own name.
			setHttpKey(getCustomFields().name)
			.setUIParam(buildUIParam());
			super.onBuildFillItem(activity, infoItemAdapter);
		}

		@Override
		protected DataContext onCreateCustomFieldsDataContext(CustomFields fields, String value,ItemUIType uiType) {
			DataContext fr = null;
			// A null or empty stored value yields a null DataContext, meaning no photos.
			if(!TextUtils.isEmpty(value)){
				JSONArray ja = WUtils.safeToJsonArray(value);
				fr = PhotoFieldsItem.buildFindResult(JsonParseUtils.parseArrays(ja, String.class));
			}
			return fr;
		}

		@Override
		protected void onBuildDetailItems(DetailActivity activity,
				List<InfoItemAdapter.InfoItem> infoItemList) {
			// Detail items follow the activity's own UI type, so Detail_list1, DetailVersion2 and
			// Detail each take their own branch below.
			onBuildInfoItem(activity, activity.getItemUIType(), infoItemList);
		}

		@Override
		protected void onBuildInfoItem(BaseActivity activity,ItemUIType uiType,
				List<InfoItemAdapter.InfoItem> infoItemList) {
			InfoItemAdapter.FillItemViewProvider provider;
			DataContext fr = null;
			// Only Detail_list1 loads the stored value here, and an empty result adds no item at
			// all; the other types pass a null DataContext to update.
			if(uiType == ItemUIType.Detail_list1){
				fr = createCustomFieldsDataContext(getCustomFields(), uiType);
				if(PhotoFieldsItem.isEmpty(fr)){
					return;
				}
				provider = new UITypeDetail1ViewProvider();
			}else{
				if(uiType == ItemUIType.FillVersion2 || uiType == ItemUIType.DetailVersion2){
					provider = new PhotoViewProviderVersion2(null);
				}else{
					provider = new PhotoViewProvider(null);
				}
			}
			
			UIParam p = buildUIParam();
			
			// Only the two detail types get a tap listener on photos; fill and list types get
			// none.
			if(uiType == ItemUIType.Detail || uiType == ItemUIType.DetailVersion2){
				p.setOnGridItemClickListener(new DetailPhotoClickListener());
			}
			
			infoItemList.add(InfoItemAdapter.InfoItem.build(getId(), getName())
					.extra(p)
					.viewProvider(provider).update(fr));
		}
		
		
		/**
		 * Shows the add-photo text with a 12dp top padding and hides the tip.
		 */
		public UIParam buildUIParam(){
			return new UIParam()
			.setAddPhotoText(true)
			.setAddTip(false)
			.setPhotoTextPaddingTop(WUtils.dipToPixel(12));
		}
	}
	
	/**
	 * Inflates the given layout once and hides the row when there is no DataContext, or when it
	 * has neither an id nor photos. Otherwise the subclass fills in the name and text, and the
	 * photo strip is filled from the list.
	 */
	abstract static class BaseUITypeDetailListViewProvider implements InfoItemAdapter.FillItemViewProvider{

		public int mLayoutId;

		public BaseUITypeDetailListViewProvider(int layoutId){
			mLayoutId = layoutId;
		}
		
		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View v,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(v == null){
				v = SystemUtils.inflate(parent.getContext(), mLayoutId);
			}
			
			DataContext fr = item.mFindResult;
			if(fr == null){
				v.setVisibility(View.GONE);
			}else{
				@SuppressWarnings("unchecked")
				List<String> photoList = (List<String>) fr.object;
				if(TextUtils.isEmpty(fr.getId()) && WUtils.isCollectionEmpty(photoList)){
					v.setVisibility(View.GONE);
				}else{
					v.setVisibility(View.VISIBLE);
					HListView hlv = (HListView) v.findViewById(R.id.lvPic);
					updateNameInfo(item, v);
					WUtils.updatePhotosHListView(hlv, photoList);
				}
			}
			return v;
		}

		@Override
		public boolean equals(Object o) {
			return WUtils.equalsCheckClass(this, o);
		}
		
		/**
		 * Subclasses bind the item's name and info into views found in their own layout.
		 */
		protected abstract void updateNameInfo(InfoItemAdapter.InfoItem item,View v);
	}
	
	static class UITypeDetail1ViewProvider extends BaseUITypeDetailListViewProvider{

		public UITypeDetail1ViewProvider(){
			super(R.layout.custom_fields_pic_text_uitype_detaillist1);
		}
		
		@Override
		protected void updateNameInfo(InfoItemAdapter.InfoItem item, View v) {
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo);
			// A colon is appended so the label reads as a name-value pair next to the info text.
			tvName.setText(item.mName + ":");
			tvInfo.setText(item.mInfo);
		}
	}
}
