/*
 * Builds the offline data screen and drives a download or update of each data set. onCreate lays
 * out one row per url in three fixed groups, using a provider's custom view when it supplies one
 * and the stock item layout otherwise. Each row gets an OfflineDataDownloadHandler, stored by url,
 * which sets the row's button state from OfflineManager and refreshes it when a download event
 * ends. The Download button opens a dialog listing every provider that wants a dialog item. Any
 * urls still ticked there are then fully downloaded through their handlers.
 */
package com.garbenor.waiqing.ui.offline;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class OfflineActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Bound by FinalActivity.initInjectedView in onCreate, so it is null until that call.
	 */
	@ViewInject(idString="btDownLoad")
	View mButtonDownLoad;
	private OfflineManager mOfflineManager = OfflineManager.getInstance();
	
	private Dialog mDialog;
	
	/**
	 * Urls ticked in the open dialog; showDialog refills it with every listed url, so all items
	 * start ticked.
	 */
	private List<String> mUrlList = new ArrayList<String>();
	
	/**
	 * One handler per url laid out in onCreate; the dialog and the callback reach rows only
	 * through this map, so a url with no entry is silently skipped.
	 */
	private HashMap<String, OfflineDataDownloadHandler> mMapUrlToDownloadHandler =
			new HashMap<String, OfflineDataDownloadHandler>();
	
	/**
	 * Given to custom provider views; its activity reference is cleared in onDestroy.
	 */
	private OfflineActivityCallbackImpl mCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subscribes to download events so onEventRunEnd can report failures.
		addAndManageEventListener(OfflineManager.Event_DownloadOfflineData);
		
		// Must run before mButtonDownLoad is used on the next line.
		FinalActivity.initInjectedView(this);
		
		mButtonDownLoad.setOnClickListener(this);
		
		mCallback = new OfflineActivityCallbackImpl();
		mCallback.mActivity = this;
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.viewOfflineData);
		// Each inner list is a visual group; only the first row of a group after the first gets a
		// gap.
		List<List<String>> mSorts = new ArrayList<List<String>>();
		List<String> temp = new ArrayList<String>();
		temp.add("/offline/downclient");
		temp.add("/offline/downgoods");
		mSorts.add(temp);
		temp = new ArrayList<String>();
		temp.add("/offline/downclientorder");
		mSorts.add(temp);
		temp = new ArrayList<String>();
		temp.add("/offline/downpatrol");
		mSorts.add(temp);
		
		// Traced: downclient and downgoods get no margin, then the flag is set, so downclientorder
		// and downpatrol each get 15dp above.
		boolean needTopMargin = false;
		for(List<String> temps:mSorts){
			for (String url : temps) {
				
				OfflineDataDownloadUIProvider p = OfflineManager.getInstance().getOfflineDataDownloadUIProvider(url);
				
				View v = null;
				// A custom provider may return null here, which falls back to the stock row layout
				// below.
				if( p instanceof OfflineDataDownloadUICustomProtocol ){
					v = ((OfflineDataDownloadUICustomProtocol) p).getCustomView(this, mCallback);
				}
				if (v == null) {
					v = SystemUtils.inflate(this, R.layout.offline_download_data_item);
				}	
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if(needTopMargin){
					needTopMargin = false;
					lp.topMargin = WUtils.dipToPixel(15);
				}
				
				ll.addView(v, lp);
				
				//存储 v, url ,p
				try {
					// If the handler constructor throws, the row stays on screen but has no map
					// entry, so dialog downloads and callback refreshes skip that url.
					mMapUrlToDownloadHandler.put(url, new OfflineDataDownloadHandler(v, url, p));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			needTopMargin = true;
		}
		WUtils.initBottomTabUI(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.offline_data;
		attribute.mActivityLayoutId = R.layout.offline_activity;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cuts the callback's link to this activity, so later requestUpdateUI calls do nothing.
		mCallback.mActivity = null;
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if(id == R.id.btDownLoad){
			showDialog();
		}else if(id == R.id.btnDialogCancel){
			dismissDialog();
		}else if(id == R.id.btnDialogDownload){
			// Also guarded by checkDownloadList, which makes this button unclickable while nothing
			// is ticked.
			if(mUrlList.size() <= 0)
				return;
			for (String url : mUrlList) {
				// Dialog downloads are always full, so they start even while that url is already
				// downloading.
				requestDownload(url , true);
			}
			dismissDialog();
		}
	}
	
	
	/**
	 * Enables the dialog's download button only while at least one url is ticked; assumes mDialog
	 * is showing.
	 */
	private void checkDownloadList(){
		TextView tv = (TextView) mDialog.findViewById(R.id.btnDialogDownload);
		if(mUrlList.size() > 0){
			tv.setClickable(true);
			tv.setTextColor(getResources().getColorStateList(R.color.selector_dialog_ok_btn_text_light_red));
		}else{
			tv.setClickable(false);
			tv.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	/**
	 *  类似于OfflineDataDownloadHandler.requestDownload()
	 * @param url
	 * @param bFull
	 */
	private void requestDownload(String url,boolean bFull){
		// Looks up the row's handler, so only urls laid out in onCreate can be downloaded.
		OfflineDataDownloadHandler h = mMapUrlToDownloadHandler.get(url);
		if(h != null)
			h.requestDownload(bFull);
	}
	
	protected void showDialog(){
		// A new dialog is built on each open, so ticks do not carry over between openings.
		mDialog = new Dialog(this, R.style.dialog);
		mDialog.setContentView(R.layout.offline_download_dialog);
		mDialog.findViewById(R.id.btnDialogCancel).setOnClickListener(this);
		mDialog.findViewById(R.id.btnDialogDownload).setOnClickListener(this);

		mUrlList.clear();
		LinearLayout ll = (LinearLayout) mDialog.findViewById(R.id.viewData);
		for(Map.Entry<String, OfflineDataDownloadUIProvider> e : OfflineManager.getInstance()
				.getOfflineDataDownloadUIProviders()){
			if(e.getValue().isShowDialogItem()){
				View v = SystemUtils.inflate(this, R.layout.offline_download_dialog_item);
				// Final so the click listener below toggles this row's url in mUrlList.
				final String url = e.getKey();
				v.setTag(url);
				
				TextView tvName = (TextView) v.findViewById(R.id.tvName); 
				tvName.setText(e.getValue().getDialogName());
				mUrlList.add(url);
				ll.addView(v, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
						if(mUrlList.contains(url)){
							mUrlList.remove(url);
							ivCheck.setImageResource(R.drawable.gen_icon_check);
						}else{
							mUrlList.add(url);
							ivCheck.setImageResource(R.drawable.gen_icon_check_s);
						}
						checkDownloadList();
					}
				});
			}
		}
		mDialog.show();
	}
	
	protected void dismissDialog(){
		if(mDialog != null)
			mDialog.dismiss();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.isEventCode(OfflineManager.Event_DownloadOfflineData)){
			if(!event.isSuccess()){
				mToastManager.show(R.string.download_fail);
			}
		}
	}

	/**
	 * Ties one row view to its url and provider: it picks the button state from OfflineManager and
	 * registers as an activity plugin to refresh when that url's download event ends.
	 */
	private class OfflineDataDownloadHandler implements View.OnClickListener , BaseActivity.OnActivityEventEndPlugin{
		View mView;
		String mUrl;
		OfflineDataDownloadUIProvider mProvider;
		
		TextView mTextViewName;
		View mBtnUpdate;
		ProgressBar mProgressBar;
		TextView mTextViewUpdate;
		TextView mTextViewTime;
		
		
		public OfflineDataDownloadHandler(View v,String url,OfflineDataDownloadUIProvider provider){
			mUrl = url;
			mView = v;
			mProvider = provider;
			
			mTextViewName = (TextView) v.findViewById(R.id.tvName);
			mBtnUpdate = v.findViewById(R.id.viewUpdate);
			mProgressBar = (ProgressBar) v.findViewById(R.id.pb);
			mTextViewUpdate = (TextView) v.findViewById(R.id.tvUpdate);
			mTextViewTime = (TextView) v.findViewById(R.id.tvTime);
			
			mBtnUpdate.setOnClickListener(this);
			mTextViewName.setText(provider.getName());
			
			// Without this registration onActivityEventEnd is never called and the row would not
			// leave its downloading state.
			registerPlugin(this);
			
			updateUI(true);
		}
		
		/**
		 * isInit true works the state out from OfflineManager: a stored time of 0 means never
		 * downloaded, which gives the download or downloading state, and otherwise the update or
		 * updating state with the last time shown; false means a download just succeeded and shows
		 * the up-to-date state.
		 */
		private void updateUI(boolean isInit){
			if(isInit){
				if( mOfflineManager.getDownloadDataTime(mUrl) == 0 ){
					if (mOfflineManager.isDownloading(mUrl)) {
						setStateDownLoading(mBtnUpdate, mProgressBar,mTextViewUpdate);
					} else {
						setStateDownLoad(mBtnUpdate, mProgressBar,mTextViewUpdate);
					}
					mTextViewTime.setText(R.string.offline_no_download);
				}else{
					if (mOfflineManager.isDownloading(mUrl)) {
						setStateUpdating(mBtnUpdate, mProgressBar,
								mTextViewUpdate);
					} else {
						setStateUpdate(mBtnUpdate, mProgressBar,
								mTextViewUpdate);
					}
					mTextViewTime.setText(getString(R.string.offline_recent_update_time,
							DateFormatUtils.formatBarsYMdHm(mOfflineManager.getDownloadDataTime(mUrl))));
				}
			}else{
				setStateIsNew(mBtnUpdate, mProgressBar,mTextViewUpdate);
				mTextViewTime.setText(getString(R.string.offline_recent_update_time,
						DateFormatUtils.formatBarsYMdHm(mOfflineManager.getDownloadDataTime(mUrl))));
			}
			
			// Custom providers get the last say over the row after the stock widgets are set.
			if( mProvider instanceof OfflineDataDownloadUICustomProtocol ){
				((OfflineDataDownloadUICustomProtocol)mProvider).onUpdateView(OfflineActivity.this, mView);
			}
		}

		@Override
		public void onClick(View v) {

			// A custom provider that returns true has handled the click itself; otherwise a
			// partial download is requested.
			if(mProvider instanceof OfflineDataDownloadUICustomProtocol
					&& ((OfflineDataDownloadUICustomProtocol)mProvider).onUpdateBtnClicked(OfflineActivity.this, v)){

			}else{
				requestDownload( false);
			}
		}

		private void requestDownload(boolean bFull){
			// A full request always goes through, but a partial one is dropped while this url is
			// already downloading, so repeated taps do not stack requests.
			if(bFull || !mOfflineManager.isDownloading(mUrl)){
				mOfflineManager.requestDownload(mUrl, mProvider.getDownloadItemClass(), bFull);
				// Re-reads the manager so the row switches to its downloading or updating state.
				updateUI(true);
			}
		}
		
		@Override
		public void onActivityEventEnd(Event event) {
			if(event.isEventCode(OfflineManager.Event_DownloadOfflineData)){
				// The url is expected as the event's first parameter; events for other urls are
				// ignored.
				String url = (String)event.getParamAtIndex(0);
				if( mUrl.equals(url) ){
					// Success gives updateUI(false), the up-to-date state; failure gives
					// updateUI(true), which recomputes from the manager's stored time.
					updateUI( !event.isSuccess() );
						
				}
			}
		}
		
	}
	
	private void setStateDownLoad(View view, ProgressBar bar, TextView textView){
		view.setBackgroundResource(R.drawable.btn_h60_blue);
		bar.setVisibility(View.GONE);
		textView.setText(R.string.offline_download);
		textView.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Restores clickability that setStateIsNew removes; the downloading states leave it unchanged.
	 */
	private void setStateUpdate(View view, ProgressBar bar, TextView textView){
		view.setBackgroundResource(R.drawable.btn_h60_green);
		bar.setVisibility(View.GONE);
		textView.setText(R.string.offline_update);
		textView.setTextColor(getResources().getColor(R.color.white));
		view.setClickable(true);
	}
	
	private void setStateDownLoading(View view, ProgressBar bar, TextView textView){
		view.setBackgroundResource(R.drawable.btn_h60_blue);
		bar.setVisibility(View.VISIBLE);
		textView.setText(R.string.offline_downloading);
		textView.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void setStateUpdating(View view, ProgressBar bar, TextView textView){
		view.setBackgroundResource(R.drawable.btn_h60_green);
		bar.setVisibility(View.VISIBLE);
		textView.setText(R.string.offline_updating);
		textView.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Up to date: drops the button background and makes it unclickable until another state turns
	 * it back on.
	 */
	private void setStateIsNew(View view, ProgressBar bar, TextView textView){
		view.setBackgroundDrawable(null);
		bar.setVisibility(View.GONE);
		textView.setText(R.string.offline_isnew);
		textView.setTextColor(getResources().getColor(R.color.gray));
		view.setClickable(false);
	}
	
	/**
	 * Static so it reaches the activity only through mActivity, which onDestroy nulls.
	 */
	private static class OfflineActivityCallbackImpl extends OfflineActivityCallback{
		OfflineActivity mActivity;
		
		@Override
		public void requestUpdateUI(String url) {
			if(mActivity != null){
				OfflineDataDownloadHandler dh = mActivity.mMapUrlToDownloadHandler.get(url);
				if(dh != null){
					dh.updateUI(true);
				}
			}
		}
		
	}
}
