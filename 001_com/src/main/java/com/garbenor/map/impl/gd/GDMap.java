/*
 * Adapts an AMap map to MapInterface so callers can draw and listen through the library's X*
 * types. Each add method copies the fields of an X*Options object into the matching AMap options
 * builder, adds the shape to the wrapped map and wraps the returned AMap object in a GD wrapper.
 * The static helpers convert between XLatLng and AMap LatLng and unwrap GD-backed descriptors and
 * bounds; GDMarker, GDPolygon, GDPolyline, GDProjection and GDMapCreator call them too. Each
 * listener setter wraps the caller's listener in an AMap listener that converts the callback
 * argument before forwarding it.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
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
import java.util.List;

public class GDMap implements MapInterface{

	/**
	 * The AMap instance that every method delegates to; it is assigned only in the constructor and
	 * never replaced.
	 */
	private AMap mMap;
	
	public GDMap(AMap map){
		mMap = map;
	}
	
	@Override
	public XCircle addCircle(XCircleOptions option) {
		// Center and radius are always applied. Each style is copied only when the option reports
		// it as set, so an unset colour or width keeps the AMap default rather than taking a zero
		// value.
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
		return new GDCircle(mMap.addCircle(co));
	}

	@Override
	public XMarker addMarker(XMarkerOptions option) {
		MarkerOptions mo = new MarkerOptions()
		.icon(getBitmapDescriptor(option.getIcon()))
		.position(toLatLng(option.getPos()));
		
		// The anchor is applied only when both coordinates are non-null; if only one is given, it
		// is ignored and the default anchor stays.
		Float anchorX = option.getAnchorX();
		Float anchorY = option.getAnchorY();
		if(anchorX != null && anchorY != null){
			mo.anchor(anchorX, anchorY);
		}
		
		// A null Boolean means the caller left the flag unset, so the AMap default is kept; one
		// variable is reused for all four flags.
		Boolean b;
		b = option.getDraggable();
		if(b != null)mo.draggable(b);
		b = option.getFlat();
		if(b != null)mo.setFlat(b);
		b = option.getPerspective();
		if(b != null)mo.perspective(b);
		b = option.getVisible();
		if(b != null)mo.visible(b);
		
		Integer rotateAngle = option.getRotateAngle();
		if(rotateAngle != null)mo.rotateAngle(rotateAngle);
		String snippet = option.getSnippet();
		if(snippet != null)mo.snippet(snippet);
		String title = option.getTitle();
		if(title != null)mo.title(title);
		
		return new GDMarker(mMap.addMarker(mo));
	}

	@Override
	public XPolyline addPolyLine(XPolylineOptions option) {
		// The dotted-line flag is always applied, while the styles below are guarded by their
		// isSet checks.
		PolylineOptions po = new PolylineOptions()
				.addAll(toLatLngs(option.getPoints()))
				.setDottedLine(option.isDottedLine());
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
		Boolean b = option.getUseTexture();
		if(b != null)po.setUseTexture(b);
		// The custom texture is unwrapped only when present, because getBitmapDescriptor casts and
		// dereferences its argument.
		if(option.getCustomTexture() != null)po.setCustomTexture(getBitmapDescriptor(option.getCustomTexture()));
		return new GDPolyline(mMap.addPolyline(po));
	}

	@Override
	public XPolygon addPolygon(XPolygonOptions option) {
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
		return new GDPolygon(mMap.addPolygon(po));
	}

	@Override
	public XGroundOverlay addGroundOverlay(XGroundOverlayOptions option) {
		GroundOverlayOptions go = new GroundOverlayOptions();
		Float f = option.getAnchorX();
		// The anchor is set whenever anchorX is non-null, and anchorY is passed along as given.
		if(f != null){
			go.anchor(f, option.getAnchorY());
		}
		f = option.getBearing();
		if(f != null){
			go.bearing(f);
		}
		f = option.getTransparency();
		if(f != null){
			go.transparency(f);
		}
		go.image(getBitmapDescriptor(option.getImage()));
		// With a position, the image is placed by width and, when a height is given, by height as
		// well; without a position, it is fitted to getPositionBounds instead.
		XLatLng position = option.getPosition();
		if(position != null){
			Integer width = option.getPositionWidth();
			Integer height = option.getPositionHeight();
			if(height != null){
				go.position(toLatLng(position), width, height);
			}else{
				go.position(toLatLng(position), width);
			}
		}else{
			go.positionFromBounds(getBounds(option.getPositionBounds()));
		}
		return new GDGroundOverlay(mMap.addGroundOverlay(go));
	}
	
	/**
	 * Works only for descriptors made by the GD implementation; any other XBitmapDescriptor makes
	 * the cast throw ClassCastException.
	 */
	static BitmapDescriptor getBitmapDescriptor(XBitmapDescriptor bd){
		return ((GDBitmapDescriptor)bd).mBd;
	}
	
	/**
	 * Bounds must wrap a GDLatLngBounds; the cast fails for any other bounds implementation.
	 */
	static LatLngBounds getBounds(XLatLngBounds bounds){
		return ((GDLatLngBounds)bounds.getBoundsInterface()).mBounds;
	}
	
	static LatLng toLatLng(XLatLng ll){
		return new LatLng(ll.getLat(), ll.getLng());
	}
	
	/**
	 * Builds a new list with one LatLng per point in iteration order; an empty iterable yields an
	 * empty list.
	 */
	static List<LatLng> toLatLngs(Iterable<XLatLng> it){
		List<LatLng> ll = new ArrayList<LatLng>();
    	for(XLatLng xll:it){
    		ll.add(toLatLng(xll));
    	}
    	return ll;
	}
	
	static XLatLng toXLatLng(LatLng ll){
		return new XLatLng(ll.latitude, ll.longitude);
	}
	
	static List<XLatLng> toXLatLngs(Iterable<LatLng> it){
		List<XLatLng> xlls = new ArrayList<XLatLng>();
    	for(LatLng ll:it){
    		xlls.add(new XLatLng(ll.latitude, ll.longitude));
    	}
    	return xlls;
	}
	
	@Override
	public void setOnMarkerClickListener(final OnMarkerClickListener l) {
		mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A new GDMarker is built for every click, so it is a different object from the
				// wrapper addMarker returned; the boolean result is handed back to AMap unchanged.
				return l.onMarkerClick(new GDMarker(marker));
			}
		});
	}

	@Override
	public void setOnCameraChangeListener(final OnCameraChangeListener l) {
		mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// Both camera callbacks wrap the AMap position in a new GDCameraPosition before
				// forwarding.
				l.onCameraChangeFinish(new GDCameraPosition(cameraPosition));
			}
			
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				l.onCameraChange(new GDCameraPosition(cameraPosition));
			}
		});
	}

	@Override
	public void setOnMapLoadedListener(final OnMapLoadedListener l) {
		mMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {
				l.onMapLoaded();
			}
		});
	}

	@Override
	public void setOnMapClickListener(final OnMapClickListener l) {
		mMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				l.onMapClick(new XLatLng(latLng.latitude, latLng.longitude));
			}
		});
	}

	@Override
	public void clear() {
		mMap.clear();
	}

	@Override
	public XUISettings getUiSettings() {
		return new GDUISettings(mMap.getUiSettings());
	}

	@Override
	public XCameraPosition getCameraPosition() {
		return new GDCameraPosition(mMap.getCameraPosition());
	}

	@Override
	public XProjection getProjection() {
		return new GDProjection(mMap.getProjection());
	}

	@Override
	public void moveCamera(XCameraUpdate update) {
		// The update must come from the GD camera-update creator, since only GDCameraUpdate
		// carries the native update.
		mMap.moveCamera(((GDCameraUpdate)update).mUpdate);
	}

	@Override
	public void animateCamera(XCameraUpdate update) {
		mMap.animateCamera(((GDCameraUpdate)update).mUpdate);
	}

	@Override
	public void animateCamera(XCameraUpdate update, long millis,
			final CancelableCallback cb) {
		// Adapts the caller's callback so that AMap's finish and cancel events reach it unchanged.
		mMap.animateCamera(((GDCameraUpdate)update).mUpdate, millis, new AMap.CancelableCallback() {
			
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
	public float getScalePerPixel() {
		return mMap.getScalePerPixel();
	}
}
