/*
 * Stand-in for the AMap search SDK's PoiSearch: answers, on the main thread, with the page of
 * places of the stand-in's place list that hold the query text in the query's city (code 1000).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the AMap SDK, which asks AMap's web service, this matches the query text and city against
 * a fixed local list. It ignores the context and the category, and reports only code 1000, never
 * an error code.
 */
public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private String mQuery;
		private String mCategory;
		private String mCity;
		private int mPageSize = 20;
		private int mPageNum;

		public Query(String query, String category, String city) {
			mQuery = query;
			mCategory = category;
			mCity = city;
		}

		public void setPageSize(int pageSize) {
			mPageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return eq(mQuery, q.mQuery) && eq(mCategory, q.mCategory) && eq(mCity, q.mCity)
					&& mPageSize == q.mPageSize && mPageNum == q.mPageNum;
		}

		@Override
		public int hashCode() {
			return (mQuery == null ? 0 : mQuery.hashCode()) * 31 + mPageNum;
		}

		private static boolean eq(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	private Query mQuery;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void searchPOIAsyn() {
		final Query query = mQuery;
		List<StandInPlaces.Place> places = StandInPlaces.search(query.mQuery, query.mCity);
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		long from = (long) query.mPageNum * query.mPageSize;
		for (int i = 0; i < places.size(); i++) {
			if (i >= from && i < from + query.mPageSize) {
				page.add(places.get(i).toPoiItem());
			}
		}
		final PoiResult result = new PoiResult(query, page);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onPoiSearched(result, 1000);
				}
			}
		});
	}
}
