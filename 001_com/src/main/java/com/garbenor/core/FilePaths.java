package com.garbenor.core;

import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;

/**
 * Where the application keeps its files.
 */
public class FilePaths {
	
	public static String getRootPath(){
		return SystemUtils.getExternalPath(XApplication.getApplication());
	}
	
	public static String getCameraSaveFolderPath(){
		return getRootPath() + File.separator + "camera";
	}
	
	/**
	 * The local file that caches what is downloaded from the URL: the same URL gives the same file.
	 */
	public static String getUrlFileCachePath(String url){
		String ext = FileHelper.getFileExt(url, "");
		return getRootPath() + File.separator + "cache" + File.separator + Encrypter.encryptByMD5(url)
				+ (ext.length() > 0 && ext.length() <= 5 ? "." + ext : "");
	}
}
