package com.garbenor.map;

/**
 * Bounds of one map implementation, wrapped by XLatLngBounds.
 */
public interface XLatLngBoundsInterface {

	public boolean contains(XLatLng point);

	public XLatLng getNortheast();

	public XLatLng getSouthwest();

	public XLatLngBounds including(XLatLng point);

	public boolean intersects(XLatLngBounds bounds);

}
