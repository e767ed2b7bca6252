/*
 * A location field on a fill form. For a new form it asks for a location, and on each successful
 * result it writes a description and latitude/longitude into the field's data context, which can
 * be cut down to the street or the description without provinces. A private plugin attached to the
 * fill activity handles the location callbacks, the refresh-arrow tap, the empty check, the shown
 * text and the extra upload values. The plugin keeps the last successful location, and display and
 * upload both read it. In detail view the field only shows the stored id, or an orange "no
 * location" hint.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.Map;

// 除去省市的定位字段
public class LocationRemoveProvincesFieldsItem extends FieldsItem{

	/**
	 * When true, the shown description is shortened and the location's map values are added to the
	 * upload.
	 */
	private boolean mIsRemoveProvinces;
	
	public LocationRemoveProvincesFieldsItem(String mId) {
		super(mId, WUtils.getString(R.string.location));
	}
	
	public LocationRemoveProvincesFieldsItem(String mId,int nameResId) {
		super(mId, WUtils.getString(nameResId));
	}
	
	public LocationRemoveProvincesFieldsItem setSimpleValuesDataContextCreator(){
		setValuesDataContextCreator(new SimpleValuesDataContextCreator(getId()));
		return this;
	}

	public LocationRemoveProvincesFieldsItem setIsRemoveProvinces(
			boolean isRemoveProvinces) {
		this.mIsRemoveProvinces = isRemoveProvinces;
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		InfoItemAdapter.InfoItem ii = buildFillInfoItem(activity.getItemUIType());
		FillActivityPlugin ap = new FillActivityPlugin(ii);
		FillActivity.FillInfoBuilder fb = getFillInfoBuilder();
		// Without a configured builder, the field may be left empty.
		if(fb == null){
			fb = new FillActivity.FillInfoBuilder();
			fb.canEmpty(true);
		}
		// One plugin serves as updater, displayer and id plugin. The arrow shows a refresh icon,
		// and tapping it goes to onHandleChildViewClicked.
		new FillActivity.FillItemBuilder(ii.arrowResId(com.garbenor.waiqing.ui.daka.R.drawable.tab_btn_refresh).infoItemUpdater(ap).displayer(ap), fb).idPlugin(ap).build(adapter, activity);
		activity.addIgoneDraftId(getId());
	}
	
	@Override
	protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType type) {
		return type == ItemUIType.Detail ? super.onBuildInfoItem(type).infoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
			
			@Override
			public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem ii, DataContext fr) {
				// In detail mode the description is held in the data context id. An empty id means
				// no location was recorded.
				String desc = fr.getId();
				if(TextUtils.isEmpty(desc)){
					ii.info(WUtils.getString(com.garbenor.waiqing.ui.daka.R.string.no_location)).infoColorResId(com.garbenor.waiqing_xunfang.R.color.orange);
				}else{
					ii.info(desc).infoColorResId(R.color.gray);
				}
				return true;
			}
		}) : super.onBuildInfoItem(type);
	}

	private class FillActivityPlugin extends ActivityPlugin<FillActivity> 
					implements FillActivity.GetLocationPlugin,
								FillActivity.DelayUploadWhenLocationEmptyPlugin,
								FieldsBaseActivity.InfoItemChildViewClickHandler,
								FillActivity.InfoItemEmptyCheckPlugin,
								InfoItemAdapter.InfoItemDisplayer,
								InfoItemAdapter.InfoItemUpdater,
								FillActivity.FillDataContextHttpValueProvider
	{
		
		private InfoItemAdapter.InfoItem mInfoItem;
		/**
		 * Stays null until the first successful fix. displayInfo and onBuildFillHttpValue do
		 * nothing special until it is set.
		 */
		private XLocation mLocation;
		
		public FillActivityPlugin(InfoItemAdapter.InfoItem ii){
			mInfoItem = ii;
		}
		
		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			// Only new forms locate automatically, so a form being modified keeps its stored
			// value.
			if(!mActivity.isModify()){
				mActivity.requestLocate();
			}
		}

		@Override
		public void onGetLocationFinished(XLocation xLocation, boolean bSuccess) {
			// Results are dropped while the arrow is hidden, which onUpdateInfoItem does in modify
			// mode and for drafts that already have a location.
			if(mInfoItem.mShowArrow){
				if(bSuccess){
					// Read before overwriting, so the empty check runs only on the first
					// successful fix.
					boolean wasLocationEmpty = mLocation == null;
					this.mLocation = xLocation;
					String desc = XLocationManager.getLocationDesc(xLocation);
					if(mIsRemoveProvinces){
						// The street is preferred. If it is empty, the full description with
						// provinces removed is used instead.
						String temdesc = xLocation.getStreet();
						if(TextUtils.isEmpty(temdesc)){
							temdesc = XLocationManager.removeProvinces(desc);
						}
						desc = temdesc;
					}
					DataContext dc = new DataContext(desc,desc);
					dc.object = new SerializableLatLng(xLocation.getLatitude(), xLocation.getLongitude());
					mActivity.setDataContextUpdateUI(mInfoItem.getId(), dc);
					if(wasLocationEmpty){
						mActivity.checkInfoItemEmpty();
					}
				}else{
					// On failure a placeholder is written only in offline mode. When online, the
					// field keeps its previous value.
					if(WUtils.isOfflineMode(mActivity)){
						String desc = mActivity.getString(com.garbenor.waiqing.ui.daka.R.string.offline_no_location);
						mActivity.setDataContextUpdateUI(mInfoItem.getId(), new DataContext(desc, desc));
						if(this.mLocation == null){
							mActivity.checkInfoItemEmpty();
						}
					}
				}
			}
		}

		@Override
		public boolean displayInfo(TextView tvInfo, CharSequence info) {
			boolean display = false;
			// With no fix it returns false and leaves tvInfo untouched.
			if(mLocation != null){
				tvInfo.setText(getLocationDescCheckMock(mLocation, info));
				display = true;
			}
			return display;
		}
		
		private SpannableStringBuilder getLocationDescCheckMock(XLocation xLocation,CharSequence info){
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			if(XLocationManager.isMockLocation(xLocation)){
				ssb.append(WUtils.getString(com.garbenor.waiqing.ui.daka.R.string.sham_location)).append(":");
				// The span is set before info is appended, so only the label and colon turn red.
				ssb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(com.garbenor.waiqing.ui.daka.R.color.red)), 
						0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(!TextUtils.isEmpty(info)){
				ssb.append(info);
			}
			return ssb;
		}

		@Override
		public void onRequestLocate() {
			if(mInfoItem.mShowArrow){
				mInfoItem.setRefresh(WUtils.getString(com.garbenor.waiqing.ui.daka.R.string.info_item_locating));
				mActivity.notifyInfoItemChanged(LocationRemoveProvincesFieldsItem.this.getId());
			}
		}

		@Override
		public void onHandleChildViewClicked(InfoItemAdapter.InfoItem ii, int viewId, View v) {
			mActivity.requestLocate();
		}

		@Override
		public boolean onCheckEmpty(FillActivity activity, DataContext result) {
			// The field counts as empty only for a new form with no shown string, no activity
			// location description and no current location. Any one of these makes it filled.
			return activity.isModify() == false && (result == null || TextUtils.isEmpty(result.showString))
					&& TextUtils.isEmpty(activity.getLocationDesc()) && activity.getCurrentLocation() == null;
		}

		@Override
		public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem ii, DataContext dataContext) {
			ii.info(dataContext.showString);
			if(mActivity.isModify()){
				ii.showArrow(false);
			}else{
				// For a draft, the arrow stays only while the id is empty, meaning no saved
				// location.
				if(mActivity.getIntent().hasExtra("draft")){
					ii.showArrow(TextUtils.isEmpty(dataContext.getId()));
				}
			}
			return true;
		}

		@Override
		public void onBuildFillHttpValue(String itemId, DataContext result, Propertys propertys) {
			if(mLocation != null){
				// Extra values are sent only when there is a fix and province removal is on.
				if(mIsRemoveProvinces){
					HashMap<String, String>map = WUtils.locationToMapValues(mLocation, null);
					for(Map.Entry<String, String> e : map.entrySet()){
						propertys.put(e.getKey(), e.getValue());
					}
					// This is put after the map entries, so it replaces any "location" value the
					// map supplied.
					propertys.put("location", result.getId());
				}
			}
		}
	}
}
