/*
 * Creates custom fields items holding both text and photos. A stored value is a JSON object: its
 * "text" becomes the DataContext's id and display string, and its "pic" array supplies the photos.
 * Filling wires one EditAndPhotoCustomFieldsHandler as both the photo delete listener and the fill
 * handler. It posts photos under "pic" and reports text edits through an
 * EditFieldsItemTextWatcher. The EditText-and-photos provider is chosen by UI type.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.EditFieldsItemTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.DetailPhotoClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.json.JSONObject;

public class PicTextCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator{

	public PicTextCustomFieldsItemCreator(){
	}

	@Override
	public FieldsItem onCreateCustomFieldsItem(CustomFields fields, String name) {
		return new PicTextCustomFieldsItem(name);
	}
	
	private static class PicTextCustomFieldsItem extends PhotoFieldsItem{

		public PicTextCustomFieldsItem(String id) {
			super(id);
		}
		
		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter infoItemAdapter) {
			EditAndPhotoCustomFieldsHandler handler = new EditAndPhotoCustomFieldsHandler(getCustomFields());
			// One handler instance receives photo deletions and also handles the fill item, so
			// both paths go through the same object built from these custom fields.
			setHttpKey("pic")
			.setUIParam(buildUIParam()
						.setOnDelListener(handler)
						.setTextWatcher(new EditFieldsItemTextWatcher(getId(), activity)))
			.setPhotoFillItemHandler(handler)
			.setInfoItemViewProvider(activity.getItemUIType()==ItemUIType.FillVersion2?new EditAndPhotoCustomFieldsViewProviderVersion2():new EditAndPhotoCustomFieldsViewProvider(null));
			
			super.onBuildFillItem(activity, infoItemAdapter);
		}

		@Override
		protected DataContext onCreateCustomFieldsDataContext(CustomFields fields, String value,ItemUIType uiType) {
			DataContext fr = null;
			if(!TextUtils.isEmpty(value)){
				JSONObject jobj = WUtils.safeToJsonObject(value);
				String text = WUtils.safeGetString(jobj, "text");
				// Example: {"text":"a","pic":["x"]} gives id and showString "a" plus the photo
				// list ["x"].
				fr = new DataContext(text,text);
				PhotoFieldsItem.buildFindResult(fr, JsonParseUtils.parseArrays(jobj, "pic", String.class));
			}
			return fr;
		}

		@Override
		protected void onBuildDetailItems(DetailActivity activity,
				List<InfoItemAdapter.InfoItem> infoItemList) {
			// Detail items are always built as Detail here, so the activity's own type is
			// consulted only for the provider choice further down.
			onBuildInfoItem(activity, ItemUIType.Detail, infoItemList);
		}

		@Override
		protected void onBuildInfoItem(BaseActivity activity,ItemUIType uiType,
				List<InfoItemAdapter.InfoItem> infoItemList) {
			UIParam p = buildUIParam();
			InfoItemAdapter.FillItemViewProvider provider;
			DataContext fr = null;
			if(uiType == ItemUIType.Detail){
				p.setOnGridItemClickListener(new DetailPhotoClickListener());
			}
			if(uiType == ItemUIType.Detail_list1){
				fr = createCustomFieldsDataContext(getCustomFields(), uiType);
				// The row is skipped only when there is no value, or when it has neither text nor
				// photos; text alone is still shown.
				if(fr == null || (TextUtils.isEmpty(fr.showString) && PhotoFieldsItem.isEmpty(fr))){
					return;
				}
				provider = new PicCustomFieldsItemCreator.UITypeDetail1ViewProvider();
			}else{
				// Non-list types require the activity to be a DetailActivity for this cast, which
				// onBuildDetailItems satisfies.
				if(((DetailActivity)activity).getItemUIType() == ItemUIType.DetailVersion2){
					provider = new EditAndPhotoCustomFieldsViewProviderVersion2();
				}else{
					provider = new EditAndPhotoCustomFieldsViewProvider(null);
				}
			}
			
			infoItemList.add(InfoItemAdapter.InfoItem.build(getId(), getName())
					.extra(p)
					.viewProvider(provider).update(fr));
		}
		
		
		/**
		 * Hides the add-photo text and the tip, and removes the bottom and photo text padding so
		 * the photos sit tight under the text field.
		 */
		public UIParam buildUIParam(){
			return new UIParam()
			.setAddPhotoText(false)
			.setAddTip(false)
			.setPaddingBottom(0)
			.setPhotoTextPaddingTop(0);
		}
	}
	
}
