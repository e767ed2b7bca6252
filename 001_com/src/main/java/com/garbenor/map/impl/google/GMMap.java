/*
 * Adapts a Google Maps GoogleMap to the library's MapInterface. Each add method copies only the
 * options the caller has set onto a Google options builder, adds the shape to the map and returns
 * a GM wrapper around it. While the GoogleMap is null, each call returns early: void calls do
 * nothing, getters return null, getUiSettings returns a GMUISettings built without Google
 * settings, and getScalePerPixel returns 0 either way. Markers from addMarker are registered so
 * that click callbacks can return the same wrapper. Markers drawn along textured polylines are
 * kept in a list, and their visibility is thinned by zoom whenever such a line is added or the map
 * is dragged.
 */
package com.garbenor.map.impl.google;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garbenor.map.CancelableCallback;
import com.garbenor.map.MapInterface;
import com.garbenor.map.OnCameraChangeListener;
import com.garbenor.map.OnMapClickListener;
import com.garbenor.map.OnMapLoadedListener;
import com.garbenor.map.OnMarkerClickListener;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XGroundOverlay;
import com.garbenor.map.XGroundOverlayOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XPolygon;
import com.garbenor.map.XPolygonOptions;
import com.garbenor.map.XPolyline;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.map.XProjection;
import com.garbenor.map.XUISettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GMMap implements MapInterface{
	
	/**
	 * Null only through the no-argument constructor or a null passed in, so every public method
	 * except getScalePerPixel checks it through isMapReady first.
	 */
	private GoogleMap mMap;
	
	/**
	 * Source of raw touch events; only setOnCameraChangeListener uses it, so it must be non-null
	 * whenever a ready map gets a camera listener.
	 */
	private GMTouchableWrapper mTouchableWrapper;
	/**
	 * Keyed by the Google Marker so that onMarkerClick can find the wrapper addMarker returned;
	 * markers not added through addMarker, such as texture markers, have no entry.
	 */
	private Map<Marker, GMMarker> mMarkers = new HashMap<Marker, GMMarker>();
	/**
	 * 用于存放自定义路径的标注
	 */
	private List<Marker> gos = new ArrayList<Marker>();
	/**
	 * Leaves the map null, so this instance never becomes ready.
	 */
	public GMMap() {
		mMap = null;
	}
	
	public GMMap(GoogleMap map,GMTouchableWrapper tw) {
		this.mMap = map;
		mTouchableWrapper = tw;
	}
	
	private boolean isMapReady(){
		return mMap != null;
	}

	@Override
	public XCircle addCircle(XCircleOptions option) {
		if(!isMapReady()){
			return null;
		}
		
		CircleOptions co = new CircleOptions()
									.center(toLatLng(option.getCenter()))
									.radius(option.getRadius());
		if(option.isSetFillColor()){
			co.fillColor(option.getFillColor());
		}
		if(option.isSetStrokeColor()){
			co.strokeColor(option.getStrokeColor());
		}
		if(option.isSetStrokeWidth()){
			co.strokeWidth(option.getStrokeWidth());
		}
		
		GMCircle c = new GMCircle(mMap.addCircle(co));
		
		return c;
	}

	@Override
	public XMarker addMarker(XMarkerOptions option) {
		if(!isMapReady()){
			return null;
		}
		
		// Icon and position are always set, so the icon must be a GMBitmapDescriptor or the cast
		// in getBitmapDescriptor throws.
		MarkerOptions mo = new MarkerOptions()
							.icon(getBitmapDescriptor(option.getIcon()))
							.position(toLatLng(option.getPos()));
		// The anchor is applied only when both coordinates are given; a lone X or Y is ignored and
		// the Google default anchor stays.
		Float anchorX = option.getAnchorX(),anchorY = option.getAnchorY();
		if(anchorX != null && anchorY != null){
			mo.anchor(anchorX, anchorY);
		}
		Boolean b;
		if((b = option.getDraggable()) != null){
			mo.draggable(b);
		}
		if((b = option.getFlat()) != null){
			mo.flat(b);
		}
		if((b = option.getVisible()) != null){
			mo.visible(b);
		}
		Integer ra;
		// The integer angle widens to the float rotation that the Google API takes.
		if((ra = option.getRotateAngle()) != null){
			mo.rotation(ra);
		}
		String snippet;
		if((snippet = option.getSnippet()) != null){
			mo.snippet(snippet);
		}
		String title;
		if((title = option.getTitle()) != null){
			mo.title(title);
		}
		Marker m = mMap.addMarker(mo);
		GMMarker xm = new GMMarker(m);
		// Registering the marker here is what lets setOnMarkerClickListener hand xm back to the
		// caller on a click.
		if(!mMarkers.containsKey(m)){
			mMarkers.put(m, xm);
		}
		return xm;
	}

	@Override
	public XPolyline addPolyLine(XPolylineOptions option) {
		if(!isMapReady()){
			return null;
		}
		PolylineOptions po = new PolylineOptions().addAll(toLatLngs(option.getPoints()));
		// Dotted lines bypass po: GMUtils draws them as several Polylines, and the returned
		// wrapper acts on all of them only through remove, isVisible and getPoints.
		if (option.isDottedLine()) {
			final List<Polyline> pls =GMUtils.setDottedLine(mMap, option);
			XPolyline mPolyline = new XPolyline(){

				@Override
				public void setZIndex(float zIndex) {
				}

				@Override
				public void setWidth(float width) {
				}

				@Override
				public void setVisible(boolean visible) {
				}

				@Override
				public void setColor(int color) {
				}

				@Override
				public void remove() {
					for(Polyline pl : pls){
						pl.remove();
					}
				}

				@Override
				public boolean isVisible() {
					// Returns inside the first iteration, so only the first segment's visibility
					// counts; with no segments the result is false.
					for(Polyline pl : pls){
						return pl.isVisible();
					}
					return false;
				}

				@Override
				public boolean isDottedLine() {
					return true;
				}

				@Override
				public float getZIndex() {
					return 0;
				}

				@Override
				public float getWidth() {
					return 0;
				}

				@Override
				public int getColor() {
					return 0;
				}

				@Override
				public List<XLatLng> getPoints() {
					List<XLatLng> lls=new ArrayList<XLatLng>();
					// Points come back segment after segment, in list order, as one flat list.
					for(Polyline p : pls){
						lls.addAll(GMMap.toXLatLngs(p.getPoints()));
					}
					return lls;
				}
				
			};
			return mPolyline;
		}else{
			// Each style attribute is copied only when flagged as set; otherwise the Google
			// default stays.
			if(option.isSetColor()){
				po.color(option.getColor());
			}
			if(option.isSetGeodesic()){
				po.geodesic(option.isGeodesic());
			}
			if(option.isSetVisible()){
				po.visible(option.isVisible());
			}
			if(option.isSetWidth()){
				po.width(option.getWidth());
			}
			if(option.isSetZIndex()){
				po.zIndex(option.getzIndex());
			}
			// 设置自绘虚线
			if (option.getCustomTexture() != null) {
				// The texture must be a GMBitmapDescriptor, and the line is colored with the pixel
				// at (8, 5) of its bitmap, so the bitmap must be at least 9 by 6 pixels or
				// getPixel throws.
				GMBitmapDescriptor mDescriptor = (GMBitmapDescriptor) option.getCustomTexture();
				int color = mDescriptor.getBitmap().getPixel(8, 5);
				po.color(color);
				Map<LatLng, MarkerOptions> goos = new HashMap<LatLng, MarkerOptions>();
				// GMUtils places the texture markers. They join the shared gos list and are
				// thinned at once for the current zoom, so they already match what a later drag
				// would show.
				final List<Marker> markers = GMUtils.setCustomTexture(mMap, option, goos);
				Polyline polyline = mMap.addPolyline(po);
				gos.addAll(markers);
				checkMarkerCounts(mMap.getCameraPosition().zoom);
				// Ties the texture markers to the line: hiding or removing the line does the same
				// to each of its markers, and removal also drops them from gos so that later
				// thinning skips them.
				GMPolyline mPolyline = new GMPolyline(polyline){

					@Override
					public void setVisible(boolean visible) {
						super.setVisible(visible);
						for(Marker go : markers){
							go.setVisible(visible);
						}
					}

					@Override
					public void remove() {
						super.remove();
						for(Marker go : markers){
							go.remove();
							gos.remove(go);
						}
					}
					
				};
				return mPolyline;
			}
			return new GMPolyline(mMap.addPolyline(po));
		}
	}

	@Override
	public XPolygon addPolygon(XPolygonOptions option) {
		if(!isMapReady()){
			return null;
		}
		
		// Only the attributes flagged as set are copied, as for polylines.
		PolygonOptions po = new PolygonOptions().addAll(toLatLngs(option.getPoints()));
		if(option.isSetFillColor()){
			po.fillColor(option.getFillColor());
		}
		if(option.isSetStrokeColor()){
			po.strokeColor(option.getStrokeColor());
		}
		if(option.isSetStrokeWidth()){
			po.strokeWidth(option.getStrokeWidth());
		}
		if(option.isSetVisible()){
			po.visible(option.isVisible());
		}
		if(option.isSetZIndex()){
			po.zIndex(option.getzIndex());
		}
		XPolygon mPolygon = new GMPolygon(mMap.addPolygon(po));
		return mPolygon;
	}

	@Override
	public XGroundOverlay addGroundOverlay(XGroundOverlayOptions option) {
		if(!isMapReady()){
			return null;
		}
		GroundOverlayOptions go = new GroundOverlayOptions();
		
		Float f;
		// A set anchor X brings the anchor Y along with it.
		if((f = option.getAnchorX()) != null){
			go.anchor(f, option.getAnchorY());
		}
		if((f = option.getBearing()) != null){
			go.bearing(f);
		}
		if((f = option.getTransparency()) != null){
			go.transparency(f);
		}
		go.image(getBitmapDescriptor(option.getImage()));
		XLatLng position ;
		// A position takes precedence and the bounds are used only when no position is given.
		// Height is passed only when set; otherwise the Google API derives it from the image's
		// aspect ratio.
		if((position = option.getPosition()) != null){
			Integer width = option.getPositionWidth(),height;
			if((height = option.getPositionHeight()) != null){
				go.position(toLatLng(position), width, height);
			}else{
				go.position(toLatLng(position), width);
			}
		}else{
			go.positionFromBounds(getBounds(option.getPositionBounds()));
		}
		
		return new GMGroundOverlay(mMap.addGroundOverlay(go));
	}

	/**
	 * Unwraps the Google descriptor; any other XBitmapDescriptor implementation throws
	 * ClassCastException.
	 */
	static BitmapDescriptor getBitmapDescriptor(XBitmapDescriptor bd){
		return ((GMBitmapDescriptor)bd).mBd;
	}
	
	/**
	 * Works only when the bounds were built by GMMapCreator, which wraps them in GMLatLngBounds.
	 */
	static LatLngBounds getBounds(XLatLngBounds bounds){
		return ((GMLatLngBounds)bounds.getBoundsInterface()).mBounds;
	}
	
	@Override
	public void setOnMarkerClickListener(final OnMarkerClickListener l) {
		if(!isMapReady()){
			return ;
		}
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// A click on an unregistered marker returns false, which leaves the default Google
				// click behaviour in place.
				GMMarker m = mMarkers.get(arg0);
				if(m != null){
					return l.onMarkerClick(m);
				}
				return false;
			}
		});
	}

	@Override
	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		if(!isMapReady()){
			return ;
		}
		final OnCameraChangeListener l1 = l;
		// Google's camera-change event is reported as a finished change, while drag moves seen by
		// the touch wrapper are reported as changes in progress.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition arg0) {
				l1.onCameraChangeFinish(new GMCameraPosition(arg0));
			}
		});
		mTouchableWrapper.setNonConsumingTouchListener(new GMTouchableWrapper.NonConsumingTouchListener() {

			@Override
			public boolean onTouch(MotionEvent ev) {
				// Only move events are reported, and each one also re-thins the texture markers
				// for the current zoom.
				if(ev.getAction() == MotionEvent.ACTION_MOVE){
					l1.onCameraChange(new GMCameraPosition(mMap.getCameraPosition()));
					checkMarkerCounts(mMap.getCameraPosition().zoom);
				}
				return true;
			}
		});
	}
	
	/**
	 * Picks a stride from the zoom. Above 14.5 every texture marker shows; lower bands use strides
	 * 2, 3, 4, 5, 6 and 8, capped at the list size; at 9 or below the stride equals the size, so
	 * only the first marker shows. Example: zoom 12.3 with 10 markers falls in the (12, 13] band,
	 * so the stride is 3 and indexes 0, 3, 6 and 9 show. The size check keeps the stride at 1 or
	 * more.
	 */
	private void checkMarkerCounts(float zoom) {
		if (gos.size() > 0) {
			if (zoom > 14.5) {
				showMarkerCount(1);
			} else if (zoom > 13) {
				if (gos.size() > 2) {
					showMarkerCount(2);
				} else {
					showMarkerCount(gos.size());
				}
			} else if (zoom > 12) {
				if (gos.size() > 3) {
					showMarkerCount(3);
				} else {
					showMarkerCount(gos.size());
				}
			} else if (zoom > 11.5) {
				if (gos.size() > 4) {
					showMarkerCount(4);
				} else {
					showMarkerCount(gos.size());
				}
			} else if (zoom > 11) {
				if (gos.size() > 5) {
					showMarkerCount(5);
				} else {
					showMarkerCount(gos.size());
				}
			} else if (zoom > 10.5) {
				if (gos.size() > 6) {
					showMarkerCount(6);
				} else {
					showMarkerCount(gos.size());
				}
			} else if (zoom > 9) {
				if (gos.size() > 8) {
					showMarkerCount(8);
				} else {
					showMarkerCount(gos.size());
				}
			} else {
				showMarkerCount(gos.size());
			}
		}
	}

	/**
	 * Shows index i only when i is a multiple of count; a count of 0 would make the modulo throw
	 * ArithmeticException.
	 */
	private void showMarkerCount(int count) {
		for (int i = 0; i < gos.size(); i ++) {
			if (i % count == 0) {
				gos.get(i).setVisible(true);
			} else {
				gos.get(i).setVisible(false);
			}
		}
	}

	@Override
	public void setOnMapLoadedListener(final OnMapLoadedListener l) {
		if(!isMapReady()){
			return ;
		}
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				l.onMapLoaded();
			}
		});
	}

	@Override
	public void setOnMapClickListener(final OnMapClickListener l) {
		if(!isMapReady()){
			return ;
		}
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng ll) {
				l.onMapClick(toXLatLng(ll));
			}
		});
	}

	@Override
	public XUISettings getUiSettings() {
		if(!isMapReady()){
			return new GMUISettings();
		}
		return new GMUISettings(mMap.getUiSettings());
	}

	@Override
	public XCameraPosition getCameraPosition() {
		if(!isMapReady()){
			return null;
		}
		return new GMCameraPosition(mMap.getCameraPosition());
	}

	@Override
	public XProjection getProjection() {
		if(!isMapReady()){
			return null;
		}
		return new GMProjection(mMap.getProjection());
	}

	@Override
	public float getScalePerPixel() {
		return 0;
	}

	@Override
	public void animateCamera(XCameraUpdate update) {
		if(!isMapReady()){
			return ;
		}
		mMap.animateCamera(((GMCameraUpdate)update).mUpdate);
	}

	@Override
	public void animateCamera(XCameraUpdate update, long millis,
			final CancelableCallback cb) {
		if(!isMapReady()){
			return ;
		}
		// The duration is narrowed to int for the Google API, and both outcomes are forwarded to
		// cb, which must be non-null.
		mMap.animateCamera(((GMCameraUpdate)update).mUpdate, (int) millis, new GoogleMap.CancelableCallback() {
			
			@Override
			public void onFinish() {
				cb.onFinish();
			}
			
			@Override
			public void onCancel() {
				cb.onCancel();
			}
		});
	}
	

	@Override
	public void moveCamera(XCameraUpdate update) {
		if (isMapReady()) {
			mMap.moveCamera(((GMCameraUpdate)update).mUpdate);
		}
	}

	@Override
	public void clear() {
		if(!isMapReady()){
			return ;
		}
		// Both registries are emptied along with the map, so later click lookups and thinning
		// never reach markers that clear has removed.
		if (mMarkers.size() > 0) {
			mMarkers.clear();
		}
		gos.clear();
		mMap.clear();
	}
	
	/**
	 * Static converters shared by the other GM wrappers; each builds new objects from the
	 * coordinates it is given.
	 */
	static LatLng toLatLng(XLatLng ll){
		return new LatLng(ll.getLat(), ll.getLng());
	}
	
	static XLatLng toXLatLng(LatLng ll){
		return new XLatLng(ll.latitude, ll.longitude);
	}
	
	/**
	 * Keeps the iteration order; empty input gives an empty list.
	 */
	static List<LatLng> toLatLngs(Iterable < XLatLng > it){
		List<LatLng> ll = new ArrayList<LatLng>();
		for (XLatLng xll : it) {
			ll.add(toLatLng(xll));
		}
		return ll;
	}
	
	static List<XLatLng> toXLatLngs(Iterable<LatLng> it ){
		List<XLatLng> xlls = new ArrayList<XLatLng>();
		
		for (LatLng ll : it) {
			xlls.add(new XLatLng(ll.latitude, ll.longitude));
		}
		return xlls;
	}
}
