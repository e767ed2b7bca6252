/*
 * Attached to a FillActivity, it adds one tab button with the id tab_submit to the activity's tab
 * button adapter and hands that id to the activity's empty-field check. A tap on that id calls
 * requestSubmit. The static helpers find the same button by id to hide it or change its text.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * The submit button of a fill screen's tab bar. It is enabled only while every required field
 * is filled, and a tap submits the form.
 */
public class SubmitButtonActivityPlugin extends ActivityPlugin<FillActivity> implements TabButtonClickActivityPlugin{
	
	private static final String ID_SUBMIT = "tab_submit";
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		TabButtonAdapter adapter = activity.getTabButtonAdapter();
		adapter.addItem(new TabButtonAdapter.TabButtonInfo(ID_SUBMIT, WUtils.getString(R.string.submit), R.drawable.tab_btn_done));
		// Links the button to the activity's empty-field check by its id.
		activity.addCheckInfoItemEmptyTabBtnTextId(ID_SUBMIT);
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo tbi) {
		if(ID_SUBMIT.equals(tbi.getId())){
			mActivity.requestSubmit();
			// Returning true marks the tap as handled; any other id returns false and is left
			// unhandled here.
			return true;
		}
		return false;
	}
	
	public static void hideButton(FillActivity activity){
		activity.getTabButtonAdapter().hideItem(ID_SUBMIT);
	}
	
	public static void modifyButtonText(FillActivity activity,int textId){
		TabButtonAdapter adapter = activity.getTabButtonAdapter();
		TabButtonAdapter.TabButtonInfo info = adapter.getItemById(ID_SUBMIT);
		// When no button with this id was added to the adapter, nothing changes.
		if(info != null){
			info.mText = WUtils.getString(textId);
			adapter.notifyDataSetChanged();
		}
	}
}
