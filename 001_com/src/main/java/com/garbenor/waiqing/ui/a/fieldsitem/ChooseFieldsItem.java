/*
 * Implements a checkbox-like field whose data context id toggles between a choose value (default
 * "1") and "0". Building the fill item attaches a private plugin as the launch provider and allows
 * the field to be empty. After the base build, it registers that plugin under the field id. Row
 * taps and child-view taps both end in the same toggle. The info item's updater shows the checked
 * icon when the stored id equals the choose value.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

public class ChooseFieldsItem extends SimpleFieldsItem{
	
	/**
	 * Id meaning "checked"; any other stored id, including "0", shows the unchecked icon.
	 */
	private String mChooseValue = "1";

	public ChooseFieldsItem(String id, int nameId) {
		super(id, nameId);
	}
	
	public ChooseFieldsItem(String id, String name) {
		super(id, name);
	}
	
	public ChooseFieldsItem setChooseValue(String chooseValue){
		mChooseValue = chooseValue;
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity,InfoItemAdapter adapter) {
		FillActivityPlugin ap = new FillActivityPlugin();
		setLaunchProvider(ap);
		setCanEmpty(true);
		super.onBuildFillItem(activity, adapter);
		activity.registerIdPlugin(getId(), ap);
	}
	
	@Override
	protected InfoItem onBuildInfoItem(ItemUIType type) {
		return super.onBuildInfoItem(type)
				.arrowResId(R.drawable.gen_icon_check)
				.infoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
					@Override
					public boolean onUpdateInfoItem(InfoItem ii, DataContext fr) {
						// With choose value "1", a stored id "1" gives gen_icon_check_s and a
						// stored id "0" gives gen_icon_check.
						ii.arrowResId(mChooseValue.equals(fr.getId())?R.drawable.gen_icon_check_s:R.drawable.gen_icon_check);
						return true;
					}
				});
	}
	
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements FillActivity.InfoItemLaunchProvider,FieldsBaseActivity.InfoItemChildViewClickHandler{
		
		@Override
		public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo, InfoItem ii,
				View view, FillActivity activity) {
			handleClick(ii);
		}
		
		@Override
		public void onHandleChildViewClicked(InfoItem ii, int viewId, View v) {
			handleClick(ii);
		}
		
		public void handleClick(InfoItem ii){
			// A field with no context yet starts from "0", so the first tap sets it to the choose
			// value.
			DataContext dc = mActivity.getDataContext(ii.getId());
			if(dc == null){
				dc = new DataContext("0");
			}
			// With choose value "1", id "1" becomes "0" and "0" becomes "1". Any other id also
			// becomes the choose value.
			if(mChooseValue.equals(dc.id)){
				dc.id = "0";
			}else{
				dc.id = mChooseValue;
			}
			// The same mutated context is stored back under this field's id as a value that came
			// from a choice.
			mActivity.setDataContextFromChoose(ChooseFieldsItem.this.getId(), dc);
		}
			
	}

}
