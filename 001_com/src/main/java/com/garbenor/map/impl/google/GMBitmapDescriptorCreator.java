/*
 * Builds GMBitmapDescriptor objects from resources, assets, files, views, bitmaps and the default
 * marker, pairing each Google BitmapDescriptor with a size. Asset, file, path and view sources are
 * first decoded or drawn to a Bitmap. They then all go through fromBitmap, which takes the size
 * from that Bitmap.
 */
package com.garbenor.map.impl.google;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.garbenor.core.XApplication;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorCreator;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GMBitmapDescriptorCreator implements XBitmapDescriptorCreator{

	@Override
	public XBitmapDescriptor fromResource(int resId) {
		int[] wh = getWidthHeightFromResId(resId);
		// The size comes from the drawable's intrinsic size. The resource id is kept so getBitmap
		// can decode the image later without this descriptor holding a Bitmap.
		return new GMBitmapDescriptor(BitmapDescriptorFactory.fromResource(resId),wh[0],wh[1]).setResId(resId);
	}
	
	/**
	 * Returns {width, height} taken from the drawable's intrinsic size. For example,
	 * a 48 x 32 image gives {48, 32}.
	 */
	private int[] getWidthHeightFromResId(int resId){
		int[] wh = new int[2]; 
		Drawable d = XApplication.getApplication()
				.getResources().getDrawable(resId);
		wh[0] = d.getIntrinsicWidth();
		wh[1] = d.getIntrinsicHeight();
		return wh;
	}

	@Override
	public XBitmapDescriptor fromAsset(String assetName) {
		Bitmap bmp = getBitmapFromAssetName(assetName);
		return fromBitmap(bmp);
	}

	private Bitmap getBitmapFromAssetName(String assetName) {
		// Stays null when opening or decoding the asset fails, and that null is passed on to
		// fromBitmap.
		Bitmap bitmap = null;
		try {
			InputStream is = XApplication.getApplication()
					.getAssets().open(assetName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public XBitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new GMBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap),bitmap);
	}


	@Override
	public XBitmapDescriptor fromFile(String fileName) {
		return fromBitmap(BitmapFactory.decodeFile(fileName));
	}

	@Override
	public XBitmapDescriptor fromPath(String absolutePath) {
		File f = new File(absolutePath);
		// Unlike fromFile, the path passes through File.getAbsolutePath, so a relative path is
		// resolved against the process working directory.
		return fromBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
	}

	@Override
	public XBitmapDescriptor fromView(View view) {
		Bitmap bitmap = MapUtils.getViewBitmapForMap(view);
		return fromBitmap(bitmap);
	}
	
	@Override
	public XBitmapDescriptor defaultMarker() {
		// The marker's size is not read from any bitmap; both sides are reported as 20 dp
		// converted to pixels by SystemUtils.dipToPixel.
		int wh = SystemUtils.dipToPixel(XApplication.getApplication(),
				20);
		return new GMBitmapDescriptor(BitmapDescriptorFactory
				.defaultMarker(),wh,wh);
	}

	@Override
	public XBitmapDescriptor defaultMarker(float hue) {
		int wh = SystemUtils.dipToPixel(XApplication.getApplication(),
				20);
		return new GMBitmapDescriptor(BitmapDescriptorFactory
				.defaultMarker(hue),wh,wh);
	}

}
