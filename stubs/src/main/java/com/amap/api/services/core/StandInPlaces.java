/*
 * Part of the AMap stand-in: the small place list that its location client, reverse geocoding,
 * input tips and place search answer from. Coordinates are GCJ-02 as AMap gives them.
 */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public class StandInPlaces {

	/** Metres around the places that the list knows addresses for. */
	public static final double AREA_RADIUS = 50000;

	public static class Place {
		public final String name;
		public final double lat;
		public final double lng;
		public final String province;
		public final String city;
		public final String district;
		public final String street;
		public final String streetNum;

		Place(String name, double lat, double lng, String province, String city, String district,
				String street, String streetNum) {
			this.name = name;
			this.lat = lat;
			this.lng = lng;
			this.province = province;
			this.city = city;
			this.district = district;
			this.street = street;
			this.streetNum = streetNum;
		}

		/** Province, city (once for a municipality), district, street and number. */
		public String getAddress() {
			return (province.equals(city) ? city : province + city) + district + street + streetNum;
		}

		public LatLonPoint getPoint() {
			return new LatLonPoint(lat, lng);
		}

		public PoiItem toPoiItem() {
			PoiItem item = new PoiItem(name, getPoint(), name, street + streetNum);
			item.setCityName(city);
			item.setAdName(district);
			return item;
		}
	}

	public static final List<Place> PLACES = new ArrayList<Place>();

	static {
		PLACES.add(new Place("西湖文化广场", 30.2772, 120.1641, "浙江省", "杭州市", "拱墅区", "中山北路", "581号"));
		PLACES.add(new Place("杭州东站", 30.2906, 120.2126, "浙江省", "杭州市", "上城区", "天城路", "1号"));
		PLACES.add(new Place("浙江大学玉泉校区", 30.2637, 120.1235, "浙江省", "杭州市", "西湖区", "浙大路", "38号"));
		PLACES.add(new Place("天安门广场", 39.9055, 116.3976, "北京市", "北京市", "东城区", "东长安街", "1号"));
		PLACES.add(new Place("北京西站", 39.8946, 116.3214, "北京市", "北京市", "丰台区", "莲花池东路", "118号"));
		PLACES.add(new Place("人民广场", 31.2317, 121.4726, "上海市", "上海市", "黄浦区", "人民大道", "120号"));
		PLACES.add(new Place("上海虹桥站", 31.1942, 121.3203, "上海市", "上海市", "闵行区", "申贵路", "1500号"));
		PLACES.add(new Place("广州塔", 23.1066, 113.3245, "广东省", "广州市", "海珠区", "阅江西路", "222号"));
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The nearest place within radius metres, or null. */
	public static Place nearest(double lat, double lng, double radius) {
		Place best = null;
		double bestDistance = radius;
		for (Place p : PLACES) {
			double d = distance(lat, lng, p.lat, p.lng);
			if (d <= bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/** Places whose name or address holds the keyword, in a city (or district) when one is given. */
	public static List<Place> search(String keyword, String city) {
		List<Place> result = new ArrayList<Place>();
		for (Place p : PLACES) {
			boolean inCity = city == null || city.length() == 0 || p.city.contains(city) || p.district.contains(city)
					|| city.contains(p.city);
			String text = p.name + p.getAddress();
			if (inCity && keyword != null && keyword.length() > 0 && text.contains(keyword)) {
				result.add(p);
			}
		}
		return result;
	}
}
