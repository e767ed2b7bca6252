/*
 * Adapts an AMap BitmapDescriptor to the XBitmapDescriptor interface and passes height and width
 * queries straight to the wrapped SDK object held in mBd.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.BitmapDescriptor;
import com.garbenor.map.XBitmapDescriptor;

public class GDBitmapDescriptor implements XBitmapDescriptor{
	BitmapDescriptor mBd;
	
	public GDBitmapDescriptor(BitmapDescriptor bd) {
		super();
		this.mBd = bd;
	}

	@Override
	public int getHeight() {
		return mBd.getHeight();
	}

	@Override
	public int getWidth() {
		return mBd.getWidth();
	}

}
