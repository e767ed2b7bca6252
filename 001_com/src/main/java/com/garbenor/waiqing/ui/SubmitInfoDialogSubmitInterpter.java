/*
 * Intercepts a FillActivity submit and shows a dialog listing the activity's submit items as
 * name/value rows. The dialog, list and adapter are built on the first show and reused afterwards.
 * Each show resizes the list to at most 8 rows and replaces the adapter contents. Modify only
 * closes the dialog; Submit asks the activity to continue the submit with this interceptor, then
 * closes it.
 */
package com.garbenor.waiqing.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing_core.R;

import java.util.Collection;

import net.tsz.afinal.annotation.view.ViewInject;

public class SubmitInfoDialogSubmitInterpter extends ActivityPlugin<FillActivity> 
		implements FillActivity.SubmitIntercepter,View.OnClickListener{

	protected Dialog mSubmitInfoDialog;
	protected SubmitInfoAdapter mSubmitInfoAdapter;
	
	@Override
	public boolean onInterceptSubmit() {
		showSubmitInfoDialog(mActivity.getSubmitInfoDialogItems());
		return true;
	}
	
	public static class ViewHolder{

		/**
		 * The annotations name the row layout ids tvName and tvValue that these fields are bound
		 * to.
		 */
		@ViewInject(idString = "tvName")
		public TextView mTextViewName;
		@ViewInject(idString = "tvValue")
		public TextView mTextViewValue;
		
		protected ViewHolder(){
			
		}
	}
	
	public static class SubmitInfoAdapter extends SetBaseAdapter<InfoItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), 
	    			R.layout.adapter_submit_info);
	    	// This cast relies on buildConvertView returning a row whose tag is a ViewHolder.
	    	ViewHolder holder = (ViewHolder) convertView.getTag();
	    	InfoItem ii = (InfoItem) getItem(position);
	    	onUpdateView(holder, ii, position, convertView);
			return convertView;
		}
		
		public void onUpdateView(ViewHolder holder,InfoItem ii,
				int position,View convertView){
			holder.mTextViewName.setText(ii.mName);
			// Items without a displayer show their raw info text. Otherwise the displayer decides
			// how the info is rendered into the value view.
			if(ii.mDisplayer == null){
				holder.mTextViewValue.setText(ii.mInfo);
			}else{
				ii.mDisplayer.displayInfo(holder.mTextViewValue, ii.mInfo);
			}
		}
		
	}
	
	public void showSubmitInfoDialog(Collection<InfoItem> iis){
		if(mSubmitInfoDialog == null){
			mSubmitInfoDialog = new Dialog(mActivity.getDialogContext(), R.style.dialog);
			mSubmitInfoDialog.setContentView(R.layout.dialog_submit_info);
			mSubmitInfoDialog.findViewById(R.id.btnModify).setOnClickListener(this);
			mSubmitInfoDialog.findViewById(R.id.btnSubmit).setOnClickListener(this);
			ListView lv = (ListView) mSubmitInfoDialog.findViewById(R.id.lv);
			mSubmitInfoAdapter = new SubmitInfoAdapter();
			lv.setDivider(null);
			lv.setAdapter(mSubmitInfoAdapter);
			
		}
		// Looked up again on every show because the list from the first-build branch is out of
		// scope here.
		ListView lv = (ListView) mSubmitInfoDialog.findViewById(R.id.lv);
		// Caps the visible rows at 8, so 12 items give an 8-row list that scrolls, while 3 items
		// give a list exactly 3 rows tall.
		setSubmitDialogListViewHeight(lv,Math.min(iis.size(), 8));
		mSubmitInfoAdapter.replaceAll(iis);
		mSubmitInfoDialog.show();
	}
	
	protected void setSubmitDialogListViewHeight(ListView lv,int itemShowCount){
		//item高度30dip
		int height = itemShowCount * SystemUtils.dipToPixel(mActivity, 30);
		ViewGroup.LayoutParams lp = lv.getLayoutParams();
		lp.height = height;
		lv.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnModify){
			if(mSubmitInfoDialog != null){
				mSubmitInfoDialog.dismiss();
			}
		}else if(id == R.id.btnSubmit){
			// The submit continues before the dialog is dismissed. The dialog instance stays built
			// for the next intercept.
			mActivity.continueSubmit(this);
			if(mSubmitInfoDialog != null){
				mSubmitInfoDialog.dismiss();
			}
		}
	}
	
}
