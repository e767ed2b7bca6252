/*
 * Geometry and drawing helpers for the Google Maps implementation. getBearing and getDistance work
 * on a sphere from latitudes and longitudes; setDottedLine and setCustomTexture cut a polyline's
 * points into fixed-length pieces measured with getDistance, then draw them as short polylines or
 * as arrow markers through addMarkerToMap, returning what they added. The provider checks query
 * the system LocationManager through the application context.
 */
package com.garbenor.map.impl.google;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garbenor.core.XApplication;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.waiqing.map.impl.google.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GMUtils {

	/**
	 * Equals 180/π, used to turn radians into degrees.
	 */
	public static final double degreesPerRadian = 57.29577951308232;

	/**
	 * Initial great-circle bearing from from to to, in degrees clockwise from north. The sine term
	 * uses lng1-lng2, and the minus before atan2 restores the sign. Example: (0,0) to (0,1) gives
	 * y≈-0.0175, x=0, atan2=-π/2, negated to π/2, so 90 (east).
	 */
	public static double getBearing(LatLng from,LatLng to){
	    double lat1 = from.latitude * Math.PI / 180;
	    double lng1 = from.longitude * Math.PI / 180;
	    double lat2 = to.latitude * Math.PI / 180;
	    double lng2 = to.longitude * Math.PI / 180;

	    double y = Math.sin(lng1-lng2) * Math.cos(lat2);
	    double x = Math.cos(lat1)*Math.sin(lat2) -
	            Math.sin(lat1)*Math.cos(lat2)*Math.cos(lng1 - lng2);
	    double bearing = - Math.atan2(y, x);

	    // atan2 yields -π..π; adding 2π moves westerly results up so the degrees are never
	    // negative.
	    if(bearing < 0.0){
	        bearing += Math.PI*2;
	    }

	    return bearing * degreesPerRadian;
	}
	/**
	 * Spherical law of cosines with r as the Earth radius in kilometres; the final multiply
	 * returns metres.
	 */
	public static double getDistance(LatLng pos1, LatLng pos2) {
		
	    double lat1 = (Math.PI / 180) * pos1.latitude;
	    double lat2 = (Math.PI / 180) * pos2.latitude;

	    double lon1 = (Math.PI / 180) * pos1.longitude;
	    double lon2 = (Math.PI / 180) * pos2.longitude;

	    double r = 6371.0;

	    // pos1 pos2 坐标点距离公式
	    double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
	            * Math.cos(lat2) * Math.cos(lon2 - lon1))
	            * r;

	    return d * 1000.0;
	}
	
	/**
	 * 设置虚线轨迹线
	 * 
	 * @param option
	 * @return 添加到地图上的线段
	 */
	public static List<Polyline> setDottedLine(GoogleMap map,XPolylineOptions option) {

		// 限制的最小距离
		double limit_distance;

		// Needs at least one point: both branches start by reading the first and last elements, so
		// an empty list throws IndexOutOfBoundsException.
		List<LatLng> ll = GMMap.toLatLngs(option.getPoints());

		int ptnumber = ll.size();
		LatLng ptfrom;
		LatLng ptto;

		List<Polyline> pls = new ArrayList<Polyline>();
		// 首尾重合
		if (GMUtils.getDistance(ll.get(0), ll.get(ll.size() - 1)) == 0) {
			// Taken only when first and last points are at distance exactly 0. The stride grows by
			// one each time the count is halved until it is at most 100; e.g. 350 → 175 → 87 gives
			// mFlag 3, so every third point is used.
			int mFlag = 1;// 增量
			final int Max_ptnumber = 100;

			while (ptnumber > Max_ptnumber) {
				mFlag++;
				ptnumber = ptnumber / 2;

			}

			limit_distance = 200;
			// The bound keeps i+mFlag a valid index; pieces here are at most 200 m.
			for (int i = 0; i < ll.size() - mFlag; i += mFlag) {
				ptfrom = ll.get(i);
				ptto = ll.get(i + mFlag);

				double dis = getDistance(ptfrom, ptto);
				// A pair closer than the limit becomes one dash from ptfrom to its midpoint, so
				// only its first half shows.
				if (dis < limit_distance) {

					LatLng pto = new LatLng((ptfrom.latitude + ptto.latitude)
							/ 2.0, (ptfrom.longitude + ptto.longitude) / 2.0);
					
					// 添加操作 开始
					pls.add(map.addPolyline(new PolylineOptions().add(ptfrom)
							.add(pto).color(option.getColor())
							.width(option.getWidth())));

				} else {
					// 两点间线段的个数
					int s = (int) (dis / limit_distance + 1);
					// Cuts the pair into s equal pieces, from ptfrom (k=s, fraction 0) toward
					// ptto, drawing each piece's first half from pfrom to pmid. Example: 450 m
					// with limit 200 gives s=(int)3.25=3, three 150 m pieces shown as 75 m dashes.
					for (int k = s; k > 0; k--) {
						LatLng pfrom = new LatLng((ptfrom.latitude * k + ptto.latitude
								* (s - k))
								/ s,
								(ptfrom.longitude * k + ptto.longitude * (s - k))
										/ s);

						LatLng pto = new LatLng((ptfrom.latitude * (k - 1) + ptto.latitude
								* (s - k + 1))
								/ s,
								(ptfrom.longitude * (k - 1) + ptto.longitude
										* (s - k + 1))
										/ s);

						// 两点之间的中间点
						LatLng pmid = new LatLng((pfrom.latitude + pto.latitude)
								/ 2.0, (pfrom.longitude + pto.longitude) / 2.0);

						// 添加操作 开始
						pls.add(map.addPolyline(new PolylineOptions().add(pfrom)
								.add(pmid).color(option.getColor())
								.width(option.getWidth())));
						// 添加操作 结束
					}
				}
			}
		} else {
			// Open path: consecutive pairs with stride 1 and 100 m pieces, otherwise drawn as in
			// the closed branch.
			limit_distance = 100;
			for (int i = 0; i < ptnumber - 1; i++) {
				ptfrom = ll.get(i);
				ptto = ll.get(i + 1);
				double dis = getDistance(ptfrom, ptto);
				if (dis < limit_distance) {

					LatLng pto = new LatLng((ptfrom.latitude + ptto.latitude)
							/ 2.0, (ptfrom.longitude + ptto.longitude) / 2.0);
					
					
					// 添加操作 开始
					pls.add(map.addPolyline(new PolylineOptions().add(ptfrom)
							.add(pto).color(option.getColor())
							.width(option.getWidth())));
					// 添加操作 结束

				} else {

					// 两点间线段的个数
					int s = (int) (dis / limit_distance + 1);
					for (int k = s; k > 0; k--) {
						LatLng pfrom = new LatLng((ptfrom.latitude * k + ptto.latitude
								* (s - k))
								/ s,
								(ptfrom.longitude * k + ptto.longitude * (s - k))
										/ s);

						LatLng pto = new LatLng((ptfrom.latitude * (k - 1) + ptto.latitude
								* (s - k + 1))
								/ s,
								(ptfrom.longitude * (k - 1) + ptto.longitude
										* (s - k + 1))
										/ s);

						// 两点之间的中间点
						LatLng pmid = new LatLng((pfrom.latitude + pto.latitude)
								/ 2.0, (pfrom.longitude + pto.longitude) / 2.0);

						// 添加操作 开始
						pls.add(map.addPolyline(new PolylineOptions().add(pfrom)
								.add(pmid).color(option.getColor())
								.width(option.getWidth())));
						// 添加操作 结束
					}
				}

			}
		}
		return pls;

	}

	/**
	 * Places arrows along the path: pairs are walked in order, hops shorter than the texture
	 * height (compared as metres) are pooled in saveList, longer spans are cut into pieces, and
	 * every 15th piece gets an arrow. The icon is a fixed raw resource; the texture only supplies
	 * its height and must be a GMBitmapDescriptor for the cast. Two points get one arrow between
	 * them; fewer get none.
	 */
	public static List<Marker> setCustomTexture(GoogleMap map,XPolylineOptions option,Map<LatLng,MarkerOptions> mMarkerOptions) {
		
		boolean isAddOnce=false;

		LatLng ptfrom =null;
		LatLng ptto = null;
		// 记录总点数
		int ptnumber;

		// start and pto keep the last computed piece for the fallback arrow after the loop.
		LatLng start = null;

		List<Marker> markers = new ArrayList<Marker>();
		List<LatLng> ll = GMMap.toLatLngs(option.getPoints());
		ptnumber  = ll.size();
		int markerCount=0;
		GMBitmapDescriptor mDescriptor = (GMBitmapDescriptor) option.getCustomTexture();
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.raw.track_gmmap_arrow2); 
		int height = mDescriptor.getHeight();
		List<LatLng> saveList = new ArrayList<LatLng>();
		
		LatLng pto = null;
		
		if(ptnumber>2){
			for (int i = 0; i < ptnumber-1; i++) {
				double lat1 = ll.get(i).latitude;
				double lon1 = ll.get(i).longitude;
				double lat2 = ll.get(i + 1).latitude;
				double lon2 = ll.get(i + 1).longitude;
				ptfrom = new LatLng(lat1, lon1);
				ptto = new LatLng(lat2, lon2);

				// 上次未画完的起点
				LatLng saveLast = null;
				// saveLast is the oldest pooled point, so distance runs from where the unfinished
				// run began rather than from ptfrom.
				if(saveList.size()>0){
					saveLast = saveList.get(0);
				}
				
				// ptfrom和ptto的距离
				double dis;

				// 计算ptfrom和ptto的距离是否大于height
				if(saveLast!=null){
					dis = getDistance(saveLast, ptto);
				}else{
					dis = getDistance(ptfrom, ptto);
				}
				
				

				// Short pairs only add their endpoints to the pool; contains() keeps a shared
				// endpoint from being stored twice.
				if (dis < height) {
					if(saveList.contains(ptfrom)==false){
						saveList.add(ptfrom);
					}
					
					if(saveList.contains(ptto)==false){
						saveList.add(ptto);
					}
					
					if(dis>=height){
						ptfrom = saveList.get(0);
						ptto = saveList.get(saveList.size()-1);
						saveList.clear();
						saveList.add(ptto);
						//计算出ptfrom和ptto之间的实际需要合成的marker数
						//首先拿到ptfrom,ptto之前补全后的marker数:s
						int s;
						if((dis-height)<height*1/2){
							s=1;
						}else{
							s=(int)((dis/height)+1);
						}			
						for (int k = s; k > 0; k--) {
							//ptfrom往ptto方向取点						
							start = new LatLng((ptfrom.latitude*k+ptto.latitude*(s-k))/s,										
									(ptfrom.longitude*k+ptto.longitude*(s-k))/s);
							
							//ptto往ptfrom方向取点
							pto = new LatLng((ptfrom.latitude*(k-1)+ptto.latitude*(s-k+1))/s,
											(ptfrom.longitude*(k-1)+ptto.longitude*(s-k+1))/s);
							
							// 每15段画一个箭头
							markerCount++;
							if(markerCount%15==0){
								isAddOnce=true;
								addMarkerToMap(map,start, pto, bd, markers, mMarkerOptions);
							}
							
						}
					}
					
				}else {//dis >= height
					int s;
					// s is 1 unless dis exceeds height by at least the integer half of height,
					// else dis/height+1 truncated. Example with height 50: dis 70 → 20<25 → s=1;
					// dis 80 → 30≥25 → s=(int)2.6=2.
					if((dis-height)<height/2){
						s=1;
					}else{
						s=(int)((dis/height)+1);
					}
					int k;
					// Spans from the pooled start to ptto and empties the pool, so the next pair
					// measures from its own ptfrom.
					if(saveLast!=null){
						saveList.clear();
						for (k = s; k>0; k--) {
							//ptfrom往ptto方向取点						
							start = new LatLng((saveLast.latitude*k+ptto.latitude*(s-k))/s,
									(saveLast.longitude*k+ptto.longitude*(s-k))/s);
								
							//ptto往ptfrom方向取点
							pto = new LatLng((saveLast.latitude*(k-1)+ptto.latitude*(s-k+1))/s,
									(saveLast.longitude*(k-1)+ptto.longitude*(s-k+1))/s);
								
							markerCount++;
							if(markerCount%15==0){
								isAddOnce=true;
								addMarkerToMap(map,start, pto, bd, markers, mMarkerOptions);
								markerCount=0;
							}
								
							
						}
					}else{

						for (k = s; k>0; k--) {
							//ptfrom往ptto方向取点
							start = new LatLng((ptfrom.latitude*k+ptto.latitude*(s-k))/s,
									(ptfrom.longitude*k+ptto.longitude*(s-k))/s);
							
							//ptto往ptfrom方向取点
							pto = new LatLng((ptfrom.latitude*(k-1)+ptto.latitude*(s-k+1))/s,
									(ptfrom.longitude*(k-1)+ptto.longitude*(s-k+1))/s);
							
							markerCount++;
							if(markerCount%15==0){
								isAddOnce=true;
								addMarkerToMap(map,start, pto, bd, markers, mMarkerOptions);
							}
							
							
						}
					}
					

				}

			}
			// If no 15th piece occurred, one arrow is still placed: on the last piece, or across
			// the first and last points when no piece was computed.
			if(isAddOnce==false){
				if(start!=null&&pto!=null){
					addMarkerToMap(map,start, pto, bd, markers, mMarkerOptions);
				}else{
					
					addMarkerToMap(map,ll.get(0), ll.get(ll.size()-1), bd, markers, mMarkerOptions);
				}
				
			}
			
		}else if(ptnumber == 2){
			ptfrom=ll.get(0);
			ptto=ll.get(ptnumber-1);
			addMarkerToMap(map,ptfrom, ptto, bd, markers, mMarkerOptions);

		}
		
		return markers;
	}
	
	/**
	 * Adds one arrow at the midpoint of start and pto, rotated by the bearing from pto toward
	 * start and anchored at the icon's bottom centre. mMarkerOptions, keyed by midpoint, caches
	 * the options built for each position so a repeated position reuses them.
	 */
	private static void addMarkerToMap(GoogleMap map,LatLng start,LatLng pto,BitmapDescriptor bd,List<Marker> mMarkers,Map<LatLng,MarkerOptions> mMarkerOptions){
		MarkerOptions newarkMap = null;
		Marker go = null;
		double bearing = getBearing(pto, start);
		LatLng middleX = new LatLng((start.latitude+pto.latitude)/2.0, (start.longitude+pto.longitude)/2.0);
		
			boolean isExist = false;
		
			
			// LatLng equality compares coordinates, so only a midpoint with identical latitude and
			// longitude hits the cache.
			if(mMarkerOptions.containsKey(middleX))
				isExist = true;
			
			if(isExist==false){
				
				newarkMap = new MarkerOptions().icon(bd).anchor(0.5f, 1f)
						.rotation((float) bearing).position(middleX);
				go = map.addMarker(newarkMap);

				if (mMarkers.contains(go) == false) {
					mMarkers.add(go);
				}

				if (mMarkerOptions.containsKey(middleX) == false)
					mMarkerOptions.put(middleX, newarkMap);
				
				
			}else{
				// For a cached midpoint, the stored options are added again, and the new marker is
				// put into mMarkers.
				go = map.addMarker(mMarkerOptions.get(middleX));
				mMarkers.add(go);
				
			}
			
	}

	public static boolean isNetworkProviderEnabled(){
		LocationManager lm = (LocationManager) XApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// getProvider is checked first so isProviderEnabled is only asked about a provider the
		// device has; && stops at null.
		return lm.getProvider(LocationManager.NETWORK_PROVIDER)!=null
				&&lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	public static boolean isGpsProviderEnabled(){
		LocationManager lm = (LocationManager) XApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
		return lm.getProvider(LocationManager.GPS_PROVIDER)!=null
				&&lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
