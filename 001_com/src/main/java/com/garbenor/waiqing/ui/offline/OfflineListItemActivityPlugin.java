/*
 * Turns a ListItemActivity into a list of locally stored upload data. The data is read on a
 * background thread through a handle plugin, which is the first registered
 * OfflineUploadDataHandlePlugin or, failing that, a SimpleOfflineUploadDataHandlePlugin registered
 * on demand. The upload data is kept by id in mOfflineUploadDatas, which the simple handle plugin
 * writes into as well. A wrapping adapter uses that map to draw each row's status icon, error text
 * and delete button. The plugin also adds an upload-all tab button and applies the removed,
 * updated and status-changed notifications to the list.
 */
package com.garbenor.waiqing.ui.offline;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OfflineListItemActivityPlugin extends ActivityPlugin<ListItemActivity<?>> 
		implements ListItemActivity.DeleteDataPlugin,
			ListItemActivity.LaunchFillActivityBundlePlugin,TabButtonClickActivityPlugin,
			ListItemActivity.OnDraftPerspectiveActivityPlugin,
			BaseActivity.ActivityEventHandler,View.OnClickListener,ListItemActivity.SetAdapterWrapPlugin{
	
	// 离线上传错误
	private HashMap<String, OfflineUploadData> mOfflineUploadDatas = new HashMap<String, OfflineUploadData>();
	/**
	 * Stays false unless the activity implements OfflineDeleteBtnShower. While false, the delete
	 * button is shown only on rows whose upload failed.
	 */
	private boolean mIsOfflineDeleteBtnAlwaysShow;
	
	@Override
	protected void onAttachActivity(ListItemActivity<?> activity) {
		super.onAttachActivity(activity);
		if(mActivity instanceof OfflineDeleteBtnShower){
			mIsOfflineDeleteBtnAlwaysShow = ((OfflineDeleteBtnShower)mActivity).isOfflineDeleteBtnAlwaysShow();
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		// The upload-all button is added unless the intent explicitly sets Extra_CanUpload to
		// false.
		if(tba != null && mActivity.getIntent().getBooleanExtra(OfflineManager.Extra_CanUpload, true)){
			tba.addItem(R.string.all_upload, R.drawable.tab_btn_upload);
		}
		mActivity.setNoResultTextId(R.string.offline_no_data);
		mActivity.disableRefresh();
		mActivity.registerActivityEventHandlerEx(WQEventCode.Notify_OfflineUploadDataRemoved, this);
		mActivity.registerActivityEventHandlerEx(WQEventCode.Notify_OfflineUploadDataUpdated, this);
		mActivity.registerActivityEventHandlerEx(WQEventCode.Notify_OfflineUploadDataStatusChanged, this);
		
		// add button
		if(mActivity.getAddAdapter() == null){
			// An Add text button is placed in the title only when the activity has no add adapter
			// and the title-right slot is empty. Clicks on it are recognised in onClick by
			// comparing the view with that slot.
			if(mActivity.getBaseScreen().getViewTitleRight() == null){
				View v = mActivity.addTextButtonInTitleRight(R.string.add);
				if(v != null){
					v.setOnClickListener(this);
				}
			}
		}
		
		loadOfflineUploadDatas();
		
		if(mActivity.getBaseScreen().getBaseAttribute().mHasTitle){
			TextView tvTitle = mActivity.getBaseScreen().getTextViewTitle();
			// The function name is used only as a fallback for a title that is still blank.
			if(tvTitle != null && TextUtils.isEmpty(tvTitle.getText())){
				String funName = FunUtils.getFunName(mActivity);
				if(!TextUtils.isEmpty(funName)){
					tvTitle.setText(funName);
				}
			}
		}
	}
	
	@Override
	public BaseAdapter onWrapSetAdapter(BaseAdapter adapter) {
		return new OfflineAdapterWrapper(adapter);
	}
	
	@Override
	public void onHandleLaunchFillActivityBundle(Bundle b) {
		// The "data" extra is cast to BaseItem. If upload data is recorded for its id, that data's
		// sub-error is passed on under "error".
		Object oc = b.getSerializable("data");
		if(oc != null){
			OfflineUploadData data = mOfflineUploadDatas.get(((BaseItem)oc).getId());
			if(data != null){
				b.putString("error", data.mUploadSubError);
			}
		}
	}
	
	@Override
	public boolean onDeleteData(final IDObject item) {
		// Returns true at once, before the user answers. Deletion happens only when the positive
		// button is pressed.
		mActivity.showYesNoDialog(R.string.dialog_delete_offline, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					deleteOfflineUploadData(item);
				}
			}
		});
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Only rows whose upload failed get the item set as the delete button's tag, because
		// getView clears it first. A null tag is therefore ignored.
		if(v.getId() == R.id.btnDelete){
			Object item = v.getTag();
			if(item != null && item instanceof IDObject){
				onDeleteData((IDObject)item);
			}
		}else if(v == mActivity.getBaseScreen().getViewTitleRight()){
			mActivity.launchFillActivityClass();
		}
	}
	
	protected void deleteOfflineUploadData(IDObject item){
		OfflineManager.getInstance().deleteUploadData(mActivity.getParentFunId(), item.getId(), this);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final void loadOfflineUploadDatas(){
		mActivity.showXProgressDialog();
		// The request values are built on the main thread before the work moves to the background.
		final HashMap<String, String> params = mActivity.buildHttpValues();
		// 在后台读取离线数据，读取完成后回到主线程刷新列表
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				try {
					// On failure the stack trace is printed and only the progress dialog is
					// closed, so the current list stays as it is.
					final List datas = getHandlePlugin().readOfflineUploadDatas(params);
					XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							mActivity.dismissXProgressDialog();
							onOfflineUploadDataLoaded(datas);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							mActivity.dismissXProgressDialog();
						}
					});
				}
			}
		});
	}
	
	public OfflineUploadData getOfflineUploadData(Object item){
		// Looks up by the item's IDObject id and returns null when no upload data is recorded for
		// it.
		return mOfflineUploadDatas == null ? null : mOfflineUploadDatas.get(((IDObject)item).getId());
	}
	
	protected void onOfflineUploadDataLoaded(List data){
		// After the rows are replaced, the handle plugin updates whether the upload-all button is
		// enabled.
		mActivity.getSetAdapter().replaceAll(data);
		getHandlePlugin().onOfflineUploadDataChanged();
	}
	
	public void onOfflineUploadDataUpdated(OfflineUploadData data){
		getHandlePlugin().onOfflineUploadDataUpdated(data);
	}
	
	public void onOfflineUploadDateDeleted(String dataId){
		getHandlePlugin().onOfflineUploadDataDeleted(dataId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public OfflineUploadDataHandlePlugin getHandlePlugin(){
		OfflineUploadDataHandlePlugin p = null;
		// Only the first registered handle plugin is used. When none exists, a simple one is
		// registered so that later calls find it and do not create another.
		for(OfflineUploadDataHandlePlugin handle : mActivity.getPlugins(OfflineUploadDataHandlePlugin.class)){
			p = handle;
			break;
		}
		if(p == null){
			SimpleOfflineUploadDataHandlePlugin<?> spi = new SimpleOfflineUploadDataHandlePlugin<Object>();
			mActivity.registerPlugin(spi);
			p = spi;
		}
		return p;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		int code = event.getEventCode();
		if(code == WQEventCode.Notify_OfflineUploadDataUpdated){
			OfflineUploadData data = event.findParam(OfflineUploadData.class);
			
			onOfflineUploadDataUpdated(data);
		}else if(code == WQEventCode.Notify_OfflineUploadDataRemoved){
			String dataId = event.findParam(String.class);
			
			onOfflineUploadDateDeleted(dataId);
		}else if(code == WQEventCode.Notify_OfflineUploadDataStatusChanged){
			OfflineUploadData data = event.findParam(OfflineUploadData.class);
			if(data != null){
				// A status change stores the newer data and redraws the list without reloading it.
				mOfflineUploadDatas.put(data.getId(), data);
			}
			mActivity.getSetAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,
			TabButtonAdapter.TabButtonInfo tbi) {
		boolean bHandle = false;
		// Matched by icon, which identifies the button added in onPostCreate. Other tab buttons
		// are reported as not handled.
		if(tbi.mIcon == R.drawable.tab_btn_upload){
			OfflineManager.getInstance().requestUploadData(mActivity.getParentFunId());
			
			bHandle = true;
		}
		return bHandle;
	}
	
	@Override
	public boolean onCheckUseDraft() {
		return false;
	}
	
	private class OfflineAdapterWrapper extends AdapterWrapper{

		public OfflineAdapterWrapper(ListAdapter wrapped) {
			super(wrapped);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The wrapped adapter builds the row, and the offline status is then drawn on top of
			// it.
			View v = super.getView(position, convertView, parent);
			
			BaseItem item = (BaseItem)getItem(position);
			
			View viewDelete = v.findViewById(R.id.btnDelete);
			TextView tvError = (TextView)v.findViewById(R.id.tvError);
			// The status text defaults to tvType, and an activity implementing
			// OfflineStatusTextViewProvider can name another view.
			int tvStatusId = R.id.tvType;
			if(mActivity instanceof OfflineStatusTextViewProvider){
				OfflineStatusTextViewProvider p = (OfflineStatusTextViewProvider)mActivity;
				tvStatusId = p.getOfflineStatusTextViewId();
			}
			TextView tvStatus = (TextView)v.findViewById(tvStatusId);
			if(tvStatus != null && viewDelete != null){
				// Recycled rows may carry an earlier row's button, tag or error state, so these
				// are reset before the status is applied.
				if(!mIsOfflineDeleteBtnAlwaysShow){
					viewDelete.setVisibility(View.GONE);
				}
				viewDelete.setTag(null);
				if(tvError != null){
					tvError.setVisibility(View.GONE);
				}
				updateOfflineStatus(item, tvStatus, tvError, viewDelete);
			}
			
			return v;
		}
		
		protected void updateOfflineStatus(BaseItem item,TextView tvStatus,TextView tvError,View viewDelete){
			OfflineUploadData data = getOfflineUploadData(item);
			if(data != null){
				// A "#" placeholder is drawn as the status icon, followed by a space and the
				// existing text. For example, "Visit" becomes the icon followed by " Visit".
				final SpannableStringBuilder ssb = new SpannableStringBuilder();
				int imageSpanResId = generateOfflineStatusIcon(tvError, viewDelete, item, data);
				
				// A zero result, which can only come from an overriding onHandleErrorText, leaves
				// the text without an icon.
				if(imageSpanResId != 0){
					ssb.append("#");
					ssb.setSpan(new ImageSpan(tvStatus.getContext(), imageSpanResId, ImageSpan.ALIGN_BASELINE), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(" ");
				}
				
				ssb.append(tvStatus.getText());
				tvStatus.setText(ssb);
			}
		}
		
		public OfflineUploadData getOfflineUploadData(BaseItem item){
			OfflineUploadData data = null;
			// Reads from the first registered list plugin, which is not necessarily the enclosing
			// instance.
			for(OfflineListItemActivityPlugin p : mActivity.getPlugins(OfflineListItemActivityPlugin.class)){
				data = p.getOfflineUploadData(item);
				break;
			}
			return data;
		}
		
		protected final int generateOfflineStatusIcon(TextView tvError,View viewDelete,BaseItem item,OfflineUploadData data){
			int res = 0;
			// Priority order: an upload in progress shows the uploading tag, no error shows the
			// upload tag, and only an error wires the delete button to this row's item.
			if(OfflineManager.getInstance().isDataUploading(mActivity.getParentFunId(), data.getId())){
				res = R.drawable.off_tag_uploading;
			}else{
				if(TextUtils.isEmpty(data.mUploadError)){
					res = R.drawable.off_tag_upload;
				}else{
					if(viewDelete != null){
						viewDelete.setFocusable(false);
						viewDelete.setOnClickListener(OfflineListItemActivityPlugin.this);
						viewDelete.setTag(item);
					}
					
					res = onHandleErrorText(tvError, viewDelete, item, data);
				}
			}
			return res;
		}
		
		/**
		 * Shows the delete button and the error text, and returns the error tag. Subclasses can
		 * override this to change how errors are shown.
		 */
		protected int onHandleErrorText(TextView tvError,View viewDelete,BaseItem item,OfflineUploadData  data){
			if(viewDelete != null){
				viewDelete.setVisibility(View.VISIBLE);
			}
			
			if(tvError != null){
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(data.mUploadError);
			}
			return R.drawable.off_tag_wrong;
		}
		
	}
	
	/**
	 * Implemented by the activity; its answer is read once, when the plugin is attached.
	 */
	public interface OfflineDeleteBtnShower{
		public boolean isOfflineDeleteBtnAlwaysShow();
	}
	
	public interface OfflineStatusTextViewProvider{
		public int getOfflineStatusTextViewId();
	}
	
	/**
	 * Supplies the offline rows and reacts to each change; the list plugin forwards its load
	 * results and notifications here.
	 */
	public interface OfflineUploadDataHandlePlugin<E> extends ActivityBasePlugin{
		public List<E> readOfflineUploadDatas(HashMap<String, String> params);
		public void onOfflineUploadDataUpdated(OfflineUploadData data);
		public void onOfflineUploadDataDeleted(String dataId);
		public void onOfflineUploadDataChanged();
	}
	
	/**
	 * Reads rows through OfflineManager for the activity's parent function and item class. It
	 * writes into the list plugin's upload-data map so that row status stays in step with the
	 * list.
	 */
	public static class SimpleOfflineUploadDataHandlePlugin<E> extends ActivityPlugin<ListItemActivity<E>> 
			implements OfflineUploadDataHandlePlugin<E>{
		
		public void loadOfflineUploadDatas(){
			for(OfflineListItemActivityPlugin p : mActivity.getPlugins(OfflineListItemActivityPlugin.class)){
				p.loadOfflineUploadDatas();
				break;
			}
		}
		
		@Override
		public List<E> readOfflineUploadDatas(HashMap<String, String> params) {
			return OfflineManager.getInstance().readUploadDatas(mActivity.getParentFunId(), 
					mActivity.getItemClass(), params,getOfflineUploadDatas());
		}
		
		@Override
		public void onOfflineUploadDataUpdated(OfflineUploadData data) {
			// When Extra_ListReloadWhenAdd is true, the whole list is read again. Otherwise only
			// the changed data is converted and placed at position 0.
			if(mActivity.getIntent().getBooleanExtra(OfflineManager.Extra_ListReloadWhenAdd, false)){
				loadOfflineUploadDatas();
			}else{
				getOfflineUploadDatas().put(data.getId(), data);
				E item = (E) OfflineManager.getInstance().uploadDataToItem(mActivity.getParentFunId(), data,mActivity.getItemClass());
				// If the data converts to no item, the map still holds it but the list is left
				// unchanged.
				if(item != null){
					mActivity.getSetAdapter().updateOrInsertItem(0, item);
					onOfflineUploadDataChanged();
				}
				
			}
		}

		@SuppressWarnings({ "unchecked"})
		@Override
		public void onOfflineUploadDataDeleted(String dataId) {
			// The row whose id matches is removed, and the upload-all button state is then
			// re-evaluated.
			mActivity.getSetAdapter().removeItemById(dataId);
			onOfflineUploadDataChanged();
		}
		
		@Override
		public void onOfflineUploadDataChanged() {
			TabButtonAdapter tba = mActivity.getTabButtonAdapter();
			if(tba != null){
				// Enabled only while the list has rows, so removing the last row disables
				// upload-all.
				tba.setEnableItem(R.string.all_upload, mActivity.getSetAdapter().getCount() > 0);
			}
		}
		
		@SuppressWarnings({ "unchecked"})
		public HashMap<String,OfflineUploadData> getOfflineUploadDatas(){
			HashMap<String,OfflineUploadData> map = null;
			for(OfflineListItemActivityPlugin p : mActivity.getPlugins(OfflineListItemActivityPlugin.class)){
				map = p.mOfflineUploadDatas;
				break;
			}
			// Without a list plugin, a new empty map is returned that is kept nowhere, so anything
			// put into it is lost.
			if(map == null){
				map = new HashMap<String, OfflineUploadData>();
			}
			return map;
		}
	}
}
