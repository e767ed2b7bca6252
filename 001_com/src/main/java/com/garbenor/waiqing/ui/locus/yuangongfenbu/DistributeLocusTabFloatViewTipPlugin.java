/*
 * Extends the float-view tip plugin so it can select the subordinates of one activity that pass a
 * "has location" filter and count them. The filter class can be swapped through a setter and
 * defaults to HasLocationFilter. It is created by reflection from its no-argument constructor when
 * the plugin attaches to its activity, so a new class only takes effect if it is set before
 * attaching. The data helpers then run every entry of the activity's data through that filter
 * instance.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.OffLineDetailActivity.HasLocationFilter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class DistributeLocusTabFloatViewTipPlugin extends LocusTabFloatViewTipPlugin{

	public DistributeLocusTabFloatViewTipPlugin(
			BaseSubordinateLocationDataManager manager) {
		super(manager);
	}

	private SubordinateLocationFilter<SubordinateLocation> hasLocationFilter;
	
	public Class<?> hasLocationFilterc;
	public Class<?> hasNoLocationFilterc;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onAttachActivity(TitleTabViewPagerActivityGroup activity) {
		super.onAttachActivity(activity);
		subtip1.setOnClickListener(this);
		// If reflection fails, the exception is only printed and hasLocationFilter keeps its old
		// value, which is null on the first attach.
		try {
			if(hasLocationFilterc == null){
				hasLocationFilterc = HasLocationFilter.class;
			}
			Constructor<?> c = hasLocationFilterc.getDeclaredConstructor();
			// Lets filter classes with a non-public no-argument constructor be instantiated.
			c.setAccessible(true);
			hasLocationFilter = (SubordinateLocationFilter<SubordinateLocation>) c.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void setHasLocationFilterc(Class<?> hasLocationFilterc) {
		this.hasLocationFilterc = hasLocationFilterc;
	}

	public void setHasNoLocationFilterc(Class<?> hasNoLocationFilterc) {
		this.hasNoLocationFilterc = hasNoLocationFilterc;
	}

	/**
	 * Builds a new list on every call, so getHaseLocationNumber walks the whole data set each time
	 * it is asked for a count.
	 */
	protected List<SubordinateLocation> getHaseLocationData(int activityid) {
		List<SubordinateLocation> datas = new ArrayList<SubordinateLocation>();
		for(SubordinateLocation d : getDataOfActivity(activityid)){
			if(hasLocationFilter.accept(d)){
				datas.add(d);
			}
		}
		return datas;
	}

	protected int getHaseLocationNumber(int activityid) {
		return getHaseLocationData(activityid).size();
	}

}
