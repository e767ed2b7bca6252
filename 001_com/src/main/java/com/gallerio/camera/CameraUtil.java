/*
 * Static helpers for the camera screens. They estimate how many pictures still fit on external
 * storage, create the DCIM folder, round orientations, and save a JPEG and read back its EXIF
 * rotation. They also decode a downsampled, upright bitmap into an ImageView. getExifDegree serves
 * both saving and display, so both see the same rotation.
 */
package com.gallerio.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照相工具：存储空间、方向、保存与缩略图
 */
public class CameraUtil {

	/**
	 * 估算的单张图片大小
	 */
	private static final long PICTURE_SIZE = 1500000L;
	/**
	 * 保留的存储空间
	 */
	private static final long LOW_STORAGE_THRESHOLD = 2 * PICTURE_SIZE;

	/**
	 * 外部存储还能保存的图片数量，不可用时为0
	 */
	public static int calculatePicturesRemaining() {
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null) {
			return 0;
		}
		// Two estimated pictures (3,000,000 bytes) are kept in reserve. With 10,000,000 usable
		// bytes the result is 7,000,000 / 1,500,000 = 4, because integer division rounds down.
		long space = dir.getUsableSpace() - LOW_STORAGE_THRESHOLD;
		if (space <= 0) {
			return 0;
		}
		// The cap at Integer.MAX_VALUE keeps the cast to int from wrapping on very large storage.
		return (int) Math.min(Integer.MAX_VALUE, space / PICTURE_SIZE);
	}

	/**
	 * 创建DCIM/100ANDROID，使图片目录在电脑上也能识别
	 */
	public static void ensureOSXCompatibleFolder() {
		File dir = Environment.getExternalStorageDirectory();
		if (dir != null) {
			File f = new File(dir, "DCIM/100ANDROID");
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	/**
	 * 取最近的90度倍数，如44为0，46为90，359为0
	 */
	public static int roundOrientation(int orientation) {
		// Expects 0..359. Adding 45 before the integer division rounds to the nearest multiple,
		// and the modulo turns 360 into 0. For 359: 404 / 90 * 90 = 360, which becomes 0.
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/**
	 * 保存jpeg数据到path，degree[0]返回exif记录的旋转角度
	 */
	public static boolean addImage(byte[] jpeg, String path, int[] degree) {
		FileOutputStream out = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null && !f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			out = new FileOutputStream(f);
			out.write(jpeg);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// The rotation is read from the file just written, and only when the caller passed a
		// non-empty array. A failed write returns false before this point and leaves degree
		// untouched.
		if (degree != null && degree.length > 0) {
			degree[0] = getExifDegree(path);
		}
		return true;
	}

	private static int getExifDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flips, a missing tag and any error opening the file all give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 顺时针旋转degree度，原图被回收
	 */
	public static Bitmap rotate(Bitmap b, int degree) {
		// A multiple of 360 returns the same bitmap and recycles nothing. Callers should keep
		// whichever bitmap is returned.
		if (b == null || degree % 360 == 0) {
			return b;
		}
		Matrix m = new Matrix();
		m.setRotate(degree, b.getWidth() / 2f, b.getHeight() / 2f);
		Bitmap r = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		// createBitmap may return the source itself, so only a distinct result lets the original
		// be recycled.
		if (r != b) {
			b.recycle();
		}
		return r;
	}

	/**
	 * 按width*height缩小解码path并显示，内存不足时不显示
	 */
	public static void safeSetImageBitmap(ImageView view, String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles while the halved image still covers the target on both sides.
		// For a 4000x3000 file and a 500x500 target: 1 becomes 2, then 4, and 8 is refused because
		// 3000/8 = 375 < 500. The decode is about 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			Bitmap b = BitmapFactory.decodeFile(path, options);
			if (b != null) {
				view.setImageBitmap(rotate(b, getExifDegree(path)));
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	/**
	 * 可用时不透明，不可用时半透明
	 */
	public static void setViewEnable(View v, boolean enable) {
		if (v != null) {
			v.setEnabled(enable);
			v.setAlpha(enable ? 1.0f : 0.4f);
		}
	}
}
