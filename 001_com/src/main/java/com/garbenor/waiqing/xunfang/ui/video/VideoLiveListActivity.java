/*
 * Lists live videos fetched from "/live/index/list" with status=1 in a pull-to-refresh list. A
 * header row above the list shows how many entries are loaded and is hidden when the list is
 * empty. Tapping an entry opens the live player, asking for confirmation first when the device is
 * online but not on Wi-Fi. A host leaving or starting a broadcast triggers a reload. The first
 * XunFangManager decides whether a settings button appears in the title bar, and it is checked
 * again when that button is pressed.
 */
package com.garbenor.waiqing.xunfang.ui.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.SimpleActivityContentStatusViewProvider;
import com.garbenor.core.SimpleContentStatusViewProvider;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.settings.SettingActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.vediolive.OnLivePlayActivity;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.xunfang.XunFangManager;
import com.garbenor.waiqing_xunfang.R;

import java.util.HashMap;
import java.util.Iterator;

import net.tsz.afinal.annotation.view.ViewInject;

public class VideoLiveListActivity extends SimplePullToRefreshActivity<VideoInfo>{

	/**
	 * Replaces the default empty-state view with this module's own layout.
	 */
	public static class ExSimpleNoResultViewProvider implements ContentStatusViewProvider.NoResultViewProvider{

		@Override
		public View createNoResultView(Context context) {
			return SystemUtils.inflate(context, R.layout.xunfang_vedioback_nosearchresult);
		}
		
	}
	
