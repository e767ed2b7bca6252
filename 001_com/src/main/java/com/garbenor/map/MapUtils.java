/*
 * Converts coordinates between GPS, GCJ-02 and BD-09, measures great-circle distance and helps
 * with markers. GPS to GCJ-02 adds an offset built from two polynomial-and-sine series, turned
 * into degrees by the ellipsoid's radii of curvature at the latitude. Outside a fixed latitude and
 * longitude box the offset is zero. BD-09 is reached from GCJ-02 by a small polar nudge plus fixed
 * shifts.
 */
package com.garbenor.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Coordinate conversions between WGS-84 (GPS), GCJ-02 (the map) and BD-09, distances and marker
 * helpers.
 */
public class MapUtils {

	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	/** semi-major axis of the Krasovsky 1940 ellipsoid that GCJ-02 is defined on */
	private static final double A = 6378245.0;
	/**
	 * Used as the squared eccentricity in the radius-of-curvature formulas of delta.
	 */
	private static final double EE = 0.00669342162296594323;
	/**
	 * Sphere radius for the distance, a different value from A.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	public static XLatLng toLatLng(XLocation location) {
		return location == null ? null : new XLatLng(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static float calculateLocationDistance(XLatLng from, XLatLng to) {
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to.longitude - from.longitude);
		// Haversine term. Two points one degree of latitude apart on one meridian give h ≈
		// 7.615e-5, a root of ≈ 0.0087266 rad, and so about 111,319 m.
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// min(1, …) keeps asin defined when rounding pushes the root just above 1 for nearly
		// opposite points.
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	/**
	 * Applies the position, icon, anchor and the set values of the options to a marker already on
	 * the map.
	 */
	public static void setMarkerOptions(XMarker marker, XMarkerOptions options) {
		// Null options leave the marker as it is; the anchor is set only when both coordinates are
		// given.
		if (options.getPos() != null) {
			marker.setPosition(options.getPos());
		}
		if (options.getIcon() != null) {
			marker.setIcon(options.getIcon());
		}
		if (options.getAnchorX() != null && options.getAnchorY() != null) {
			marker.setAnchor(options.getAnchorX(), options.getAnchorY());
		}
		if (options.getTitle() != null) {
			marker.setTitle(options.getTitle());
		}
		if (options.getSnippet() != null) {
			marker.setSnippet(options.getSnippet());
		}
		if (options.getDraggable() != null) {
			marker.setDraggable(options.getDraggable());
		}
		if (options.getVisible() != null) {
			marker.setVisible(options.getVisible());
		}
		if (options.getPerspective() != null) {
			marker.setPerspective(options.getPerspective());
		}
		if (options.getFlat() != null) {
			marker.setFlat(options.getFlat());
		}
		if (options.getRotateAngle() != null) {
			marker.setRotateAngle(options.getRotateAngle());
		}
	}

	/**
	 * Measures and lays out a view that is not on screen and draws it into a bitmap.
	 */
	public static Bitmap getViewBitmapForMap(View view) {
		// UNSPECIFIED lets the view take the size it wants, since no parent limits it.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		// At least 1 pixel each way, because createBitmap throws for a zero width or height.
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		// Layout before draw gives the children their positions.
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static boolean outOfChina(double lat, double lng) {
		// For example lat 48.85, lng 2.35 has lng below 72.004, so the point is out and its offset
		// is zero.
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Offset in degrees that GCJ-02 adds to a WGS-84 point; none outside China.
	 */
	private static double[] delta(double lat, double lng) {
		if (outOfChina(lat, lng)) {
			return new double[] { 0, 0 };
		}
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The series values are in metres. Dividing by the meridian radius a(1−e²)/W³, or by the
		// parallel radius a/W·cos φ, each times π/180, turns them into degrees, where W² = 1 − e²
		// sin² φ.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { dLat, dLng };
	}

	public static XLatLng GPS84_To_Gcj02(double lat, double lng) {
		double[] d = delta(lat, lng);
		return new XLatLng(lat + d[0], lng + d[1]);
	}

	/**
	 * Inverse of GPS84_To_Gcj02 to within a few decimetres.
	 */
	public static XLatLng gcj02_To_GPS84(double lat, double lng) {
		// The offset is taken at the GCJ-02 point itself rather than at the unknown GPS point, and
		// is subtracted once with no iteration.
		double[] d = delta(lat, lng);
		return new XLatLng(lat - d[0], lng - d[1]);
	}

	public static XLatLng gcj02_To_Bd09(double lat, double lng) {
		// Polar form of the point in degree space: a radius z and an angle theta, each nudged by a
		// term that depends on lat or lng.
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new XLatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	public static XLatLng bd09_To_Gcj02(double lat, double lng) {
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		// Removes the fixed shifts first, then the nudges with the opposite sign, evaluated at the
		// shifted point.
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new XLatLng(z * Math.sin(theta), z * Math.cos(theta));
	}

}
