/*
 * Exposes the formatted address and city of an AMap reverse-geocoding result by passing each call
 * straight to it.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.garbenor.map.XRegeocodeAddress;

public class GDRegeocodeAddress implements XRegeocodeAddress{

	RegeocodeAddress mRa;
	
	public GDRegeocodeAddress(RegeocodeAddress ra){
		mRa = ra;
	}
	
	@Override
	public String getFormatAddress() {
		return mRa.getFormatAddress();
	}
	
	@Override
	public String getCity(){
		return mRa.getCity();
	}

}
