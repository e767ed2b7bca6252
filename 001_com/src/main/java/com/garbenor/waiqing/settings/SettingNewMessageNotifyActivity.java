/*
 * Shows on/off switches for the message, sound and vibrate notification keys, followed by rows
 * contributed by FunctionMessageNotifyUIPlugin managers through NotifyUIBuilder. Tapping a row or
 * one of its child views flips the stored flag for that key, swaps the switch icon and pushes a
 * Setting event whose runner posts the notify extras from IMConfigManager.
 */
package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMConfigManager;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingNewMessageNotifyActivity extends PullToRefreshTabButtonActivity {

	/**
	 * Separate from SettingActivity's flag of the same name; it hides only the new-message row on
	 * this screen.
	 */
	public static boolean ShowMessageNotifySet = true;
	
	private SectionAdapter mSectionAdapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		findViewById(R.id.prlv).setBackgroundColor(getResources().getColor(R.color.bg_setting_color));
		
		mEventManager.registerEventRunner(URLUtils.Setting, new UpdateSettingRunner());
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_new_message_notify;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		InfoItemAdapter infoAdapter = new InfoItemAdapter();
		infoAdapter.setIsLimitNameWidth(false);
		if(ShowMessageNotifySet){
			infoAdapter.addItem(buildInfoItem(
					IMConfigManager.getInstance().getMessageNotifyKey(), R.string.notify_new_message));
		}
		infoAdapter.addItem(buildInfoItem(IMConfigManager.getInstance().getMessageSoundNotifykey(), R.string.notify_voice));
		infoAdapter.addItem(buildInfoItem(IMConfigManager.getInstance().getMessageVibrateNotifyKey(), R.string.notify_vibrate));
		infoAdapter.setOnChildViewClickListener(this);
		mSectionAdapter.addSection(infoAdapter);
		
		infoAdapter = new InfoItemAdapter();
		infoAdapter.setIsLimitNameWidth(false);
		infoAdapter.setOnChildViewClickListener(this);
		// Plugin builders with no items are dropped; the rest are split into those merged into the
		// shared second section and those that each get a section of their own.
		List<NotifyUIBuilder> pis = new ArrayList<SettingNewMessageNotifyActivity.NotifyUIBuilder>();
		List<NotifyUIBuilder> newSections = new ArrayList<NotifyUIBuilder>();
		for(FunctionMessageNotifyUIPlugin p :XApplication.getManagers(FunctionMessageNotifyUIPlugin.class)){
			NotifyUIBuilder b = new NotifyUIBuilder();
			p.buildNotifyUIBuilder(b);
			if(b.items.size() > 0){
				if(b.new_section){
					newSections.add(b);
				}else{
					pis.add(b);
				}
			}
		}
		// Both lists sort by ascending sort_key, so merged rows and extra sections appear in
		// plugin key order.
		Collections.sort(pis);
		Collections.sort(newSections);
		for(NotifyUIBuilder pi : pis){
			infoAdapter.addAll(pi.items);
		}
		// This section is added even when no plugin contributed rows to it.
		mSectionAdapter.addSection(infoAdapter);
		
		for(NotifyUIBuilder b : newSections){
			infoAdapter = new InfoItemAdapter().setIsLimitNameWidth(false);
			infoAdapter.setOnChildViewClickListener(this);
			infoAdapter.addAll(b.items);
			mSectionAdapter.addSection(infoAdapter);
		}
		
		return mSectionAdapter;
	}
	
	/**
	 * Handed to each plugin to fill; every setter returns the builder for chaining, and
	 * addInfoItem builds rows whose switch icon shows the key's current value.
	 */
	public class NotifyUIBuilder implements Comparable<NotifyUIBuilder>{
		int sort_key;
		List<InfoItemAdapter.InfoItem> items = new ArrayList<InfoItemAdapter.InfoItem>();
		boolean new_section;
		public NotifyUIBuilder setSortKey(int key){
			sort_key = key;
			return this;
		}
		public NotifyUIBuilder addInfoItem(String key,int resId){
			items.add(buildInfoItem(key, resId));
			return this;
		}
		public NotifyUIBuilder addInfoItem(String key,String str){
			items.add(buildInfoItem(key, str));
			return this;
		}
		public NotifyUIBuilder setNewSection(boolean b){
			new_section = b;
			return this;
		}
		@Override
		public int compareTo(NotifyUIBuilder another) {
			// Gives ascending order by key: keys 3 and 1 give 2, so the builder with key 1 sorts
			// first.
			return sort_key - another.sort_key;
		}
	}
	
	public InfoItemAdapter.InfoItem buildInfoItem(String key,int nameResId){
		return buildInfoItem(key, getString(nameResId));
	}

	/**
	 * The key passed to build is what onInfoItemClicked later reads back with getId to toggle the
	 * setting.
	 */
	public InfoItemAdapter.InfoItem buildInfoItem(String key,String name){
		return InfoItemAdapter.InfoItem.build(key, name)
				.arrowResId(getSwitchResId(key));
	}
	
	public int getSwitchResId(String key){
		return getSwitchResId(WUtils.isNotify(key));
	}
	
	public int getSwitchResId(boolean bNotify){
		return bNotify ? R.drawable.gen_switch_on : R.drawable.gen_switch_off;
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View view) {
		super.onInfoItemClicked(item, view);
		String key = item.getId();
		// Flips the stored value rather than the icon's state, e.g. a key that currently notifies
		// becomes false and gets gen_switch_off.
		boolean z = !WUtils.isNotify(key);
		IMConfigManager.getInstance().setNotify(key, z);
		item.arrowResId(getSwitchResId(z));
		// The change is stored locally first; the event then posts the settings without a progress
		// dialog, and invalidateViews redraws the new icon.
		pushEventNoProgress(URLUtils.Setting);
		invalidateViews();
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		super.onChildViewClicked(adapter, item, viewId, v);
		// Clicks on a row's child view go through the same toggle as a row click.
		if(item instanceof InfoItemAdapter.InfoItem){
			onInfoItemClicked((InfoItemAdapter.InfoItem)item, v);
		}
	}
	
	private static class UpdateSettingRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// Request fields are built from IMConfigManager's notify extras as a whole, not only
			// from the key that changed.
			RequestParams params = new RequestParams(IMConfigManager.getInstance().getNotifyExtras());
			doPost(event, URLUtils.Setting, params);
			event.setSuccess(true);
		}
	}
}
