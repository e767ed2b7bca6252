/*
 * Shows an item's custom fields in a LinearListView, with a toggle text that expands or collapses
 * lists longer than three rows. updateUI rebuilds the rows from item.ext_field, binds the toggle
 * to the item, and chooses the full or truncated list from mMapExpands. onClick flips the item's
 * entry, records it in mAnimateId and refreshes the outer adapter. The next updateUI for that item
 * then plays the height animation once.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.wrapper.LineAutoTopAdapterWrapper;
import com.garbenor.waiqing.ui.ViewExpandAnimator;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListFieldsExpandHelper implements View.OnClickListener{
	/**
	 * Keyed by item id, and a key's presence alone means expanded.
	 */
	private HashMap<String, String> mMapExpands = new HashMap<String, String>();
	/**
	 * Scratch list cleared on each updateUI, so getItemCount reflects only the item built most
	 * recently.
	 */
	private List<InfoItemAdapter.InfoItem> mItemTemps = new ArrayList<InfoItemAdapter.InfoItem>();
	private SparseArray<View> mMapExpandIdToViewGroup = new SparseArray<View>();
	private BaseAdapter mListAdapter;
	private String mAnimateId;
	
	public ListFieldsExpandHelper(BaseAdapter adapter){
		this.mListAdapter = adapter;
	}
	
	public void updateUI(BaseItem item,LinearListView viewGroup,TextView tvExpand){
		mItemTemps.clear();
		viewGroup.setChangeOnPost(false);
		WUtils.buildInfoItemsByCustomFields((BaseActivity) viewGroup.getContext(), 
				item.ext_field,mItemTemps,ItemUIType.Detail_list1);
		
		InfoItemAdapter adapter = (InfoItemAdapter)viewGroup.getTag();
		if(adapter == null){
			adapter = new InfoItemAdapter();
			viewGroup.setAdapter(new LineAutoTopAdapterWrapper(adapter));
		}
		tvExpand.setTag(item);
		mMapExpandIdToViewGroup.put(tvExpand.hashCode(), viewGroup);
		tvExpand.setOnClickListener(this);
		if(mMapExpands.containsKey(item.getId())){
			adapter.replaceAll(mItemTemps);
			// Only the row whose toggle was just clicked animates. Clearing the id keeps later
			// rebinds of that row from replaying it.
			if(item.getId().equals(mAnimateId)){
				mAnimateId = null;
				new ViewExpandAnimator(viewGroup).setToMeasureHeight(XApplication.getScreenWidth()).setWrapContentOnAnimEnd().start();
			}
			tvExpand.setVisibility(View.VISIBLE);
			tvExpand.setText(R.string.view_collapse);
		}else if(mItemTemps.size() > 3){
			adapter.replaceAll(mItemTemps.subList(0, 3));
			if(item.getId().equals(mAnimateId)){
				mAnimateId = null;
				new ViewExpandAnimator(viewGroup).setToMeasureHeight(XApplication.getScreenWidth()).setWrapContentOnAnimEnd().start();
			}
			tvExpand.setVisibility(View.VISIBLE);
			tvExpand.setText(R.string.view_expand_all);
		}else{
			adapter.replaceAll(mItemTemps);
			tvExpand.setVisibility(View.GONE);
		}
	}
	
	public int getItemCount(){
		return mItemTemps.size();
	}
	
	@Override
	public void onClick(View v) {
		BaseItem item = (BaseItem)v.getTag();
		if(mMapExpands.containsKey(item.getId())){
			mMapExpands.remove(item.getId());
		}else{
			mMapExpands.put(item.getId(), item.getId());
		}
		mAnimateId = item.getId();
		mListAdapter.notifyDataSetChanged();
	}
	
}
