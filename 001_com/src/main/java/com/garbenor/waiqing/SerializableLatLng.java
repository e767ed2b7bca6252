package com.garbenor.waiqing;

import java.io.Serializable;

/**
 * Coordinates (and optionally the address) that travel in an intent or a DataContext.
 */
public class SerializableLatLng implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public double lat;
	public double lng;
	public String location;
	
	public SerializableLatLng(double lat,double lng){
		this.lat = lat;
		this.lng = lng;
	}
	
	public SerializableLatLng(double lat,double lng,String location){
		this(lat, lng);
		this.location = location;
	}
}
