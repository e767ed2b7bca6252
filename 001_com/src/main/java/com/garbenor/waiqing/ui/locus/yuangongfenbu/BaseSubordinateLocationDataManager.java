/*
 * Files each located subordinate into one tab's list by trying the registered filters in order;
 * the first filter that accepts it decides the tab, and a location no filter accepts is dropped.
 * Each change reports that tab's new count to the activity, which updates the tab title. Lists are
 * created lazily per tab id.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.util.SparseArray;

import com.garbenor.waiqing.LocationInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

//更新数据数据管理器
public class BaseSubordinateLocationDataManager {
	private BaseLocusTabActivity  tabactivity;

	/**
	 * Keyed by the ids carried in the filters; a tab's list exists only once a location has been
	 * filed for it.
	 */
	private SparseArray<List<LookSubordinatePlugin.SubordinateLocation>> mSubordinateLocations = new SparseArray<List<LookSubordinatePlugin.SubordinateLocation>>();
	private List<SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>> mFilters = new LinkedList<SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>>();
	
	public BaseSubordinateLocationDataManager(BaseLocusTabActivity tabActivity){
		this.tabactivity = tabActivity;
	}
	
	public void registerSubordinateLocationFilter(SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> filter){
		mFilters.add(filter);
	}
	
	public void addSubordinateLocation(LookSubordinatePlugin.SubordinateLocation sl){
		for(SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> item:mFilters){
			if(item.accept(sl)){
				List<LookSubordinatePlugin.SubordinateLocation> datas = mSubordinateLocations.get(item.id);
				if(datas == null){
					datas = new ArrayList<LookSubordinatePlugin.SubordinateLocation>();
					mSubordinateLocations.put(item.id, datas);
				}
				datas.add(sl);
				// Example: the third location accepted for a tab sends count 3.
				tabactivity.notifyActivityDataChanged(item.id, datas.size());
				break;
			}else{
				continue;
			}
		}
	}
	
	/**
	 * Clears the list in place rather than removing it, and reports 0 even when the tab never had
	 * a list.
	 */
	public void cleanSubordinateLocation(Integer id){
		List<LookSubordinatePlugin.SubordinateLocation>datas = mSubordinateLocations.get(id);
		if(datas != null){
			datas.clear();
		}
		tabactivity.notifyActivityDataChanged(id, 0);
	}
	
	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(int index){
		// Never returns null; an index with no list gives an empty list that cannot be modified.
		return mSubordinateLocations.get(index)==null?Collections.<LookSubordinatePlugin.SubordinateLocation>emptyList():mSubordinateLocations.get(index);
	}
	
	public static abstract class SubordinateLocationFilter<T extends LocationInterface>{
		public SubordinateLocationFilter(){
			
		}
		
		/**
		 * The id must equal the key used to register the child tab, or the counts sent for it
		 * never reach that tab's title.
		 */
		public SubordinateLocationFilter(int id){
			this.id = id;
		}
		
		public abstract boolean accept(T lf);
		private Integer id;
	}
}
