package com.garbenor.waiqing;

/**
 * An item that has a place: its coordinates and its address.
 */
public interface LocationInterface {
	public double getLat();
	
	public double getLng();
	
	public String getLocation();
}
