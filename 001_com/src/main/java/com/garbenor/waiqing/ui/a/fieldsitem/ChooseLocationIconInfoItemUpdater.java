/*
 * Picks the arrow icon for a location info item: the position icon when its data context holds a
 * SerializableLatLng that WUtils.isLocationEffective accepts, else the thumbtack icon; both paths
 * return false.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ChooseLocationIconInfoItemUpdater implements InfoItemUpdater{

	@Override
	public boolean onUpdateInfoItem(InfoItem ii, DataContext sfd) {
		if(sfd.object != null && sfd.object instanceof SerializableLatLng){
			SerializableLatLng latLng = (SerializableLatLng)sfd.object;
			if(WUtils.isLocationEffective(latLng.lat, latLng.lng))
				ii.arrowResId(R.drawable.gen_position_btn);
			else
				ii.arrowResId(R.drawable.manage_thumbtack_btn);
			return false;
		}
		// Reached when there is no object or it is not a lat/lng, so the item falls back to the
		// thumbtack icon.
		ii.arrowResId(R.drawable.manage_thumbtack_btn);
		return false;
	}

}
