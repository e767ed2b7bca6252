/*
 * Stand-in for the AMap map SDK's AMap: no tiles; it keeps its markers and overlays in memory,
 * moves its camera by plain Web Mercator math and tells its listeners on the caller's thread.
 * A tap on its MapView hits the top marker within 20 dp of the tap, else clicks the map.
 */
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Overlay;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 20;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(39.9055, 116.3976), 10);
	private UiSettings mUiSettings = new UiSettings();
	private int mWidth = 480;
	private int mHeight = 800;
	private float mDensity = 1;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMapClickListener mOnMapClickListener;

	/** Size and density of the map view, set by MapView. */
	void setViewSize(int width, int height, float density) {
		if (width > 0 && height > 0) {
			mWidth = width;
			mHeight = height;
		}
		mDensity = density;
	}

	int getWidth() {
		return mWidth;
	}

	int getHeight() {
		return mHeight;
	}

	/** Markers and overlays now on the map, in drawing order. */

	/** The markers now on the map, in drawing order. */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : mOverlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		m.attach(mOverlays);
		return m;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(options);
		c.attach(mOverlays);
		return c;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		p.attach(mOverlays);
		return p;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon p = new Polygon(options);
		p.attach(mOverlays);
		return p;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay g = new GroundOverlay(options);
		g.attach(mOverlays);
		return g;
	}

	public void clear() {
		for (Overlay o : new ArrayList<Overlay>(mOverlays)) {
			o.remove();
		}
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mWidth, mHeight);
	}

	/** Metres that one pixel covers at the centre of the map. */
	public float getScalePerPixel() {
		return (float) (Math.cos(Math.toRadians(mCamera.target.latitude)) * 2 * Math.PI * 6378137
				/ Projection.worldSize(mCamera.zoom));
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition p = update.apply(this, mCamera);
		mCamera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)));
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
			mOnCameraChangeListener.onCameraChangeFinish(mCamera);
		}
	}

	/** The stand-in does not animate: the camera is at its end when this returns. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		mOnMarkerClickListener = l;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		mOnCameraChangeListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mOnMapClickListener = l;
	}

	/** The map has nothing to load: the listener is told on the next turn of the main thread. */
	public void setOnMapLoadedListener(final OnMapLoadedListener l) {
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onMapLoaded();
				}
			});
		}
	}

	/** A tap at a pixel of the map view. */
	void onTap(int x, int y) {
		Projection projection = getProjection();
		float slop = 20 * mDensity;
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			Overlay o = mOverlays.get(i);
			if (o instanceof Marker && o.isVisible()) {
				Marker m = (Marker) o;
				Point p = projection.toScreenLocation(m.getPosition());
				BitmapDescriptor icon = m.getIcons().isEmpty() ? null : m.getIcons().get(0);
				float cy = icon == null ? 0 : (0.5f - m.getAnchorY()) * icon.getHeight();
				if (Math.abs(p.x - x) <= slop && Math.abs(p.y + cy - y) <= slop) {
					if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(m)) {
						return;
					}
					break;
				}
			}
		}
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}
}
