/*
 * Builds the form for filing a collect entry: a photo field with up to nine pictures, a location
 * field and a text-and-voice content field, separated by gray dividers. The photo field is seeded
 * from the "exportpics" intent extra. Submission goes through a SimpleAddRunner registered for
 * "/mission/collect/add". Drafts are stored as JingQing, and offline values are tagged with
 * jq_type "1". When the location field changes, its display string is copied into the content
 * field's VoiceInfoWithLocation so the content field can show it.
 */
package com.garbenor.waiqing.xunfang.ui.collect;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.a.customfields.BaseCustomFieldsListener;
import com.garbenor.waiqing.ui.a.customfields.FillCustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.GraySeperatorFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.GraySeperatorViewProviderWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.view.InfoItemAdapterCreator2;
import com.garbenor.waiqing.xunfang.ui.ChooseAlbumPictureProvider;
import com.garbenor.waiqing.xunfang.ui.jingqing.JingQing;
import com.garbenor.waiqing.xunfang.ui.xftask.EditAndVoiceFieldsItemWithAutoLocation;
import com.garbenor.waiqing.xunfang.ui.xftask.LocationRemoveProvincesFieldsItem;
import com.garbenor.waiqing.xunfang.ui.xftask.TaskPhotoViewProviderVersion2;
import com.garbenor.waiqing_xunfang.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectFillActivity extends FillActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same path string is passed to both the registered runner and setFillEventCode, so
		// changing one without the other leaves the add request and the fill event out of step.
		mEventManager.registerEventRunner("/mission/collect/add", new SimpleAddRunner("/mission/collect/add", Collect.class));
		setFillEventCode("/mission/collect/add", Collect.class, "id");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.xf_collect_fill;
	}
	
	@Override
	protected void onAddFieldsItem() {
        super.onAddFieldsItem();
        
        BaseCustomFieldsListener l = new FillCustomFieldsListener(this, mSectionAdapter);
        l.setInfoItemAdapterCreator(new InfoItemAdapterCreator2());
        setDefaultCustomFieldsListener(l);
        
        // The extra is a serialized list of picture paths. If the activity was started without it,
        // pics is null and null is what buildFindResult receives.
        @SuppressWarnings("unchecked")
		ArrayList<String> pics = (ArrayList<String>) getIntent().getSerializableExtra("exportpics");
		
        // 图片
  		new PhotoFieldsItem("pics").setMaxCount(9).setSimplePhotoValuesDataContextCreator()
  			.setChoosePictureProvider(new ChooseAlbumPictureProvider())
  			.setInfoItemViewProvider(new GraySeperatorViewProviderWrapper(new TaskPhotoViewProviderVersion2()))
  			.setDataContext(PhotoFieldsItem.buildFindResult(pics))
  			.setName("").setCanEmpty(true)
  			.addToBuild(this);
        
        new GraySeperatorFieldsItem().addToBuild(this);
        
        // 位置
        new LocationRemoveProvincesFieldsItem("location",R.string.xunfang_jq_location)
        .setIsRemoveProvinces(true)
        .setSimpleValuesDataContextCreator()
        .setCanEmpty(true)
        .addToBuild(this);
    
        // 灰色分割
        new GraySeperatorFieldsItem()
        .addToBuild(this);
        
	    new EditAndVoiceFieldsItemWithAutoLocation("content")
	    .setSimpleValuesDataContextCreator()
	    .setCanEmpty(true)
	    .addToBuild(this);
    }
	
	@Override
	public void onSetDataContext(String fieldId, final DataContext dc) {
		super.onSetDataContext(fieldId, dc);
		// Only changes to the location field are copied into the content field. Other field ids
		// just get the parent's handling above.
		if (fieldId.equals("location")) {
			DataContext editandvoice = getDataContext("content");
			// The content field may have no DataContext yet, for example before the user has typed
			// anything, so an empty one is created to carry the location.
			if (editandvoice == null) {
				editandvoice = new DataContext("");
			}
			// The existing content context may hold text without the location holder object, so
			// the holder is created on demand before the cast below.
			if(editandvoice.object == null){
				editandvoice.object = new EditAndVoiceFieldsItemWithAutoLocation.VoiceInfoWithLocation();
			}
			EditAndVoiceFieldsItemWithAutoLocation.VoiceInfoWithLocation info = (EditAndVoiceFieldsItemWithAutoLocation.VoiceInfoWithLocation) editandvoice.object;
			if(fieldId.equals("location")){
				info.autoContentLocation = dc.showString;
			}
			// The context is written back with a UI refresh so the content field shows the new
			// location string right away.
			setDataContextUpdateUI("content", editandvoice);
		}
	}
	
	@Override
	public Class<?> getDraftClass() {
		return JingQing.class;
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		// Writes "1" as jq_type, the value CollectUtils.isCollectDraft checks to tell collect
		// drafts apart from other JingQing drafts.
		values.put("jq_type", "1");
	}
	
	@Override
	protected boolean onInitCheckInfoItemEmpty() {
		// Returns false when both the photos and the content are empty, ignoring location. If
		// either one has data, the parent's check decides.
		if(checkEmpty("pics")&&checkEmpty("content")){
			return false;
		}else{
			return super.onInitCheckInfoItemEmpty();
		}
	}
	
}
