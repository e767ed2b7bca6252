/*
 * Lays a sectioned table out as list rows. Position 0 is TableAdapter's column header row, then
 * each section adds one section row followed by its item rows, all taken from the wrapped
 * SectionTableSetAdapter. getCount, getItem, getItemViewType and getView repeat the same walk over
 * sections to map a list position to either a section or a flat table row. The sticky header
 * stacks the column header above a copy of the current section's row, and a scroll plugin picks
 * that section and slides it up as the next section row arrives.
 */
package com.garbenor.waiqing.ui.a.table;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.common.ListViewScrollPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

public abstract class SectionTableAdapter<Section,Item> extends TableAdapter{

	private SectionTableSetAdapter<Section, Item> mAdapter;
	
	private View mSectionView;
	
	private View mHeadView;
	
	private Section mCurStickySection;
	
	private View mStickyView;
	
	public SectionTableAdapter(BaseActivity activity,
			SectionTableSetAdapter<Section, Item> adapter) {
		super(adapter);
		mAdapter = adapter;
		
		// onScroll in this plugin is the only code here that changes the sticky section, so the
		// sticky section depends on this registration.
		activity.registerPlugin(new ScrollPlugin());
	}
	
	@Override
	public int getViewTypeCount() {
		// One extra view type for section rows; getItemViewType hands out super.getViewTypeCount()
		// as that type.
		return super.getViewTypeCount() + 1;
	}
	@Override
	public int getCount() {
		// With section A holding 2 items and B holding 3, super gives 5 rows plus the header, so
		// 6, and the 2 section rows make 8. With no items at all, the header and section rows
		// still show if any section exists, for example when every section is collapsed.
		int sectionCount = mAdapter.getSections().size();
		int count = super.getCount();
		if(count == 0){
			if(sectionCount > 0){
				sectionCount += 1;
			}
		}else{
			sectionCount += count;	
		}
		return sectionCount;
	}
	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(position == 0){			
		}else{
			// count ends one past the last position of each section seen so far. In the example
			// above, position 4 lands in B (count 8) and equals 8-1-3, so it is B's section row.
			// Position 5 maps to super position 5-2=3, which is table row 2, B's first item.
			int count = 1;
			int sectionIndex = 0;
			for(Section key : mAdapter.getSections()){
				int itemSize = mAdapter.getSectionItems(key).size();
				sectionIndex ++;
				count += itemSize + 1;
				if(position < count){
					if(position == count - 1 - itemSize){
						obj = new SectionItem<Section>(key);
					}else{
						obj = super.getItem(position - sectionIndex);
					}
					break;
				}
			}
		}
		return obj;
	}
	@Override
	public View getStickyHeaderView(View convertView, int itemType,
			int position, ViewGroup parent) {
		if(convertView == null){
			LinearLayout llOut = new LinearLayout(parent.getContext());
			llOut.setOrientation(LinearLayout.VERTICAL);
			convertView = llOut;
		}
		LinearLayout llOut = (LinearLayout) convertView;
		// A fresh container gets the header as child 0 and a FrameLayout holding the section view
		// as child 1; a recycled one only rebinds both.
		if(llOut.getChildCount() <= 0){
			mHeadView = super.getStickyHeaderView(null, itemType, position, llOut);
			llOut.addView(mHeadView,generateLayoutParams());
			FrameLayout flSection = new FrameLayout(parent.getContext());
			llOut.addView(flSection);
			mCurStickySection = WUtils.getItem(0, mAdapter.getSections());
			mSectionView = getSectionView(mCurStickySection, null, llOut);
			flSection.addView(mSectionView,new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			super.getStickyHeaderView(llOut.getChildAt(0), itemType, position, llOut);
			if(mCurStickySection != null){
				getSectionView(mCurStickySection, mSectionView, llOut);
			}
		}
		// With no sticky section, child 1 is hidden and only the column header shows.
		if(mCurStickySection == null){
			llOut.getChildAt(1).setVisibility(View.GONE);
		}else{
			llOut.getChildAt(1).setVisibility(View.VISIBLE);
		}
		// Kept so onScroll can rebind this same container when the sticky section changes.
		mStickyView = llOut;
		return llOut;
	}
	private LinearLayout.LayoutParams generateLayoutParams(){
		return new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return super.getItemViewType(position);
		}else{
			int count = 1;
			int sectionIndex = 0;
			for(Section key : mAdapter.getSections()){
				int itemSize = mAdapter.getSectionItems(key).size();
				sectionIndex ++;
				count += itemSize + 1;
				if(position < count){
					if(position == count - 1 - itemSize){
						return super.getViewTypeCount();
					}else{
						return super.getItemViewType(position - sectionIndex);
					}
				}
			}
		}
		return super.getViewTypeCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0){
			return super.getView(position, convertView, parent);
		}else{
			int count = 1;
			int sectionIndex = 0;
			for(Section key : mAdapter.getSections()){
				int itemSize = mAdapter.getSectionItems(key).size();
				sectionIndex ++;
				count += itemSize + 1;
				if(position < count){
					if(position == count - 1 - itemSize){
						return getSectionView(key, convertView, parent);
					}else{
						return super.getView(position - sectionIndex, convertView, parent);
					}
				}
			}
		}
		// Positions past the last section get an empty placeholder view.
		return new View(parent.getContext());
	}
	
	public abstract View getSectionView(Section section,View convertView,ViewGroup parent);
	
	private static class SectionItem<Section>{
		Section mSection;
		
		public SectionItem(Section section){
			mSection = section;
		}
	}
	
	private class ScrollPlugin implements ListViewScrollPlugin{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The header's height is the line a section row must cross to become sticky, so
			// nothing runs until getStickyHeaderView has built it.
			if(mHeadView != null){
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				boolean bSticky = false;
				ListAdapter adapter = (ListAdapter) view.getAdapter();
				Section lastSection = mCurStickySection;
				mCurStickySection = null;
				int sectionIndex = 0;
				// The first section row found that lies above the first visible position, or whose
				// top is above the header's bottom, becomes sticky. If it differs from the
				// previous one, the sticky container is rebound.
				for(int i = lastVisibleItem - 1; i >= 0;i--){//从后往前查找，因为前面的section比后面的section先消失
					Object item = adapter.getItem(i);
					if(item != null && item instanceof SectionItem){
						SectionItem<Section> si = (SectionItem<Section>) item;
						if(i < firstVisibleItem){
							bSticky = true;
						}else{
							View child = view.getChildAt(i - firstVisibleItem);
							if(child != null){
								if(child.getTop() < mHeadView.getHeight()){
									bSticky = true;
								}else{
									bSticky = false;
								}
							}
						}
						if(bSticky){
							sectionIndex = i;
							mCurStickySection = si.mSection;
							if(!mCurStickySection.equals(lastSection)
									&& mStickyView != null){//section 切换了
								getStickyHeaderView(mStickyView, 0, 0, (ViewGroup) mStickyView.getParent());
							}
							break;
						}
					}
				}
				// Scrolling back above every section rebinds the container so child 1 hides, and
				// drops any push offset.
				if(mCurStickySection == null && lastSection != null && mStickyView != null){
					getStickyHeaderView(mStickyView, 0, 0, (ViewGroup) mStickyView.getParent());
					ViewHelper.setTranslationY(mSectionView, 0);
				}
				// Push effect: the next visible section row after the sticky one moves the sticky
				// section view up by its overlap with the container. With a container 100 px high
				// and the next section top at 60, the translation is -40; at a top of 100 or more
				// it is 0.
				if(mCurStickySection != null){
					if(mStickyView != null){
						bSticky = false;
						for(int i = sectionIndex + 1;i < lastVisibleItem;i++){
							Object item = adapter.getItem(i);
							if(item != null && item instanceof SectionItem){
								View nextSectionView = view.getChildAt(i - firstVisibleItem);
								if(nextSectionView != null){
									int disY = nextSectionView.getTop() - mStickyView.getHeight();
									if(disY < 0){
										ViewHelper.setTranslationY(mSectionView, disY);
									}else{
										ViewHelper.setTranslationY(mSectionView, 0);
									}
									bSticky = true;
									break;
								}
							}
						}
						// With no later section row visible, nothing pushes, so the offset resets.
						if(!bSticky){
							ViewHelper.setTranslationY(mSectionView, 0);
						}
					}
				}
			}
		}
		
	}
}
