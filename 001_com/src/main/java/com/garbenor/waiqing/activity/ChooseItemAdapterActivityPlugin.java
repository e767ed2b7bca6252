/*
 * Mirrors a chooser's items into the choose-bar adapter. setHListView binds the adapter to the
 * list, routes taps back to the chooser, and fills the adapter with the chooser's current items.
 * After that, the add, remove and clear callbacks keep the adapter in step with what the chooser
 * reports.
 */
package com.garbenor.waiqing.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;

import it.sephiroth.android.library.widget.HListView;

import java.util.Collection;

/**
 * Shows the choices of a chooser in a horizontal list (the choose bar); a tap on one takes it
 * back out of the choices.
 */
public class ChooseItemAdapterActivityPlugin extends ActivityPlugin<BaseActivity> 
		implements ChooseActivityPlugin.ChooseItemChangePlugin<BaseUser>{
	
	private BaseUserMultiLevelActivity.ChooseItemAdapter mAdapter;
	private ChooseActivityPlugin<BaseUser> mChooser;
	
	public ChooseItemAdapterActivityPlugin(BaseUserMultiLevelActivity.ChooseItemAdapter adapter){
		mAdapter = adapter;
	}
	
	/**
	 * Stores the chooser before wiring the list, because the click listener reads it through the
	 * field. A null list skips the wiring but still fills the adapter, and a null chooser makes
	 * taps do nothing. Returns this for chaining.
	 */
	public ChooseItemAdapterActivityPlugin setHListView(HListView lv,ChooseActivityPlugin<BaseUser> chooser){
		mChooser = chooser;
		if(lv != null){
			lv.setDivider(null);
			// A transparent selector, so a tapped item shows no highlight.
			lv.setSelector(new ColorDrawable(0));
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object item = parent.getItemAtPosition(position);
					if(item instanceof BaseUser && mChooser != null){
						// The adapter is not touched here; it changes only when the chooser
						// reports the removal through onItemRemove.
						mChooser.removeChooseItem((BaseUser)item);
					}
				}
			});
		}
		if(chooser != null){
			// replaceAll rather than addAll, so items already in the adapter are dropped and the
			// bar matches the chooser at this moment.
			mAdapter.replaceAll(chooser.getChooseItems());
		}
		return this;
	}

	@Override
	public void onItemAdd(ChooseActivityPlugin<BaseUser> chooser, BaseUser data) {
		mAdapter.addItem(data);
	}

	@Override
	public void onItemsAdd(ChooseActivityPlugin<BaseUser> chooser, Collection<BaseUser> datas) {
		mAdapter.addAll(datas);
	}

	@Override
	public void onItemRemove(ChooseActivityPlugin<BaseUser> chooser, BaseUser data) {
		mAdapter.removeItem(data);
	}

	@Override
	public void onItemsRemove(ChooseActivityPlugin<BaseUser> chooser, Collection<BaseUser> datas) {
		mAdapter.removeAllItem(datas);
	}

	@Override
	public void onClear(ChooseActivityPlugin<BaseUser> chooser) {
		mAdapter.clear();
	}
}
