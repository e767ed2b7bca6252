/*
 * Groups location items into clusters by screen distance. Each cluster's bounds are a square of
 * GRID_SIZE pixels on each side of its first item's projected position, converted back to latitude
 * and longitude with the projection at that moment. A new item joins the first cluster in list
 * order whose bounds contain it, or starts a new one. Every item is kept in mIdToUser so clusters
 * can be rebuilt for a new zoom. Items rejected by the optional filter, or with latitude or
 * longitude of 1 or less, stay in that list but are never clustered.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Point;

import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XProjection;
import com.garbenor.waiqing.LocationInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerClusterManager<T extends LocationInterface> {
	
	/**
	 * Half the side of a cluster box in pixels, so 100 gives 200 px across. It is static and
	 * writable, so it is shared by every manager.
	 */
	public static int GRID_SIZE = 100; // 聚合点设置 (此数字越大 聚合点越宽)

    /**
     * When false, each accepted item gets its own cluster.
     */
    protected boolean useCluster = true;
    protected List<T> mIdToUser = new ArrayList<>();
    protected List<MarkerCluster<T>> mMarkerClusters = new ArrayList<>();

	private BaseSubordinateLocationDataManager.SubordinateLocationFilter<T> filter;

    private XMap map;
    
    public MarkerClusterManager(XMap map){
    	this.map = map;
    }

    public void setUseCluster(boolean useCluster) {
        this.useCluster = useCluster;
    }
    
    public void setFilter(BaseSubordinateLocationDataManager.SubordinateLocationFilter<T> filter){
    	this.filter = filter;
    }

    public void cleanAll(){
    	mIdToUser.clear();
    	mMarkerClusters.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getAll() {
        return mIdToUser;
    }

    public void replaceAll(List<T> items){
    	this.mIdToUser.clear();
    	this.mIdToUser.addAll(items);
    	this.updateMarkerClusters();
    }
    
    public void add(List<T> items){
    	for(T nat : items){
    		add(nat);
    	}
    }
    
    /**
     * The item is stored even when rejected; the result is null when it is filtered out or when
     * clustering throws.
     */
    public MarkerCluster<T> add(T item){
    	this.mIdToUser.add(item);
    	return this.addMarker(item);
    }
    
    /**
     * Clusters come out in item order, and because earlier clusters claim points first, that order
     * decides which cluster gets a point where boxes overlap.
     */
    public void updateMarkerClustersUnsort(){
    	this.mMarkerClusters.clear();
    	for(T marker : this.mIdToUser){
    		this.addMarker(marker);
    	}
    }
    
    public void sortMarkerClusters(){
    	Collections.sort(mMarkerClusters);
    }
    
    protected void updateMarkerClusters(){
    	this.updateMarkerClustersUnsort();
    	this.sortMarkerClusters();
    }

    private MarkerCluster<T> addMarker(T information) {
		MarkerCluster<T> nat = null;
		// Any exception is printed and turns into a null result, leaving the item stored but
		// unclustered.
		try {
			if (this.filter(information)){
				return nat;
			}
			XLatLng ll = new XLatLng(information.getLat(), information.getLng());
			boolean add = false;
			for (MarkerCluster<T> natt : mMarkerClusters) {
				if(useCluster && natt.getBounds().contains(ll)){
					nat = natt;
					natt.addGroundUser(information);
					add = true;
					break;
				}
			}
            if (add == false) {
                nat = new MarkerCluster<T>(information, map.getProjection(), GRID_SIZE);
                mMarkerClusters.add(nat);
            }
		} catch (Exception e) {
			e.printStackTrace();
			nat = null;
		}
		return nat;
	}
     
    private boolean filter(T information){
		if(filter != null && !filter.accept(information)){
			return true;
		}
		
		// Rejects (0, 0) and any value of 1 or less, negatives included.
		if(information.getLat() <= 1 || information.getLng() <= 1){
			return true;
		}
		return false;
    }

    public List<MarkerCluster<T>> getMarkerClusters() {
        return mMarkerClusters;
    }
    
    /**
     * 聚类Marker
     */
	public static class MarkerCluster<T extends LocationInterface> implements Comparable<MarkerCluster<T>>{
		/** 聚类Marker代表的数据实体 */
		public T showUser;
		/** 聚类Marker坐标位置 */
		public XLatLng showUserPointLatLng;
		/** 聚类Map包含范围 */
		public XLatLngBounds bounds;
		/** 聚类Map实际对应的Marker */
		public XMarker marker;
		
		public boolean isSelected;
		/** 正在执行动画 */
		public boolean isAnimation;
		/** 等待执行动画 */
		public boolean isWaiteAnimation;
		
		/** 其他信息 */
		public Object other;
		/** 包含的用户信息 */
		public ArrayList<T> includeUsers = new ArrayList<T>();
		
		public T showUserInMarker;
		
		/**
		 * The bounds are fixed from the projection at creation; later members never move the
		 * centre or the box.
		 */
		public MarkerCluster(T showuser,XProjection projection,int gridsize) {
			this.showUser = showuser;
			this.showUserPointLatLng = new XLatLng(showuser.getLat(), showuser.getLng());
			this.updateLatLngBounds(projection, gridsize);
			this.includeUsers.add(showuser);
		}
		
		public void updateLatLngBounds(XProjection projection,int gridsize){
			Point showUserPoint = projection.toScreenLocation(showUserPointLatLng);
			
			// Screen y grows downward, so the south-west corner adds gridsize to y: point
			// (400,600) with gridsize 100 gives south-west (300,700) and north-east (500,500).
			Point southwest = new Point(showUserPoint.x - gridsize, showUserPoint.y + gridsize);
			Point northeast = new Point(showUserPoint.x + gridsize, showUserPoint.y - gridsize);
			
			this.bounds = new XLatLngBounds(projection.fromScreenLocation(southwest),
					projection.fromScreenLocation(northeast));
		}
		
		public void addGroundUser(T u){
			// The constructor always sets showUser, so this branch runs only if a caller has
			// cleared it.
			if(this.showUser == null){
				this.showUser = u;
			}
			this.includeUsers.add(u);
		}
		
		public XLatLngBounds getBounds(){
			return this.bounds;
		}
		
		@Override
		public int compareTo(MarkerCluster<T> another) {
			// Orders by descending latitude, northern first. Equal latitudes return 0.
			return Double.compare(another.showUser.getLat(), showUser.getLat());
		}
	}
}
