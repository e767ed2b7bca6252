/*
 * Makes marker images from a resource id, an asset, a bitmap, a file name, a path or a view, and
 * gives the default marker, plain or with a hue.
 */
package com.garbenor.map;

import android.graphics.Bitmap;
import android.view.View;

public interface XBitmapDescriptorCreator {

	public XBitmapDescriptor fromResource(int resourceId);

	public XBitmapDescriptor fromAsset(String assetName);

	public XBitmapDescriptor fromBitmap(Bitmap image);

	public XBitmapDescriptor fromFile(String fileName);

	public XBitmapDescriptor fromPath(String path);

	public XBitmapDescriptor fromView(View view);

	public XBitmapDescriptor defaultMarker();

	public XBitmapDescriptor defaultMarker(float hueColor);

}
