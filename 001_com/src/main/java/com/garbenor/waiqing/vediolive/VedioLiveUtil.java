package com.garbenor.waiqing.vediolive;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.garbenor.waiqing_videolive.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Frame rotation, the module's file places, the media store, and the tip dialogs.
 */
public class VedioLiveUtil {

	/**
	 * Turns an NV21 frame of width x height by 90 degrees clockwise into dst (height x width).
	 */
	public static void rotateYUV420spDegree90(byte[] dst, byte[] src, int width, int height) {
		int i = 0;
		for (int x = 0; x < width; x++) {
			for (int y = height - 1; y >= 0; y--) {
				dst[i++] = src[y * width + x];
			}
		}
		int uv = width * height;
		for (int x = 0; x < width; x += 2) {
			for (int y = height / 2 - 1; y >= 0; y--) {
				dst[i++] = src[uv + y * width + x];
				dst[i++] = src[uv + y * width + x + 1];
			}
		}
	}

	/**
	 * Turns an NV21 frame of width x height by 90 degrees counter-clockwise into dst (height x
	 * width).
	 */
	public static void YUV420spRotateNegative90(byte[] dst, byte[] src, int width, int height) {
		int i = 0;
		for (int x = width - 1; x >= 0; x--) {
			for (int y = 0; y < height; y++) {
				dst[i++] = src[y * width + x];
			}
		}
		int uv = width * height;
		for (int x = width - 2; x >= 0; x -= 2) {
			for (int y = 0; y < height / 2; y++) {
				dst[i++] = src[uv + y * width + x];
				dst[i++] = src[uv + y * width + x + 1];
			}
		}
	}

	/**
	 * Turns an NV21 frame by 180 degrees into dst; each V,U pair keeps its order.
	 */
	public static void rotateYUVsp420Degree180(byte[] dst, byte[] src, int width, int height) {
		int ysize = width * height;
		for (int j = 0; j < ysize; j++) {
			dst[j] = src[ysize - 1 - j];
		}
		int uvsize = ysize / 2;
		for (int j = 0; j < uvsize; j += 2) {
			dst[ysize + j] = src[ysize + uvsize - 2 - j];
			dst[ysize + j + 1] = src[ysize + uvsize - 1 - j];
		}
	}

	private static File getDir(Context context, String name) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Folder of the photos taken during a live.
	 */
	public static String getAppCameraPath(Context context) {
		return getDir(context, "camera").getAbsolutePath();
	}

	/**
	 * Path of a local recording named name.
	 */
	public static String getRecordVedioPath(Context context, String name) {
		return new File(getDir(context, "video"), name).getAbsolutePath();
	}

	/**
	 * Path of the cover picture of the live being sent.
	 */
	public static String getVideoBackCropPath(Context context) {
		return new File(getDir(context, "cover"), "videoback_cover.jpg").getAbsolutePath();
	}

	public static void insertImageToMediaStore(Context context, File file, int rotation) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.ORIENTATION, rotation);
		insertToMediaStore(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, values);
	}

	public static void insertVideoToMediaStore(Context context, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		insertToMediaStore(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, values);
	}

	/** Adds a copy of the file to the media store (which takes no file paths since SDK 29). */
	private static void insertToMediaStore(Context context, Uri table, File file, ContentValues values) {
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
		try (OutputStream out = context.getContentResolver().openOutputStream(context.getContentResolver().insert(table, values))) {
			Files.copy(file.toPath(), out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the media scanner to look at file (a file or a folder).
	 */
	public static void sendBroadcastScan(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * Saves bitmap as a JPEG among the module's photos and in the media store.
	 * 
	 * @return its path, empty when it could not be written
	 */
	public static String saveImageToGallery(Context context, Bitmap bitmap) {
		File f = new File(getAppCameraPath(context), System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		insertImageToMediaStore(context, f, 0);
		return f.getAbsolutePath();
	}

	/**
	 * A tip with one button; listener, when given, runs on it.
	 */
	public static XDialog showCustomTip(Activity activity, int messageId, DialogInterface.OnClickListener listener) {
		XDialog d = new XDialog(activity);
		d.setMessage(messageId);
		d.setPositiveButton(activity.getString(R.string.ok), listener);
		d.show();
		return d;
	}

	/**
	 * A tip offering to retry; with finish set, cancelling closes the activity.
	 */
	public static XDialog showCustomTip(final Activity activity, int messageId, final boolean finish,
			DialogInterface.OnClickListener retry) {
		return showCustomTip(activity, messageId, retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finish) {
					activity.finish();
				}
			}
		});
	}

	/**
	 * A tip with a retry and a cancel button.
	 */
	public static XDialog showCustomTip(Activity activity, int messageId, DialogInterface.OnClickListener retry,
			DialogInterface.OnClickListener cancel) {
		XDialog d = new XDialog(activity);
		d.setMessage(messageId);
		d.setNegativeButton(activity.getString(R.string.video_backup_retry), retry);
		d.setPositiveButton(activity.getString(R.string.cancel), cancel);
		d.show();
		return d;
	}

	public static XDialog showNetNotWork(Activity activity) {
		return showCustomTip(activity, R.string.login_network_noworking, null);
	}

	/**
	 * With finish set, the activity closes when the tip is confirmed.
	 */
	public static XDialog showNetNotWork(final Activity activity, final boolean finish) {
		return showCustomTip(activity, R.string.login_network_noworking, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finish) {
					activity.finish();
				}
			}
		});
	}
}
