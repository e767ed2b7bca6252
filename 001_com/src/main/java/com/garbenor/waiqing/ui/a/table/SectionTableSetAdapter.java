/*
 * Stores sections in order, a copied item list per section, and the collapsed sections as a map.
 * getRowCount and getItem flatten the item lists of non-collapsed sections in section order, so a
 * collapsed section gives no rows. Changes notify observers so adapters built on this re-query.
 */
package com.garbenor.waiqing.ui.a.table;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class SectionTableSetAdapter<Section,Item> extends BaseTableAdapter{

	private List<Section> mSections = new ArrayList<Section>();
	private HashMap<Section, List<Item>> mMapSectionToItems = new HashMap<Section, List<Item>>();
	
	private HashMap<Section, Section> mMapCollapseSections = new HashMap<Section, Section>();
	
	public void replaceSections(Collection<Section> sections){
		mSections.clear();
		mSections.addAll(sections);
		notifyDataSetChanged();
	}
	
	public void setSectionItems(Section section,Collection<Item> collection){
		// Items for a section that is not in mSections are stored but never counted, since every
		// walk goes over mSections.
		mMapSectionToItems.put(section, new ArrayList<Item>(collection));
		notifyDataSetChanged();
	}
	
	public void collapseSection(Section section,boolean bCollapse){
		if(bCollapse){
			// Notifies only when the collapsed state really changes, so repeated calls trigger no
			// refresh.
			if(mMapCollapseSections.put(section, section) == null){
				notifyDataSetChanged();
			}
		}else{
			if(mMapCollapseSections.remove(section) != null){
				notifyDataSetChanged();
			}
		}
	}
	
	public List<Section> getSections(){
		// Returns the internal list itself; edits made through it skip notifyDataSetChanged.
		return mSections;
	}
	
	public List<Item> getSectionItems(Section section){
		List<Item> items;
		if(isCollapse(section)){
			items = Collections.emptyList();
		}else{
			items = mMapSectionToItems.get(section);
			if(items == null){
				items = Collections.emptyList();
			}
		}
		return items;
	}
	
	public boolean isCollapse(Section section){
		return mMapCollapseSections.containsKey(section);
	}

	@Override
	public int getRowCount() {
		int count = 0;
		for(Section s : mSections){
			if(!isCollapse(s)){
				List<Item> items = mMapSectionToItems.get(s);
				if(items != null){
					count += items.size();
				}
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int row, int column) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public Object getItem(int row) {
		Object obj = null;
		// Negative rows, such as the -1 that TableAdapter passes for its header, give null. With A
		// holding 2 items and B holding 3, row 3 ends in B (count 5), giving B's item 3-2=1.
		if(row >= 0){
			int count = 0;
			for(Section key : mSections){
				if(!isCollapse(key)){
					int lastCount = count;
					List<Item> items = mMapSectionToItems.get(key);
					if(items != null){
						int itemSize = items.size();
						count += itemSize;
						if(row < count){
							obj = items.get(row - lastCount);
							break;
						}
					}
				}
			}
		}
		return obj;
	}

	
}
