/*
 * Works as a plugin on the fill screen for a location field. On a new form, it posts a locate
 * request after attaching. When a fix arrives, it fills the field with the location description
 * and coordinates, unless a chosen, draft or modify value has already arrived. Row and child-view
 * clicks open ChooseLocationActivity with the current value and an optional title. When the form
 * is submitted, a value carrying a SerializableLatLng adds location, lat and lng parameters.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.IdPluginCallback;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class ChooseLocationFillHandler extends ActivityPlugin<FillActivity>
		implements FieldsBaseActivity.InfoItemChildViewClickHandler,FieldsBaseActivity.InfoItemClickHandler,FillActivity.FillDataContextHttpValueProvider,
		Runnable,IdPluginCallback,FillActivity.SetFindResultHandler,FillActivity.GetLocationPlugin{
	
	/**
	 * Zero means no title extra is passed, so the pick screen uses its own default title.
	 */
	private int mTitleResId;
	/**
	 * Field id received in pluginRegistered; automatic location values are stored under it.
	 */
	private String mId;
	/**
	 * Starts true only on a new form and is cleared once a chosen, draft or modify value arrives.
	 * It gates the automatic fill.
	 */
	private boolean mGetLocation;
	
	public ChooseLocationFillHandler setTitleResId(int titleResId){
		mTitleResId = titleResId;
		return this;
	}
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		if(!mActivity.isModify()){
			mGetLocation = true;
			// Posted rather than called directly, so requestLocate runs on a later main-loop turn,
			// after attaching returns.
			XApplication.getApplication().getMainThreadHandler().post(this);
		}
	}

	@Override
	public void pluginRegistered(String id) {
		mId = id;
	}
	
	@Override
	public void run() {
		mActivity.requestLocate();
	}

	@Override
	public void onHandleFindResult(String id, DataContext obj) {
		if(mActivity.isSetFindResultFromChoose() ||
				mActivity.isSetFindResultFromDraftOrModify()){
			// Once the field has a value from elsewhere, later location fixes stop overwriting it.
			mGetLocation = false;
		}
	}

	@Override
	public void onRequestLocate() {
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean bSuccess) {
		if(mGetLocation && bSuccess){
			// The location description serves as both the id and the show string.
			String str = XLocationManager.getLocationDesc(location);
			DataContext dc = new DataContext(str, str);
			dc.object = new SerializableLatLng(location.getLatitude(),location.getLongitude());
			mActivity.setDataContextUpdateUI(mId, dc);
		}
	}

	@Override
	public void onHandleInfoItemClicked(InfoItemAdapter.InfoItem ii,int viewId, View v) {
		// A row in edit mode does not open the picker on a row tap; a child-view click always
		// does.
		if(!ii.mUseEdit){
			launchChooseLocationActivity(ii);
		}
	}

	@Override
	public void onHandleChildViewClicked(InfoItemAdapter.InfoItem ii, int viewId, View v) {
		launchChooseLocationActivity(ii);
	}
	
	public void launchChooseLocationActivity(InfoItemAdapter.InfoItem ii){
		FillActivity.InfoItemLaunchInfo info = mActivity.getInfoItemLaunchInfo(ii.getId());
		// Without launch info nothing opens; otherwise the result comes back under
		// info.mRequestCode.
		if(info != null){
			Bundle b = new Bundle();
			if(info.mFindResult != null){
				b.putSerializable("data", info.mFindResult);
			}
			if(mTitleResId != 0){
				b.putString("title", mActivity.getString(mTitleResId));
			}
			SystemUtils.launchActivityForResult(mActivity, 
					ChooseLocationActivity.class, b, info.mRequestCode);
		}
	}

	@Override
	public void onBuildFillHttpValue(String itemId, DataContext result,
			Propertys np) {
		// A value without coordinates adds no parameters.
		if(result.object != null && result.object instanceof SerializableLatLng){
			SerializableLatLng ll = (SerializableLatLng)result.object;
			np.put("location", result.getId());
			np.put("lat", ll.lat);
			np.put("lng", ll.lng);
		}
	}
}
