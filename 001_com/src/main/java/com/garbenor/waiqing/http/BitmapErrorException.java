package com.garbenor.waiqing.http;

/**
 * A picture to upload can't be read as an image (the upload fails with this).
 */
public class BitmapErrorException extends Exception{
	private static final long serialVersionUID = 1L;

	public BitmapErrorException(String path){
		super("bitmap error:" + path);
	}
}
