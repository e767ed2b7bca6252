/*
 * Implements XBitmapDescriptorCreator by forwarding each factory call to the AMap
 * BitmapDescriptorFactory method with the same name and arguments. The SDK descriptor that comes
 * back is wrapped in a GDBitmapDescriptor, so callers only ever see the map-neutral type.
 */
package com.garbenor.map.impl.gd;

import android.graphics.Bitmap;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorCreator;

public class GDBitmapDescriptorCreator implements XBitmapDescriptorCreator{

	@Override
	public XBitmapDescriptor fromResource(int resourceId) {
		return new GDBitmapDescriptor(BitmapDescriptorFactory.fromResource(resourceId));
	}

	@Override
	public XBitmapDescriptor fromAsset(String assetName) {
		return new GDBitmapDescriptor(BitmapDescriptorFactory.fromAsset(assetName));
	}

	@Override
	public XBitmapDescriptor fromBitmap(Bitmap image) {
		return new GDBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(image));
	}

	@Override
	public XBitmapDescriptor fromFile(String fileName) {
		// fromFile and fromPath both take a string, but each goes to its own SDK factory method,
		// so the two aren't interchangeable.
		return new GDBitmapDescriptor(BitmapDescriptorFactory.fromFile(fileName));
	}

	@Override
	public XBitmapDescriptor fromPath(String path) {
		return new GDBitmapDescriptor(BitmapDescriptorFactory.fromPath(path));
	}

	@Override
	public XBitmapDescriptor fromView(View view) {
		// The view is handed to the SDK factory as given, and nothing is prepared or measured
		// here.
		return new GDBitmapDescriptor(BitmapDescriptorFactory.fromView(view));
	}

	@Override
	public XBitmapDescriptor defaultMarker() {
		return new GDBitmapDescriptor(BitmapDescriptorFactory.defaultMarker());
	}

	@Override
	public XBitmapDescriptor defaultMarker(float hueColor) {
		// hueColor reaches the SDK unchanged, with no range check or conversion here.
		return new GDBitmapDescriptor(BitmapDescriptorFactory.defaultMarker(hueColor));
	}

}
