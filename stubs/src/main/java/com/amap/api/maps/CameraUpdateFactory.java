/*
 * Stand-in for the AMap map SDK's CameraUpdateFactory.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map, CameraPosition current) {
				return new CameraPosition(latLng, zoom);
			}
		};
	}

	public static CameraUpdate changeLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map, CameraPosition current) {
				return new CameraPosition(latLng, current.zoom);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map, CameraPosition current) {
				return new CameraPosition(current.target, zoom);
			}
		};
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map, CameraPosition current) {
				return new CameraPosition(current.target, current.zoom + 1);
			}
		};
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map, CameraPosition current) {
				return new CameraPosition(current.target, current.zoom - 1);
			}
		};
	}

	/** Moves the centre by pixels of the screen. */
	public static CameraUpdate scrollBy(final float x, final float y) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map, CameraPosition current) {
				Point center = new Point(Math.round(map.getWidth() / 2f + x), Math.round(map.getHeight() / 2f + y));
				return new CameraPosition(map.getProjection().fromScreenLocation(center), current.zoom);
			}
		};
	}

	/** Centres the bounds at the largest zoom that shows them inside padding pixels. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(AMap map, CameraPosition current) {
				double x1 = Projection.worldX(bounds.southwest.longitude, 0);
				double x2 = Projection.worldX(bounds.northeast.longitude, 0);
				double y1 = Projection.worldY(bounds.northeast.latitude, 0);
				double y2 = Projection.worldY(bounds.southwest.latitude, 0);
				double w = Math.max(1, map.getWidth() - 2 * padding);
				double h = Math.max(1, map.getHeight() - 2 * padding);
				double zx = x2 > x1 ? Math.log(w / (x2 - x1)) / Math.log(2) : AMap.MAX_ZOOM;
				double zy = y2 > y1 ? Math.log(h / (y2 - y1)) / Math.log(2) : AMap.MAX_ZOOM;
				LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2, 0), Projection.longitude((x1 + x2) / 2, 0));
				return new CameraPosition(center, (float) Math.min(zx, zy));
			}
		};
	}
}
