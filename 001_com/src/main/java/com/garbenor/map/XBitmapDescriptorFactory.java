package com.garbenor.map;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Static entry to the bitmap descriptor creator of the map implementation registered with XMap.
 */
public class XBitmapDescriptorFactory {

	private static XBitmapDescriptorCreator creator(){
		return XMap.getMapCreator().createBitmapDescriptorCreator();
	}

	public static XBitmapDescriptor fromResource(int resourceId){
		return creator().fromResource(resourceId);
	}

	public static XBitmapDescriptor fromBitmap(Bitmap image){
		return creator().fromBitmap(image);
	}

	public static XBitmapDescriptor fromView(View view){
		return creator().fromView(view);
	}

}
