/*
 * Stand-in for the AMap search SDK's PoiResult.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Holds only the query and the places handed to its constructor; the SDK's result also gives a
 * page count and search suggestions.
 */
public class PoiResult {

	private PoiSearch.Query mQuery;
	private ArrayList<PoiItem> mPois;

	public PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
		mQuery = query;
		mPois = pois;
	}

	public PoiSearch.Query getQuery() {
		return mQuery;
	}

	public ArrayList<PoiItem> getPois() {
		return mPois;
	}
}
