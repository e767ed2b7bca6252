package com.garbenor.map;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A map shown in a container view of an activity, made by the map creator that is registered
 * with setMapCreator. GDMapCreator registers itself when its class is loaded; it is loaded here
 * when nothing has registered a creator yet.
 */
public class XMap {

	/**
	 * Coordinate system of the locations handed out: GCJ02 as the map uses, or BD09.
	 */
	public static enum CoorType {
		GCJ02, BD
	}

	public static CoorType locationCoorType = CoorType.GCJ02;

	static final String DEFAULT_CREATOR = "com.garbenor.map.impl.gd.GDMapCreator";

	private static MapCreator sMapCreator;

	private static LocateCreator sLocateCreator;

	private MapInterface mMap;

	private View mView;

	/**
	 * Puts the creator's fragment layout into the container view containerId and the map fragment
	 * into that layout (its view alone when the activity has no fragment manager).
	 */
	public XMap(Activity activity, int containerId) {
		MapCreator creator = getMapCreator();
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		mView = LayoutInflater.from(activity).inflate(creator.getFragmentLayoutId(), container, false);
		container.addView(mView);
		Fragment fragment = Fragment.instantiate(activity, creator.getFragmentClass());
		if (activity instanceof FragmentActivity) {
			FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
			fm.beginTransaction().add(creator.getFragmentLayoutMapId(), fragment).commit();
			fm.executePendingTransactions();
		} else {
			// no fragment manager: the map fragment's view is put in place directly
			ViewGroup mapLayout = (ViewGroup) mView.findViewById(creator.getFragmentLayoutMapId());
			mapLayout.addView(fragment.onCreateView(LayoutInflater.from(activity), mapLayout, null));
		}
		mMap = creator.createMap(fragment);
	}

	private static void loadDefaultCreator() {
		try {
			Class.forName(DEFAULT_CREATOR);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setMapCreator(MapCreator creator) {
		sMapCreator = creator;
	}

	public static MapCreator getMapCreator() {
		if (sMapCreator == null) {
			loadDefaultCreator();
		}
		return sMapCreator;
	}

	public static void setLocateCreator(LocateCreator creator) {
		sLocateCreator = creator;
	}

	public static LocateCreator getLocateCreator() {
		if (sLocateCreator == null) {
			loadDefaultCreator();
		}
		return sLocateCreator;
	}

	public View getView() {
		return mView;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		mMap.setOnMarkerClickListener(l);
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		mMap.setOnMapLoadedListener(l);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		mMap.setOnCameraChangeListener(l);
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mMap.setOnMapClickListener(l);
	}

	public void animateCamera(XCameraUpdate update, long duration, CancelableCallback callback) {
		mMap.animateCamera(update, duration, callback);
	}

	public void animateCamera(XCameraUpdate update) {
		mMap.animateCamera(update);
	}

	public void moveCamera(XCameraUpdate update) {
		mMap.moveCamera(update);
	}

	public void clear() {
		mMap.clear();
	}

	public XMarker addMarker(XMarkerOptions options) {
		return mMap.addMarker(options);
	}

	public XPolyline addPolyline(XPolylineOptions options) {
		return mMap.addPolyLine(options);
	}

	public XPolygon addPolygon(XPolygonOptions options) {
		return mMap.addPolygon(options);
	}

	public XCircle addCircle(XCircleOptions options) {
		return mMap.addCircle(options);
	}

	public float getScalePerPixel() {
		return mMap.getScalePerPixel();
	}

	public XProjection getProjection() {
		return mMap.getProjection();
	}

	public XUISettings getUiSettings() {
		return mMap.getUiSettings();
	}

	public XCameraPosition getCameraPosition() {
		return mMap.getCameraPosition();
	}

}
