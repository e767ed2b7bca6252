/*
 * Keeps one map marker per item on an XMapActivity and shows two kinds of selection. One is a
 * single click-selected item, set by tapping its marker and cleared by tapping the map. The other
 * is a set of multi-selected items, picked by a SelectChecker or addMultiSelectMarker. Items are
 * hash-map keys, so equals and hashCode decide identity, and restyling usually removes a marker
 * and adds a new one.
 */
package com.garbenor.waiqing.map;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MarkerSelectablePlugin<T> extends ActivityPlugin<XMapActivity>
		implements XMapActivity.OnMarkerClickPlugin,XMapActivity.OnMapClickPlugin{
	/**
	 * Maps each item to its marker; every marker added here is tagged with its item so that clicks
	 * can be traced back.
	 */
	private HashMap<T, XMarker> mMapIdToMarkers=new HashMap<T, XMarker>();
	private Class<T> mItemClass;
	private T mClickSelectItem;
	private MarkerCreator<T> mMarkerCreator;
	private SelectChecker<T> mSelectChecker;
	/**
	 * Used as a set of the multi-selected items; key and value are the same object.
	 */
	private HashMap<T,T> mSelectItems=new HashMap<T, T>();
	private boolean mIsMarkerClickable = true;
	private OnClickMarkerSelectListener<T> mOnClickMarkerSelectListener;
	
	private List<T> mCurrentItems;

	public MarkerSelectablePlugin(Class<T> itemClass,MarkerCreator<T> mc){
		mItemClass=itemClass;
		mMarkerCreator=mc;
	}

	public MarkerSelectablePlugin<T> setSelectChecker(SelectChecker<T> sc){
		mSelectChecker=sc;
		return this;
	}
	
	public MarkerSelectablePlugin<T> setIsMarkerClickable(boolean b) {
		mIsMarkerClickable = b;
		return this;
	}
	
	public MarkerSelectablePlugin<T> setOnClickMarkerSelectListener(OnClickMarkerSelectListener<T> l) {
		mOnClickMarkerSelectListener = l;
		return this;
	}
	
	public void foreachCreateMarker(List<T> items){
		mCurrentItems = items;
		HashMap<T, T> temps = new HashMap<T, T>();
		HashMap<T, XMarkerOptions> mapOptions=new HashMap<T, XMarkerOptions>();
		boolean bFindSelect = false;
		for(T item : items) {
			XMarkerOptions mo=null;
			// Matching uses equals, so a rebuilt list that holds an equal item keeps the click
			// selection.
			if(item.equals(mClickSelectItem)){
				mo=mMarkerCreator.onCreateSelectMarkerOptions(item,true);
				mClickSelectItem=item;//用新列表中的对象替换旧引用
				bFindSelect=true;
			}else if(mSelectChecker!=null&&mSelectChecker.isSelect(item)){
				temps.put(item, item);
				mo=mMarkerCreator.onCreateSelectMarkerOptions(item,false);
			}
			if(mo==null){
				mo=mMarkerCreator.onCreateMarkerOptions(item);
			}
			mapOptions.put(item, mo);
		}
		if(!bFindSelect) {
			mClickSelectItem = null;
		}
		replaceMarkers(mapOptions);
		// Replaced wholesale by the checker results; the click-selected item takes the first
		// branch and is never put here.
		mSelectItems.clear();
		mSelectItems.putAll(temps);
	}
	
	public List<T> getCurrentItems(){
		return mCurrentItems == null ? Collections.<T>emptyList() : mCurrentItems;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onMarkerClicked(XMarker m) {
		boolean isHandled = false;
		Object obj=m.getObject();
		// The isInstance check on mItemClass backs the unchecked cast; returning false reports the
		// click as not handled.
		if(mIsMarkerClickable&&obj!=null&&mItemClass.isInstance(obj)){
			isHandled = true;
			T item=(T)obj;
			selectClickMarker(item);
		}
		return isHandled;
	}
	
	@Override
	public void onMapClick(XLatLng ll) {
		cancelClickSelectStatus();
	}
	
	public void selectClickMarker(T item){
		// Reverts the previous click selection first, so at most one marker shows the click style;
		// clicking the same item again reverts it and then selects it again.
		cancelClickSelectStatus();
		
		destoryMarker(item);
		XMarkerOptions mo=mMarkerCreator.onCreateSelectMarkerOptions(item,true);
		addMarker(mo, item);
		mClickSelectItem=item;
		if (mOnClickMarkerSelectListener != null) {
			mOnClickMarkerSelectListener.onClickMarkerSelected(item);
		}
	}
	
	private void cancelClickSelectStatus(){
		if(mClickSelectItem!=null){
			boolean bSetNormal=true;
			if(mSelectChecker!=null){
				// An item the checker still selects falls back to the multi-select look instead of
				// the normal one.
				if(mSelectChecker.isSelect(mClickSelectItem)){
					destoryMarker(mClickSelectItem);
					XMarkerOptions mo=mMarkerCreator.onCreateSelectMarkerOptions(mClickSelectItem,false);
					addMarker(mo, mClickSelectItem);
					bSetNormal=false;
				}
			}
			if(bSetNormal){
				setNormalStatus(mClickSelectItem);
			}
			mClickSelectItem=null;
		}
	}
	
	public void clearMultiSelectMarker(){
		// Restyles through updateMarker, which adds a marker again for any selected item whose
		// marker was removed.
		for(T select:mSelectItems.keySet()){
			updateMarker(select, mMarkerCreator.onCreateMarkerOptions(select));
		}
		mSelectItems.clear();
	}
	
	public void clearMarkers(){
		for(XMarker m:mMapIdToMarkers.values()){
			m.remove();
		}
		mMapIdToMarkers.clear();
	}
	
	public void replaceMarkers(HashMap<T, XMarkerOptions> map) {
		// Iterates over a copy of the keys because destoryMarker removes entries from
		// mMapIdToMarkers during the loop.
		for(T t:new ArrayList<T>(mMapIdToMarkers.keySet())){
			if(map.containsKey(t) == false){
				destoryMarker(t);
			}
		}
		for(Map.Entry<T, XMarkerOptions> e:map.entrySet()){
			T t=e.getKey();
			// Items that already have a marker keep it unchanged; their new options are not
			// applied here.
			if(mMapIdToMarkers.containsKey(t) == false){
				addMarker(e.getValue(), t);
			}
		}
	}
	
	public void updateMarker(T item,XMarkerOptions mo){
		XMarker xm=getMarker(item);
		if(xm==null){
			addMarker(mo, item);
		}else{
			MapUtils.setMarkerOptions(xm, mo);
			xm.setToTop();
		}
	}
	
	private void setNormalStatus(T item){
		destoryMarker(item);
		addMarker(mMarkerCreator.onCreateMarkerOptions(item), item);
	}

	public void addMultiSelectMarker(T item){
		XMarkerOptions mo=mMarkerCreator.onCreateSelectMarkerOptions(item, false);
		updateMarker(item, mo);
		mSelectItems.put(item,item);
	}
	
	private void destoryMarker(T item){
		XMarker m=mMapIdToMarkers.remove(item);
		if(m!=null){
			m.remove();
		}
	}
	
	private XMarker getMarker(T item) {
		return mMapIdToMarkers.get(item);
	}
	
	public XMarker addMarker(XMarkerOptions mo ,T item){
		// put replaces the mapping without removing an older marker from the map, so the callers
		// here first call destoryMarker or add only when no marker exists for the item.
		XMarker m = ((XMapActivity)mActivity).getMap().addMarker(mo);
		m.setObject(item);
		mMapIdToMarkers.put(item, m);
		return m;
	}

	public static interface MarkerCreator<T>{
		public XMarkerOptions onCreateMarkerOptions(T t);
		/**
		 * isClick is true for the tapped item and false for checker or multi selection.
		 */
		public XMarkerOptions onCreateSelectMarkerOptions(T t,boolean isClick);
	}
	
	public static interface SelectChecker<T>{
		/**
		 * Decides which items look multi-selected when markers are built or a click selection is
		 * cancelled.
		 */
		public boolean isSelect(T t);
	}
	
	public static interface OnClickMarkerSelectListener<T> {
		public void onClickMarkerSelected(T t);
	}
}
