/*
 * Burns a rendered overlay view into the bottom of a photo and writes the result to another path.
 * addWaterMark decodes the image downsampled toward screen width and inflates the watermark
 * layout. The installed WaterBmpProvider fills that layout, which is then measured to the photo's
 * width and drawn into an ARGB bitmap. That bitmap is composited centred near the bottom edge, and
 * the photo is saved at quality 40. With no provider set, nothing is decoded or written.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_core.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WaterMarkHandler {
	/**
	 * SimpleDateFormat is not thread-safe, which is why formatTime, its only user here, is
	 * synchronized.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("y-M-d HH:mm",Locale.CHINA);
	private WaterBmpProvider mWaterBmpProvider;
	
	public static interface WaterBmpProvider{
		public void onDrawWaterBmp(View root, Bitmap bmpTarget);
	}
	
	public WaterMarkHandler setWaterBmpProvider(
			WaterBmpProvider provider) {
		this.mWaterBmpProvider = provider;
		return this;
	}
	
	public WaterBmpProvider getWaterBmpProvider() {
		return mWaterBmpProvider;
	}

	public static synchronized String formatTime(){
		return DateFormatUtils.format(XApplication.getFixSystemTime()/1000, df);
	}
	
	@SuppressLint("NewApi")
	public void addWaterMark(String filePath,String savePath){
		if(mWaterBmpProvider == null){
			return;
		}
		Context context = XApplication.getApplication();
		
		BitmapFactory.Options op = new BitmapFactory.Options();
		// inMutable only exists from Honeycomb on. A mutable decode lets the canvas below draw on
		// the bitmap directly, skipping the copy.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			op.inMutable = true;
		}
		op.inPurgeable = true;
		op.inInputShareable = true;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
														.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
														.cacheInMemory(false)
														.cacheOnDisk(false)
														.decodingOptions(op)
														.considerExifParams(true)
														.bitmapConfig(Bitmap.Config.RGB_565)
														.build();
		Bitmap bmp = XApplication.getImageLoader().loadImageSync(filePath, 
				new ImageSize(XApplication.getScreenWidth(), XApplication.getScreenWidth()), options);
		if(bmp != null){
			
			View view = SystemUtils.inflate(context, R.layout.common_watermark);
			mWaterBmpProvider.onDrawWaterBmp(view, bmp);
			
			// An exact width equal to the photo's and an unspecified height let the layout wrap
			// its content height. layout must follow measure so that draw uses those bounds.
			view.measure(View.MeasureSpec.makeMeasureSpec(bmp.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			
			Bitmap waterBmp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), 
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(waterBmp));
			
			// A Canvas needs a mutable bitmap. If the copy runs out of memory, the photo is saved
			// without the watermark.
			if(!bmp.isMutable()){
				Bitmap oldBmp = bmp;
				try{
					bmp = bmp.copy(Bitmap.Config.RGB_565, true);
					oldBmp.recycle();
				}catch(OutOfMemoryError e){
					FileHelper.saveBitmapToFile(savePath, bmp, 40);
					return;
				}
			}
			
			Canvas c = new Canvas(bmp);
			Rect dst = new Rect();
			int margin = SystemUtils.dipToPixel(context, 6);
			// Example: a 1080x1920 photo, a 1080x200 watermark and an 18px margin give left =
			// max(0, 18) = 18 and right = min(1098, 1062) = 1062. They also give top = 1920-18-200
			// = 1702 and bottom = 1902, so the watermark is scaled into 1044px.
			dst.left = Math.max((bmp.getWidth() - waterBmp.getWidth()) / 2, margin);
			dst.right = Math.min(dst.left + waterBmp.getWidth(), bmp.getWidth() - margin);
			dst.top = Math.max(bmp.getHeight() - margin - waterBmp.getHeight(), 0); 
			dst.bottom = Math.min(dst.top + waterBmp.getHeight(), bmp.getHeight());
			c.drawBitmap(waterBmp, null, dst, new Paint(Paint.ANTI_ALIAS_FLAG));
			FileHelper.saveBitmapToFile(savePath, bmp, 40);
			bmp.recycle();
		}
	}
}