	private static class VideoRecordAdapter extends SetBaseAdapter<VideoInfo>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// buildConvertView reuses convertView or inflates the record layout and attaches a
			// ViewHoder as its tag, which is read back on the next line.
			View view = buildConvertView(ViewHoder.class, convertView, parent.getContext(), R.layout.xunfang_video_adapter_record);
			ViewHoder vh = (ViewHoder)view.getTag();
			vh.update((VideoInfo)getItem(position));
			return view;
		}
		
		
		
	}
	
	/**
	 * Hideable one-row header that observes the record adapter's item count and shows that count.
	 */
	private static class HeaderAdapter extends HideableAdapter implements SetBaseAdapter.ItemObserver{

		private int number;
		
		public HeaderAdapter() {
			// Starts hidden, so no "0" header flashes before the first load.
			setIsShow(false);
		}
		public void setNumber(int number) {
			this.number = number;
			// Forces a redraw so the header text picks up the new count.
			notifyDataSetChanged();
		}
		@Override
		public void onItemCountChanged(SetBaseAdapter<?> adapter) {
			// A count of 5 sets number to 5 and shows the header. A later count of 0 only hides
			// it, so number keeps 5 until a non-zero count replaces it.
			if(adapter.getCount() > 0){
				setNumber(adapter.getCount());
				setIsShow(true);
			}else{
				setIsShow(false);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.xunfang_video_adapter_header);
			}
			((TextView)convertView).setText(WUtils.getString(
					R.string.xunfang_video_back_number, number));
			return convertView;
		}
	}
	
	/**
	 * Views are bound by the injector from the ids in xunfang_video_adapter_record.
	 */
	private static class ViewHoder{
		@ViewInject(id = R.id.imgvideo)
		ImageView imgvideo;
		@ViewInject(id = R.id.tvname)
		TextView tvname;
		@ViewInject(id = R.id.tvdep)
		TextView tvdep;
		@ViewInject(id = R.id.tvinterrupt)
		TextView tvinterrupt;
		@ViewInject(id = R.id.tvtime)
		TextView tvtime;
		@ViewInject(id = R.id.tvtimelength)
		TextView tvtimelength;
		public void update(VideoInfo info){
			// Loads the cover image from the record's cover value, using default_pic as the
			// placeholder.
			WQApplication.setBitmap(imgvideo, info.cover, R.drawable.default_pic);
			// Requires create_user to have been parsed; a record without it cannot be bound here.
			tvname.setText(info.create_user.name);
			tvdep.setText(info.create_user.dept_name);
			// Despite its name, tvtimelength shows the record's location with a location icon.
			tvtimelength.setText(info.location);
			tvtimelength.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.video_location, 0, 0, 0);
			// The interrupt label is always hidden in this list.
			tvinterrupt.setVisibility(View.GONE);
			// start_time is formatted with the getHms pattern, followed by the localized "started"
			// suffix.
			tvtime.setText(DateFormatUtils.format(info.start_time, DateFormatUtils.getHms())
					+ " "+WUtils.getString(R.string.xunfang_video_startback));
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner must be registered under the same path that pushEventRefresh and
		// pushEventLoad use, or those requests have no handler.
		mEventManager.registerEventRunner("/live/index/list", new SimpleGetListRunner("/live/index/list", VideoInfo.class));
		this.getRefreshView().setBackgroundColor(0xFFeeeeee);
		SimpleContentStatusViewProvider provider = new SimpleActivityContentStatusViewProvider(this);
		provider.setNoResultViewProvider(new ExSimpleNoResultViewProvider());
		this.getPullToRefreshPlugin().setContentStatusViewProvider(provider);
		setNoResultTextId(R.string.xunfang_video_back_nodata);
		// only the first registered manager decides whether settings are offered
		Iterator<XunFangManager> iterator = WQApplication.getManagers(XunFangManager.class).iterator();
		if(iterator.hasNext()){
			XunFangManager patrolLineManager = iterator.next();
			// The button appears only when the control function is present and the QinWu function
			// is absent.
			if(patrolLineManager.ContainFunid(XunFangManager.XunFang_FunId_Control) && !patrolLineManager.ContainFunid(XunFangManager.XunFang_FunId_QinWu)){
				addTextButtonInTitleRight(com.garbenor.waiqing.ui.daka.R.string.setting);
			}
		}
		// Subscribes to host leave and host start events so onEventRunEnd sees them.
		addAndManageEventListener(VedioEvent.ACTION_HOST_LEAVE);
		addAndManageEventListener(VedioEvent.ACTION_HOST_START);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == VedioEvent.ACTION_HOST_LEAVE ||
				event.getEventCode() == VedioEvent.ACTION_HOST_START){
			// Either host event reloads the list so entries that started or ended appear or
			// disappear.
			startRefreshCancelPre();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.xunfang_video_back;
		ba.mActivityLayoutId = R.layout.xunfang_video_pulltorefreshactivity;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Rechecks the same condition as onCreate before opening settings, so a press does nothing
		// if the manager no longer qualifies.
		Iterator<XunFangManager> iterator = WQApplication.getManagers(XunFangManager.class).iterator();
		if(iterator.hasNext()){
			XunFangManager patrolLineManager = iterator.next();
			if(patrolLineManager.ContainFunid(XunFangManager.XunFang_FunId_Control) && !patrolLineManager.ContainFunid(XunFangManager.XunFang_FunId_QinWu)){
				SystemUtils.launchActivity(this, SettingActivity.class);
			}
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The header section is added first so it sits above the records.
		SectionAdapter adapter = new SectionAdapter();
		HeaderAdapter ha = new HeaderAdapter();
		adapter.addSection(ha);
		SetBaseAdapter<VideoInfo> sba = (SetBaseAdapter<VideoInfo>)super.onCreateAdapter();
		// Registering the header as an observer keeps its count and visibility in step with the
		// records.
		sba.registerItemObserver(ha);
		adapter.addSection(sba);
		return adapter;
	}
	
	@Override
	protected SetBaseAdapter<VideoInfo> onCreateSetAdapter() {
		VideoRecordAdapter adapter = new VideoRecordAdapter();
		// Lets the pull-to-refresh plugin respond to the item count, which is how the empty-state
		// view configured in onCreate is brought in.
		adapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
		return adapter;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		HashMap<String, String> params = new HashMap<String, String>();
		// Refresh and load-more both send status=1, so later pages come from the same filtered
		// set.
		params.put("status", "1");
		pushEventRefresh("/live/index/list",params);
		// Clears the pending new-video notification once the user refreshes the list.
		XunFangManager.cleanNewNofification();
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		super.onStartLoadMore(adapter);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("status", "1");
		pushEventLoad("/live/index/list",params);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof VideoInfo){
			final VideoInfo i = (VideoInfo)item;
			// Three cases: on Wi-Fi, play at once. On another network, ask first. With no network,
			// launch directly without asking.
			if(SystemUtils.isWifi(this)){
				OnLivePlayActivity.lunchActivity(this, i.create_user.uid, i.room_id, i.getId(), i.create_user.name, i.create_user.dept_name, i.location);
			}else{
				if(SystemUtils.isNetworkAvailable(this)){
					showYesNoDialog(R.string.xunfang_video_record_play, R.string.xunfang_video_record_looklater, R.string.xunfang_video_record_tip1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								OnLivePlayActivity.lunchActivity(VideoLiveListActivity.this, i.create_user.uid, i.room_id, i.getId(), i.create_user.name, i.create_user.dept_name, i.location);
							}
							// The dialog is cancelled after either choice, so "look later" only
							// closes it.
							dialog.cancel();
						}
					});
				}else{
					OnLivePlayActivity.lunchActivity(this, i.create_user.uid, i.room_id, i.getId(), i.create_user.name, i.create_user.dept_name, i.location);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 0 reloads the list.
		if(requestCode == 0){
			startRefresh();
		}
	}
	
}
