/*
 * Turns a FillActivity into an offline form. It hides the submit button and adds offline delete,
 * save and upload tab buttons, choosing them by plan form, modify mode and an intent extra. Tab
 * clicks are matched by id and turned into OfflineManager upload or delete calls or a local save.
 * For plan forms it also keeps the delete button and the empty-field check in step with the
 * pat_cli_id, pull-to-refresh and upload data update events.
 */
package com.garbenor.waiqing.ui.offline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.SubmitButtonActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.Iterator;

public class OfflineFillActivityPlugin extends ActivityPlugin<FillActivity> implements TabButtonClickActivityPlugin
							,HttpParamActivityPlugin,PlanPatCliIdGeneratePlugin,BaseActivity.ActivityEventHandler,PullToRefreshPlugin.PullToRefeshStatusListener{
	
	/**
	 * Lets other plugins on the same activity veto the non-plan offline tab buttons.
	 */
	public interface OfflineTabButtonPlugin extends ActivityBasePlugin{
		//当调用 onPostCreate 方法后，如果判断 FillActivity 有 该插件，通过 plugin.isAddOfflineTabButton()
		//判断是否需要自行添加 TabButton
		public boolean isAddOfflineTabButton();
	}
	
	/**
	 * Any registered implementation returning true stops an offline save or upload.
	 */
	public interface OfflineSaveIntercepter extends ActivityBasePlugin{
		public boolean onInterceptSaveOfflineData();
	}
	
	/**
	 * Ids embed the localized label, so clicks must be matched by rebuilding the id with the same
	 * string resource.
	 */
	public static String buildOfflineTabBtnId(int strId){
		return "offline-" + WUtils.getString(strId);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// 隐藏 提交 button
		SubmitButtonActivityPlugin.hideButton(mActivity);
		
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		if(tba != null){
			
			//若不是计划的
			if(! (mActivity instanceof PlanFillActivityProtocol) ){
				// 任一 OfflineTabButtonPlugin 返回 false 时，不添加 TabButtonInfo
				boolean bAdd = true;
				// Every plugin is asked even after a false, and a single false removes all offline
				// buttons.
				Iterator<OfflineTabButtonPlugin> i = ((FillActivity)mActivity).getPlugins(OfflineTabButtonPlugin.class).iterator();
				while(i.hasNext()){
					OfflineTabButtonPlugin p = i.next();
					if(!p.isAddOfflineTabButton())
						bAdd = false;
				}

				if(bAdd){

					String saveTabBtnId;
					String deleteTabBtnId;
				
					if(mActivity.isModify()){
	
						deleteTabBtnId = buildOfflineTabBtnId(R.string.delete);
						tba.addItem(new TabButtonAdapter.TabButtonInfo(deleteTabBtnId, WUtils.getString(R.string.delete), R.drawable.tab_btn_del));
						
						// Save and upload ids go through addCheckInfoItemEmptyTabBtnTextId before
						// being added; delete does not.
						saveTabBtnId = mActivity.addCheckInfoItemEmptyTabBtnTextId(buildOfflineTabBtnId(R.string.save));
						tba.addItem(new TabButtonAdapter.TabButtonInfo(saveTabBtnId, WUtils.getString(R.string.save), R.drawable.tab_btn_done));
						
						//增加控制上传按钮是否显示
						Intent intent = mActivity.getIntent();
						// Upload is offered unless the caller sets the extra to false.
						boolean canUpload = intent.getBooleanExtra(OfflineManager.Extra_CanUpload, true);
						if(canUpload){
							String uploadTabBtnId = mActivity.addCheckInfoItemEmptyTabBtnTextId(buildOfflineTabBtnId(R.string.upload));
							tba.addItem(new TabButtonAdapter.TabButtonInfo(uploadTabBtnId, WUtils.getString(R.string.upload), R.drawable.tab_btn_upload));
						}
	
					}else{
						saveTabBtnId = mActivity.addCheckInfoItemEmptyTabBtnTextId(buildOfflineTabBtnId(R.string.save));
						tba.addItem(new TabButtonAdapter.TabButtonInfo(saveTabBtnId, WUtils.getString(R.string.save), R.drawable.tab_btn_done));
					}
				}
				
			}else{
				
				WUtils.showView(mActivity, R.id.hlv);
				String deleteTabBtnId = buildOfflineTabBtnId(R.string.delete);
				
				PlanFillActivityProtocol p = (PlanFillActivityProtocol) mActivity;
				// Plan type 1 gets no delete button at all.
				if (p.getPlanType() != 1){
					
					tba.addItem(new TabButtonAdapter.TabButtonInfo(deleteTabBtnId, WUtils.getString(R.string.delete), R.drawable.tab_btn_del));
					String pat_cli_id = p.getPatCliId();
					
					// A plan record with no pat_cli_id has nothing to delete yet;
					// onPlanPatCliIdGenerated shows the button later.
					if( TextUtils.isEmpty(pat_cli_id)){
						tba.hideItem(deleteTabBtnId);
					}
				}
				
				((FillActivity)mActivity).getPullToRefreshPlugin()
						.addPullToRefreshStatusListener(this);
				String uploadTabBtnId = mActivity.addCheckInfoItemEmptyTabBtnTextId(buildOfflineTabBtnId(R.string.upload));
				tba.addItem(new TabButtonAdapter.TabButtonInfo(uploadTabBtnId, WUtils.getString(R.string.upload), R.drawable.tab_btn_upload));
				// Upload data updates are copied into the form fields by onHandleEventEnd.
				mActivity.registerActivityEventHandlerEx(WQEventCode.Notify_OfflineUploadDataUpdated, this);
				
				mActivity.checkInfoItemEmpty();
			}
		}
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.getEventCode() == WQEventCode.Notify_OfflineUploadDataUpdated){
			OfflineUploadData data = event.findParam(OfflineUploadData.class);
			// Reloads the form fields from the updated upload data's HTTP values.
			mActivity.setFieldsItemValues(new Propertys(data.mHttpValues));
		}
	}

	@Override
	public void onPlanPatCliIdGenerated(String pat_cli_id) {
		// Shows the delete button once the record has an id.
		mActivity.getTabButtonAdapter().showItem(buildOfflineTabBtnId(R.string.delete));
		mActivity.checkInfoItemEmpty();
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo tbi) {
		
		if(tbi.getId().equals(buildOfflineTabBtnId(R.string.upload))){
			
			// A veto returns false, leaving the click unhandled here.
			if(interceptSaveOfflineData()){
				return false;
			}
			
			// Upload acts only for plan forms or modify mode; a new non-plan form falls through to
			// return false.
			if((mActivity instanceof PlanFillActivityProtocol) || mActivity.isModify()){
				String saveTabBtnId = buildOfflineTabBtnId(R.string.save);
				TabButtonAdapter.TabButtonInfo info = adapter.getItemById(saveTabBtnId);
				// Saves first if this screen has a save button, so the upload takes the latest
				// edits.
				if(info != null){
					mActivity.requestSaveOfflineUploadData();
				}
				OfflineManager.getInstance().requestUploadData(mActivity.getParentFunId(), getOfflineDataId());
				mActivity.finish();
				
				return true;
			}
		}else if(tbi.getId().equals(buildOfflineTabBtnId(R.string.save))){
			
			if(interceptSaveOfflineData()){
				return false;
			}
			
			if(mActivity.isModify()){
				// The dialog does not block: RESULT_OK and the save request below run straight
				// away, before the user taps.
				WUtils.showSaveOfflineSuccessDialog(mActivity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				});
			}else{
				WUtils.showSaveOfflineSuccessDialog(mActivity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((FillActivity)mActivity).onOfflineSaveSuccessDialogBtnClicked();
					}
				});
			}
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.requestSaveOfflineUploadData();
			return true;
		}else if(tbi.getId().equals(buildOfflineTabBtnId(R.string.delete))){
			mActivity.showYesNoDialog(R.string.yes, R.string.no,
					R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// -1 is DialogInterface.BUTTON_POSITIVE, so only the yes button
							// deletes.
							if(which == -1){
								
								OfflineManager.getInstance().deleteUploadData(mActivity.getParentFunId(), getOfflineDataId(), mActivity.generateOfflineTag());
								mActivity.finish();
								
							}
						}
					});
			return true;
		}
		
		
		return false;
	}
	
	/**
	 * 获取离线数据Id
	 */
	public String getOfflineDataId(){
		// Plan forms key their offline data by pat_cli_id; others use the activity's own id.
		String offlineDataId = "";
		if( mActivity instanceof PlanFillActivityProtocol ){
			offlineDataId = ((PlanFillActivityProtocol)mActivity).getPatCliId();
		}else{
			offlineDataId = mActivity.getOfflineDataId();
		}
		return offlineDataId;
	}
	
	/**
	 * Stops at the first interceptor returning true.
	 */
	public boolean interceptSaveOfflineData(){
		Iterator<OfflineSaveIntercepter> i = ((FillActivity)mActivity).getPlugins(OfflineSaveIntercepter.class).iterator();
		while(i.hasNext()){
			OfflineSaveIntercepter p = i.next();
			if(p.onInterceptSaveOfflineData())
				return true;
		}
		return false;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		// Only a new record being saved offline gets a placeholder when location is missing or
		// empty.
		if(mActivity.isSavingOffline() && !mActivity.isModify()){
			String location = values.get("location");
			if(TextUtils.isEmpty(location)){
				values.put("location", WUtils.getString(R.string.offline_no_location));
			}
		}
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		// Rechecks empty fields after a plan form reloads.
		mActivity.checkInfoItemEmpty();
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}

}
