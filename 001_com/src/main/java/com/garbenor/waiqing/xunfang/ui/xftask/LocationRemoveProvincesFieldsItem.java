/*
 * A location field for the fill form that can shorten the address it captures and can send the
 * location's coordinate values with the form. onBuildFillItem builds the row and attaches a
 * FillActivityPlugin, which acts as the row's updater, displayer, id plugin and HTTP value
 * provider. When the activity attaches the plugin in a new (not modify) form, it requests a
 * location. Each fix comes back through onGetLocationFinished, which stores it in mLocation and
 * pushes a DataContext into the activity. mLocation is then read again by displayInfo and
 * onBuildFillHttpValue.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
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
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.Map;

public class LocationRemoveProvincesFieldsItem extends FieldsItem{

	/**
	 * Set through setIsRemoveProvinces. When true, the captured description is shortened and the
	 * location's map values are sent with the form.
	 */
	private boolean mIsRemoveProvinces; 
	
	public LocationRemoveProvincesFieldsItem(String id) {
		super(id, WUtils.getString(R.string.location));
	}

	public LocationRemoveProvincesFieldsItem(String id, int nameStringResId) {
		super(id, WUtils.getString(nameStringResId));
	}
	
	/**
	 * Returns this so it can be chained with setIsRemoveProvinces when the item is declared.
	 */
	public LocationRemoveProvincesFieldsItem setSimpleValuesDataContextCreator() {
        setValuesDataContextCreator(new SimpleValuesDataContextCreator(getId()));
        return this;
    }
	
	public LocationRemoveProvincesFieldsItem setIsRemoveProvinces(boolean isRemoveProvinces) {
        this.mIsRemoveProvinces = isRemoveProvinces;
        return this;
    }

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		// One plugin instance serves as this row's updater, displayer and id plugin, so the state
		// it holds covers all three roles.
		InfoItemAdapter.InfoItem ii = buildFillInfoItem(activity.getItemUIType());
		final FillActivityPlugin ap = new FillActivityPlugin(ii);
        FillActivity.FillInfoBuilder fib = getFillInfoBuilder();
        // With no configured builder, the field defaults to canEmpty(true), so a missing location
        // does not block submission by itself.
        if(fib == null){
            fib = new FillActivity.FillInfoBuilder();
            fib.canEmpty(true);
        }
		new FillActivity.FillItemBuilder(ii.arrowResId(R.drawable.tab_btn_refresh).infoItemUpdater(ap).displayer(ap),
				fib)
		.idPlugin(ap)
		.build(adapter, activity);
		
		// The item's id is passed to addIgoneDraftId, so it is handled apart from the other draft
		// fields.
		activity.addIgoneDraftId(getId());
	}
	
	@Override
    protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType uiType) {
        // In Detail mode the stored DataContext id is shown as the text. The fill path creates it
        // as DataContext(desc, desc), so the id holds the description. An empty id shows the
        // no-location text in orange; any other value shows in gray.
        if(uiType == ItemUIType.Detail){
            return super.onBuildInfoItem(uiType).infoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
                @Override
                public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem ii, DataContext fr) {
                	String desc = fr.getId();
                    if(TextUtils.isEmpty(desc)){
                    	ii.info(WUtils.getString(R.string.no_location)).infoColorResId(R.color.orange);
                    }else{
                    	ii.info(desc).infoColorResId(R.color.gray);
                    }
                    return true;
                }
            });
        }else{
            return super.onBuildInfoItem(uiType);
        }
    }

  
	/**
	 * Holds the row's InfoItem and the last successful fix (mLocation). mLocation stays null until
	 * a fix succeeds, and displayInfo, onGetLocationFinished and onBuildFillHttpValue all branch
	 * on it.
	 */
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> 
			implements FillActivity.GetLocationPlugin,FillActivity.DelayUploadWhenLocationEmptyPlugin,
				FieldsBaseActivity.InfoItemChildViewClickHandler,
				FillActivity.InfoItemEmptyCheckPlugin,
				InfoItemAdapter.InfoItemDisplayer,
				InfoItemAdapter.InfoItemUpdater,
	            FillActivity.FillDataContextHttpValueProvider{

		private InfoItemAdapter.InfoItem mInfoItem;
		private XLocation mLocation;
		
		public FillActivityPlugin(InfoItemAdapter.InfoItem ii){
			mInfoItem = ii;
		}
		
		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			
			// Locating starts only for new entries; in modify mode the saved value is kept.
			if(!mActivity.isModify()){
	    		mActivity.requestLocate();
	    	}
		}
		
		@Override
        public void onGetLocationFinished(XLocation location, boolean bSuccess) {
			// When onUpdateInfoItem has hidden the arrow (modify mode, or a draft that already has
			// a location), incoming fixes are ignored, so the stored value is not overwritten.
			if(!mInfoItem.mShowArrow)
				return;
			
        	if(bSuccess){
				// Records whether this is the first successful fix; the empty check is re-run only
				// then, not on every refresh.
				boolean locationWasNull = mLocation==null ? true:false;
				mLocation = location;
				String desc = XLocationManager.getLocationDesc(location);
			     // The street is preferred; only if it is empty is the full description passed
			     // through removeProvinces.
			     if(LocationRemoveProvincesFieldsItem.this.mIsRemoveProvinces){
		        	 String temdesc = location.getStreet();
		        	 if(TextUtils.isEmpty(temdesc))
		        		 temdesc = XLocationManager.removeProvinces(desc);
		        	 desc = temdesc;
		         }
				 // The description is both the id and the show string. The coordinates travel in
				 // the object field as a SerializableLatLng.
				 DataContext fr = new DataContext(desc,desc);
				 fr.object=new SerializableLatLng(location.getLatitude(),location.getLongitude());
				 mActivity.setDataContextUpdateUI(mInfoItem.getId(),fr);
				if(locationWasNull)
					mActivity.checkInfoItemEmpty();
        	}else{
        		// A failed fix changes the row only in offline mode, where it writes the offline
        		// text as the value. Otherwise the previous value and mLocation stay unchanged.
        		if(WUtils.isOfflineMode(mActivity)){
					String desc = mActivity.getString(R.string.offline_no_location);
					DataContext fr = new DataContext(desc,desc);
					mActivity.setDataContextUpdateUI(mInfoItem.getId(),fr);
					if(mLocation == null)
						mActivity.checkInfoItemEmpty();
				}
        	}
		}

		@Override
		public boolean displayInfo(TextView textView, CharSequence text) {
			// Returning false leaves the adapter's default rendering of text, which is used until
			// the first successful fix.
			if(mLocation != null){
				textView.setText(getLocationDescCheckMock(mLocation, text));
				return true;
			}
			return false;
		}

		private SpannableStringBuilder getLocationDescCheckMock(XLocation loc,CharSequence locdesc){
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// For a mock location the result is the sham-location text plus ":" in red, followed
			// by the description. For example, with a description "D" it reads "<sham text>:D",
			// where only the prefix is red.
			if(XLocationManager.isMockLocation(loc)){
				ssb.append(WUtils.getString(R.string.sham_location))
				.append(":");
				ssb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.red)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(!TextUtils.isEmpty(locdesc)){
				ssb.append(locdesc);
			}
			return ssb;
		}
		
		@Override
		public void onRequestLocate() {	
			// Shows the locating text in the row and refreshes it by this item's id; this is
			// skipped when the arrow is hidden, as in onGetLocationFinished.
			if(!mInfoItem.mShowArrow)
				return;
			
			mInfoItem.setRefresh(WUtils.getString(R.string.info_item_locating));
			mActivity.notifyInfoItemChanged(LocationRemoveProvincesFieldsItem.this.getId());
		}

		@Override
		public void onHandleChildViewClicked(InfoItemAdapter.InfoItem ii, int id, View view) {
			// Any child-view click on the row, such as the refresh arrow, starts a new location
			// request.
			mActivity.requestLocate();
		}

		@Override
		public boolean onCheckEmpty(FillActivity activity, DataContext fr) {
			// The row counts as empty only when all four conditions hold: the form is not in
			// modify mode, there is no shown string, the activity has no location description and
			// the activity has no current location.
			return !activity.isModify() && 
					(fr == null || TextUtils.isEmpty(fr.showString)) && 
						TextUtils.isEmpty(activity.getLocationDesc()) &&
							activity.getCurrentLocation()==null;
		}

		@Override
		public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem ii, DataContext fr) {
			ii.info(fr.showString);
			// In modify mode the arrow is always hidden. For an opened draft it is shown only when
			// the stored id is empty, so a saved location is not refreshed. In other cases the
			// arrow is left as it was.
			if(mActivity.isModify()){
				ii.showArrow(false);
			}else if(mActivity.getIntent().hasExtra("draft")){
				ii.showArrow(TextUtils.isEmpty(fr.getId()));
			}
			return true;
		}

		@Override
		public void onBuildFillHttpValue(String id, DataContext result,Propertys p) {
			// Extra values are sent only in remove-provinces mode and only after a successful fix.
			// Otherwise nothing is added here.
			if(mLocation != null && LocationRemoveProvincesFieldsItem.this.mIsRemoveProvinces){
	            HashMap<String, String> map = WUtils.locationToMapValues(mLocation,null);
	            for(Map.Entry<String, String> e : map.entrySet()){
	                p.put(e.getKey(), e.getValue());
	            }
	            // Put after the map entries, with the shortened description held in the
	            // DataContext id.
	            p.put("location", result.getId());
	        }
		}
	
	}
}
