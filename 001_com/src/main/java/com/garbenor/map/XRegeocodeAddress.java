/*
 * Result of reverse geocoding, exposing a formatted address and the city.
 */
package com.garbenor.map;

public interface XRegeocodeAddress {
	
	public String getFormatAddress();
	
	public String getCity();

}
