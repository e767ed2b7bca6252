/*
 * Callbacks a camera core sends to its owner: errors, remaining storage, first-time setup, the
 * saved picture and its thumbnail, and orientation changes. It also asks the owner for the new
 * picture's file name.
 */
package com.gallerio.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * CoreCamera的回调：错误、存储、初始化、拍照结果与方向
 */
public interface CoreCameraListener {

	void onCameraError(int errorCode, Camera camera);

	void updateStorageHint(int remaining);

	void onInitializeFirstTime();

	void onTakePictureSaveFaile(String reason);

	/**
	 * @param picpath 保存的路径，保存失败时为空串
	 */
	void onTakePictureResultSaved(String picpath);

	/**
	 * @return 新图片的文件名，空时由CoreCamera生成
	 */
	String newFileName();

	void onTakePictureResultThumb(Bitmap thumbpic, String picpath);

	void onOrientationchanged(int degree);
}
