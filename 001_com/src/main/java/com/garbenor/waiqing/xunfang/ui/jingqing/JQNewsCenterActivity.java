/*
 * Shows a pull-to-refresh list of alarm messages loaded through "/alarm/index/msgList" as Info
 * items and opens the alarm detail screen when one is tapped. Items of type 4 are likes: they show
 * a like icon and open the detail's like tab. Other items show their text and an optional voice
 * clip, and open the reply tab. Tapping the picture opens the detail without choosing a tab, and a
 * successful refresh clears the "alarm_comm" notification.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.Voice;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_xunfang.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class JQNewsCenterActivity extends PullToRefreshActivity implements View.OnClickListener{
	
	NewsAdapter mAdapter;
	
	SimplePlayVoiceActivityPlugin mPlayVoiceActivityPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list runner parses each returned item into Info, whose id is read from the alarm_id
		// key.
		mEventManager.registerEventRunner("/alarm/index/msgList", 
				new SimpleGetListRunner("/alarm/index/msgList",Info.class));
		setNoResultTextId(R.string.xunfang_no_news);
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter).
				setLoadEventCode("/alarm/index/msgList"));
		registerPlugin(mPlayVoiceActivityPlugin = new SimplePlayVoiceActivityPlugin());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.xunfang_jq_news_messagecenter;
		ba.mActivityLayoutId = com.garbenor.waiqing.ui.daka.R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new NewsAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object itemObj, View view) {
		super.onItemClick(parent, itemObj, view);
		if(itemObj instanceof Info){
			Info info = (Info) itemObj;
			String id = info.getId();
			String s = JingQingDetailActivity.TabIdReply;
			// Type 4 marks a like message, so the detail opens on the like tab; any other type
			// opens the reply tab.
			if(info.type == 4){
				s = JingQingDetailActivity.TabIdLike;
			}
			SystemUtils.launchActivity(this, JingQingDetailActivity.class, 
					JingQingDetailActivity.buildLaunchBundle(id,s));
		}
	}
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// The notification is cleared only when the refresh succeeded, so a failed load leaves it
		// shown.
		if(event.isSuccess()){
			JQFunctionConfiguration.clearNotify("alarm_comm");
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == com.garbenor.waiqing.ui.daka.R.id.ivPic){
			// The picture's tag is set to its Info in getView, which is only done when the item
			// has a picture.
			Info i = (Info) v.getTag();
			SystemUtils.launchActivity(this, JingQingDetailActivity.class,
					JingQingDetailActivity.buildLaunchBundle(i.getId()));
		}
	}

	/**
	 * One message row parsed from JSON; type 4 means a like, and voice is filled only when the
	 * message carries a clip.
	 */
	@JsonImplementation(idJsonKey="alarm_id")
	private static class Info extends IDObject{

		private static final long serialVersionUID = 1L;
		
		public Info(String id) {
			super(id);
		}
		
		String uid;
		String pic;
		String name;
		String avatar;
		String content;
		int type;
		long time;
		
		@JsonAnnotation(listItem=Voice.class)
		Voice voice;
	}
	
	private class NewsAdapter extends SetBaseAdapter<Info>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoler h = null;
			// A holder and the picture click listener are created once per inflated view; reused
			// views take the holder from their tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.xunfang_jq_adapter_news_center);
				h = new ViewHoler(convertView);
				h.mIvPic.setOnClickListener(JQNewsCenterActivity.this);
				convertView.setTag(h);
			}else{
				h = (ViewHoler) convertView.getTag();
			}
			Info i = (Info) getItem(position);
			
			if(i.type == 4){
				// Like rows show only the like icon with blank text and never show the voice view.
				h.mTvText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.case_favor, 0, 0, 0);
				h.mViewVoice.setVisibility(View.GONE);
				h.mTvText.setText("  ");
				h.mTvText.setVisibility(View.VISIBLE);
			}else{
				// The icon is cleared because a reused view may still carry it from a like row.
				h.mTvText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				if(i.voice == null){
					h.mViewVoice.setVisibility(View.GONE);
				}else{
					h.mViewVoice.setVisibility(View.VISIBLE);		
					if(mPlayVoiceActivityPlugin != null){
						// The null check covers the plugin not being set; the url is concatenated
						// with "" before passing it on.
						mPlayVoiceActivityPlugin.updateUI(h.mViewVoice, 
								i.voice.url+"", 
								i.voice.time);
					}
				}
				if(TextUtils.isEmpty(i.content)){
					h.mTvText.setVisibility(View.GONE);
				}else{
					h.mTvText.setVisibility(View.VISIBLE);
					h.mTvText.setText(i.content);
				}
			}
			XApplication.setBitmap(h.mIvAvatar, i.avatar+"", R.drawable.avatar_user);
			h.mTvName.setText(i.name+"");
			if(TextUtils.isEmpty(i.pic)){
				// INVISIBLE keeps the picture's space in the row, unlike GONE.
				h.mIvPic.setVisibility(View.INVISIBLE);
			}else{
				h.mIvPic.setVisibility(View.VISIBLE);
				h.mIvPic.setTag(i);
				XApplication.setBitmap(h.mIvPic, i.pic+"",R.drawable.avatar_user);
			}
			h.mTvTime.setText(DateFormatUtils.format(i.time, DateFormatUtils.getBarsYMdHm()));
			return convertView;
		}
		
		private class ViewHoler{
			@ViewInject(id=com.garbenor.waiqing.ui.daka.R.id.ivAvatar)
			ImageView mIvAvatar;
			@ViewInject(id=R.id.tvName)
			TextView mTvName;
			@ViewInject(id=com.garbenor.waiqing.ui.daka.R.id.tvText)
			TextView mTvText;
			@ViewInject(id=com.garbenor.waiqing.ui.daka.R.id.ivPic)
			ImageView mIvPic;
			@ViewInject(id=R.id.tvTime)
			TextView mTvTime;
			@ViewInject(id=com.garbenor.waiqing.ui.daka.R.id.viewVoice)
			View mViewVoice;
			
			public ViewHoler(View v){
				FinalActivity.initInjectedView(this, v);
			}
		}
	}
}
