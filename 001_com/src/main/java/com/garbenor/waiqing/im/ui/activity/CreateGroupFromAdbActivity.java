/*
 * A tab page hosted by CreateGroupTabActivity, where the parent owns the selection. Adding,
 * removing and the check icons all go through mParent instead of the inherited selection state.
 * The choose bar and the search bar are hidden. The single plugin row asks the parent to switch to
 * the organisation page. invalidateList lets outside code redraw the checks.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing_core.R;

public class CreateGroupFromAdbActivity extends AddGroupMemberFromAdbActivity{
	
	private CreateGroupTabActivity mParent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.viewSearchBar).setVisibility(View.GONE);
		
		// The host must be a CreateGroupTabActivity, or this cast throws.
		mParent = (CreateGroupTabActivity)getParent();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.launch_groupchat;
	}
	
	@Override
	protected void onInitChooseBar() {
		findViewById(R.id.viewChoose).setVisibility(View.GONE);
	}
	
	@Override
	protected void onAddSection(SectionAdapter sectionAdapter) {
		PluginAdapter plugin = new PluginAdapter();
		plugin.mShowArrow = true;
		// The single entry uses id 0 and is handled by onPluginClicked.
		plugin.addItem(new Plugin(0, getString(R.string.launch_groupchat_choose_from_org)));
		sectionAdapter.addSection(plugin);
	}
	
	@Override
	protected SetBaseAdapter<Adb> onCreateSetAdapter() {
		// Multi-select mode is not set, because the check state comes from the parent rather than
		// from this adapter's selection.
		return new ChooseAdbAdapter();
	}
	
	@Override
	protected void onPluginClicked(Plugin plugin) {
		mParent.startOrgActivity();
	}
	
	@Override
	protected void onAdbClicked(Adb adb) {
		if(mParent.isChoosed(adb)){
			removeChooseItem(adb);
		}else{
			addChooseItem(adb);
		}
	}

	protected void addChooseItem(Adb adb) {
		mParent.addChooseItem(adb);
    }
	
	protected void removeChooseItem(Adb adb){
		mParent.removeChooseItem(adb);
	}
	
	/**
	 * A public wrapper around the inherited invalidateViews, so code that holds this activity can
	 * refresh the check icons.
	 */
	public void invalidateList(){
		invalidateViews();
	}
	
	private class ChooseAdbAdapter extends AdbAdapter{

		@Override
		protected void updateView(final ViewHolder holder,Adb adb) {
			super.updateView(holder, adb);

			holder.mImageViewCheck.setVisibility(View.VISIBLE);
			// Reads the check state from the parent's shared selection, so choices made on the
			// other tab show up here.
			if(mParent.isChoosed(adb)){
				holder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				holder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check);
			}
		}
		
	}
	
	
}
