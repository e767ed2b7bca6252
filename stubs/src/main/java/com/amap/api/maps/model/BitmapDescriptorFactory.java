/*
 * Stand-in for the AMap map SDK's BitmapDescriptorFactory: makes icon bitmaps from resources,
 * assets, files and views; the default marker is a plain red dot (tinted by hue).
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;

	private static Context context() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static BitmapDescriptor fromResource(int resId) {
		Drawable d = context().getResources().getDrawable(resId);
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(b));
		return new BitmapDescriptor(b);
	}

	public static BitmapDescriptor fromAsset(String assetName) {
		try {
			InputStream is = context().getAssets().open(assetName);
			try {
				return new BitmapDescriptor(BitmapFactory.decodeStream(is));
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromFile(String fileName) {
		return fromPath(context().getFileStreamPath(fileName).getAbsolutePath());
	}

	public static BitmapDescriptor fromPath(String path) {
		return fromBitmap(BitmapFactory.decodeFile(path));
	}

	public static BitmapDescriptor fromView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return new BitmapDescriptor(b);
	}

	public static BitmapDescriptor defaultMarker() {
		return defaultMarker(HUE_RED);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
		new Canvas(b).drawCircle(16, 16, 14, p);
		return new BitmapDescriptor(b);
	}
}
