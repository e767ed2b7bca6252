package com.garbenor.waiqing.ui.a.fieldsitem.photo;

/**
 * Gives the place written into a photo's watermark, or null while it is unknown.
 */
public interface WaterMarkLocationProvider{
	public String getLocation();
}
