/*
 * Wraps a Google Maps BitmapDescriptor along with the pixel size that getWidth and getHeight
 * report, and optionally the Bitmap or raw resource it came from. getBitmap returns the stored
 * Bitmap. Once setResId has set a nonzero id, getBitmap instead decodes that resource afresh on
 * each call.
 */
package com.garbenor.map.impl.google;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.garbenor.core.XApplication;
import com.garbenor.map.XBitmapDescriptor;

public class GMBitmapDescriptor implements XBitmapDescriptor{

	BitmapDescriptor mBd;
	int mWidth = 0;
	int mHeight = 0;
	Bitmap bitmap;
	int mResId = 0;
	
	public GMBitmapDescriptor(BitmapDescriptor bd){
		mBd = bd;
	}
	
	public GMBitmapDescriptor(BitmapDescriptor bd,int width,int height){
		mBd = bd;
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * The bitmap must be non-null, since its width and height are read here.
	 */
	public GMBitmapDescriptor(BitmapDescriptor bd,Bitmap b){
		mBd = bd;
		bitmap = b;
		mWidth = b.getWidth();
		mHeight = b.getHeight();
	}
	
	GMBitmapDescriptor setResId(int resId){
		this.mResId = resId;
		return this;
	}
	
	Bitmap getBitmap(){
		if(mResId==0){
		return bitmap;
		}
		else{
			InputStream is = XApplication.getApplication().getResources().openRawResource(mResId);
			try{
				return BitmapFactory.decodeStream(is);
			}finally{
				try{
					is.close();
				}catch(IOException e){
				}
			}
		}
	}
	
	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

}
