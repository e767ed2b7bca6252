/*
 * Shows a pull-to-refresh, pageable list of recorded videos fetched from the VideoList endpoint
 * and parsed as VideoInfo. Refresh and load-more both send status=2. Tapping a row plays the video
 * in XBQWVideoPlayer right away on Wi-Fi; on other networks the user first confirms in a yes/no
 * dialog. Each row shows the cover, the creator, the duration, an interrupted label and a
 * start-to-end time span.
 */
package com.garbenor.waiqing.xunfang.ui.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.vediolive.vedioplay.XBQWVideoPlayer;
import com.garbenor.waiqing.xunfang.XUtils;
import com.garbenor.waiqing_xunfang.R;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class VideoRecordListActivity extends SimplePullToRefreshActivity<VideoInfo>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner must be registered before refresh or load-more pushes a VideoList event,
		// which is why it is done in onCreate.
		mEventManager.registerEventRunner(VideoUrl.VideoList, 
    			new SimpleGetListRunner(VideoUrl.VideoList, VideoInfo.class));
		setNoResultTextId(R.string.xunfang_video_record_nodata);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.xunfang_video_record;
		ba.mActivityLayoutId = R.layout.xunfang_video_pulltorefreshactivity;
	}
	
	@Override
	protected SetBaseAdapter<VideoInfo> onCreateSetAdapter() {
		VideoRecordAdapter adapter = new VideoRecordAdapter();
		// Ties the adapter's item changes to the pull-to-refresh plugin through a
		// CheckNoResultItemObserver.
		adapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
		return adapter;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		HashMap<String, String> params=new HashMap<String, String>();
		// Refresh and load-more send the same status filter; change both together or paging will
		// mix different lists.
		params.put("status","2");
		pushEventRefresh(VideoUrl.VideoList, params);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		super.onStartLoadMore(adapter);
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("status","2");
		pushEventLoad(VideoUrl.VideoList, params);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);		
		if(item instanceof VideoInfo){
			final VideoInfo i=(VideoInfo) item;
			// Only Wi-Fi skips the confirmation; any other connection goes through the dialog.
			if(SystemUtils.isWifi(this)){
				XBQWVideoPlayer.lunchActivity(this, i.url
   					 , i.create_user.name, i.create_user.dept_name, i.location);
			}else{
				 showYesNoDialog(R.string.xunfang_video_record_play, 
						 R.string.xunfang_video_record_looklater, 
						 R.string.xunfang_video_record_tip1, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts playback, and the dialog is cancelled
						// whichever button was pressed.
						if(which == DialogInterface.BUTTON_POSITIVE){
							XBQWVideoPlayer.lunchActivity(VideoRecordListActivity.this, i.url
									 , i.create_user.name, i.create_user.dept_name, i.location);
						}
						dialog.cancel();
					}
				});
			}
		}
	}
	
	private static class VideoRecordAdapter extends SetBaseAdapter<VideoInfo>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// buildConvertView returns a row view whose tag holds a ViewHoder, which the cast
			// below relies on.
			convertView = buildConvertView(ViewHoder.class, convertView, parent.getContext(), 
					R.layout.xunfang_video_adapter_record);
			ViewHoder vh = (ViewHoder) convertView.getTag();
			VideoInfo si = (VideoInfo)getItem(position);
			vh.update(si);
			return convertView;
		}
		
	}
	
	/**
	 * Its fields are filled by ViewInject from the ids in the row layout.
	 */
	private static class ViewHoder{
		
		@ViewInject(id=R.id.imgvideo)
		ImageView imgvideo;
		@ViewInject(id=R.id.tvname)
		TextView tvname;
		@ViewInject(id=R.id.tvdep)
		TextView tvdep;
		@ViewInject(id=R.id.tvtimelength)
		TextView tvtimelength;
		@ViewInject(id=R.id.tvtime)
		TextView tvtime;
		@ViewInject(id=R.id.tvinterrupt)
		TextView tvinterrupt;
		
		public void update(VideoInfo info){
			WQApplication.setBitmap(imgvideo, info.cover,R.drawable.default_pic);
			tvname.setText(info.create_user.name);
			tvdep.setText(info.create_user.dept_name);
			// The duration is end_time minus start_time, in the units the server gives, formatted
			// by XUtils.getDisTimeShow.
			tvtimelength.setText(XUtils.getDisTimeShow(info.end_time-info.start_time));
			// The interrupted label shows only when end_status is exactly 1.
			tvinterrupt.setVisibility(info.end_status==1?View.VISIBLE:View.GONE);
			
			// The text is built as start date, a space, start time, "~", then the next-day label
			// and a space only when the end falls on a different day, then the end time. A
			// same-day record reads "<date> <start>~<end>"; one that crosses midnight reads
			// "<date> <start>~<next day> <end>".
			StringBuilder sb=new StringBuilder(DateFormatUtils.format(info.start_time, DateFormatUtils.getBarsMd())).append(" ");
			sb.append(DateFormatUtils.format(info.start_time, DateFormatUtils.getHms()))
			.append("~").append(DateUtils.isDateDayEqual(info.start_time, info.end_time)?""
					:WUtils.getString(R.string.xunfang_video_nextday)+" ")
			.append(DateFormatUtils.format(info.end_time, DateFormatUtils.getHms()));
			tvtime.setText(sb.toString());
		}		
	}
}
