/*
 * Renders one task-detail row from a single XFTaskDetail. When showdetail is true, the row shows
 * the task as created: who assigned it, when, text, voice, photos and location, plus a block of
 * type, level and deadline lines. Otherwise it shows the task's report, or hides the row when
 * there is no report. setDetail stores the data and triggers a redraw, and getView fills a
 * recycled layout through SimpleViewHolder. getView also stores the shown coordinates as the tag
 * of the navigation view, which onClick reads back to open a map screen.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.fun.SimpleFunLocationActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.ui.xftask.XUTaskDetailActivity.XFTaskDetail;

import java.util.Date;

public class XFTaskDetailAdapter extends HideableAdapter implements View.OnClickListener{
	
	private BaseActivity mActivity;
	private XFTaskDetail detail;

	private SimplePlayVoiceActivityPlugin mPlayVoicePlug;
	/**
	 * True shows the task itself; false shows reportinfo instead and always hides the extra detail
	 * block.
	 */
	boolean showdetail = true;
	
	public XFTaskDetailAdapter(BaseActivity activity){
		mActivity = activity;
	}

	public void setShowdetail(boolean show){
		showdetail = show;
	}

	/**
	 * Replacing the detail calls notifyDataSetChanged so the list runs getView again with the new
	 * data.
	 */
	public void setDetail(XFTaskDetail detail){
		this.detail = detail;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so each branch below resets text and visibility to keep
		// values from an earlier detail from showing through.
		if(convertView == null){
			convertView = WUtils.inflate(parent.getContext(), R.layout.task_list_item_taskdetail, null);
		}
		
		// With no detail loaded yet the row is hidden rather than left blank.
		if(detail != null){
			SerializableLatLng latLng = null;
			SimpleViewHolder holder = new SimpleViewHolder(convertView);
			if(showdetail){
				convertView.setVisibility(View.VISIBLE);
				// The assignment line names both the creator and the handler; with no creator it
				// is cleared to an empty string.
				if(detail.create_user != null){
					holder.setText(R.id.tvappoint, WUtils.getString(R.string.xunfang_task_appointto,
							detail.create_user.name,detail.deal_user.name));
				}else
					holder.setText(R.id.tvappoint, "");
				//时间
				holder.setText(R.id.tvtime, formatCharacterYMdHm(detail.create_time));
				//文字
				TextView mTextViewContent = (TextView) holder.findView(R.id.tvContent);
				WUtils.setTextEmptyGone(mTextViewContent, detail.content, mTextViewContent);
			
				//语音
				if(mPlayVoicePlug == null){
					// The voice plugin is looked up only on first use and then kept in the field
					// for both branches and later redraws.
					mPlayVoicePlug = WUtils.getSinglePlugin(mActivity, SimplePlayVoiceActivityPlugin.class);
				}
				
				WUtils.updateHttpVoiceUI(mPlayVoicePlug, holder.findView(R.id.viewVoice), detail.voice);
				//图片
				WUtils.updateListPhoto((LinearListView) holder.findView(R.id.lvPhotos), detail.pic);
				//地点
				TextView mTextViewLocatin = (TextView) holder.findView(R.id.tvLocation);
				WUtils.setTextEmptyGone(mTextViewLocatin, detail.location, holder.findView(R.id.viewLocation));

				// latLng is set only in the branches that show content; when the report is missing
				// it stays null, so the navigation tag is null and onClick does nothing.
				latLng = new SerializableLatLng(detail.lat,detail.lng,detail.location);
			}else{
				if(detail.reportinfo != null){
					convertView.setVisibility(View.VISIBLE);					
					holder.setText(R.id.tvappoint, WUtils.getString(R.string.xunfang_task_submittimes, 
							detail.reportinfo.report_user.name,detail.reportinfo.times));					
					holder.setText(R.id.tvtime, formatCharacterYMdHm(detail.reportinfo.create_time));					
					TextView mTextViewContent = (TextView) holder.findView(R.id.tvContent);
					WUtils.setTextEmptyGone(mTextViewContent, detail.reportinfo.content, mTextViewContent);
				
					//语音
					if(mPlayVoicePlug == null){
						mPlayVoicePlug = WUtils.getSinglePlugin(mActivity, SimplePlayVoiceActivityPlugin.class);
					}
					
					WUtils.updateHttpVoiceUI(mPlayVoicePlug, holder.findView(R.id.viewVoice), detail.reportinfo.voice);
					//图片
					WUtils.updateListPhoto((LinearListView) holder.findView(R.id.lvPhotos), detail.reportinfo.pic);
					//地点
					TextView mTextViewLocatin = (TextView) holder.findView(R.id.tvLocation);
					WUtils.setTextEmptyGone(mTextViewLocatin, detail.reportinfo.location, holder.findView(R.id.viewLocation));

					latLng = new SerializableLatLng(detail.reportinfo.lat,detail.reportinfo.lng,detail.reportinfo.location);
				}else
					convertView.setVisibility(View.GONE);
			}
			//地点tag
			holder.findView(R.id.tvNavigation).setTag(latLng);
			// The adapter itself handles the click and reads the coordinates back from the tag set
			// just above, so each row carries its own location.
			holder.findView(R.id.tvNavigation).setOnClickListener(this);
			
			LinearLayout viewDetail = (LinearLayout) holder.findView(R.id.viewDetail);
			// Cleared on every call because the lines are appended fresh below; without this each
			// redraw would add another copy of them.
			viewDetail.removeAllViews();
			//显示任务详细
			if(showdetail){
				viewDetail.setVisibility(View.VISIBLE);
				TextView tv;
				if(TextUtils.isEmpty(detail.type_name) == false){
					tv = addTextView(viewDetail);
					tv.setText(WUtils.getString(R.string.type) + ": " + detail.type_name);
				}
				if(TextUtils.isEmpty(detail.level_name) == false){
					tv = addTextView(viewDetail);
					tv.setText(WUtils.getString(R.string.level) + ": " + detail.level_name);
				}
				// An end_time of zero or less means no deadline, so no line is added.
				if(detail.end_time > 0){
					tv = addTextView(viewDetail);
					tv.setText(WUtils.getString(R.string.xunfang_task_deadline) + ": " + 
							DateFormatUtils.formatBarsYMdHm(detail.end_time));
				}	
				// When none of type, level or deadline is present, the container and its separator
				// are both hidden so no empty gap shows.
				if(viewDetail.getChildCount() == 0){
					viewDetail.setVisibility(View.GONE);
					holder.setVisible(R.id.line, View.GONE);
				}else
					holder.setVisible(R.id.line, View.VISIBLE);
			}else{
				viewDetail.setVisibility(View.GONE);
				holder.setVisible(R.id.line, View.GONE);
			}
		}else{
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Builds one gray 14dp text line with 2dp top and bottom padding and appends it to the
	 * container; the caller sets its text.
	 */
	protected TextView addTextView(LinearLayout viewDetail){
		TextView tv = new TextView(mActivity);
		tv.setTextColor(0xff7d7d7d);
		int dpi = WUtils.dipToPixel(2);
		tv.setPadding(0, dpi, 0, dpi);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		viewDetail.addView(tv);
		
		return tv;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvNavigation){
			SerializableLatLng latlng = (SerializableLatLng) v.getTag();
			// A null tag means the row showed no content, so there is nothing to locate.
			if(latlng != null){
				SimpleFunLocationActivity.SimpleLocationShow ls = new SimpleFunLocationActivity.SimpleLocationShow()
						.setTitleName(WUtils.getString(R.string.task_xunfang_jq)+WUtils.getString(R.string.location))
						.setPopupName(WUtils.getString(R.string.task_xunfang_jq_upload))
						.setMarkerName(WUtils.getString(R.string.task_xunfang_jq))
						.setLat(latlng.lat)
						.setLng(latlng.lng)
						.setLocation(latlng.location);
				SystemUtils.launchActivity(mActivity, SimpleFunLocationActivity.class
						,WUtils.buildDetailBundle(ls));
			}
		}
	}
	
	/**
	 * 今年内为 MM-dd HH:mm，否则为 yyyy-MM-dd HH:mm
	 */
	public static String formatCharacterYMdHm(long time){
		// The input is in seconds and Date expects milliseconds, so 1,700,000,000 becomes
		// 1,700,000,000,000 before the current-year check.
		time *= 1000;
		String str = "";
		try{
			if(DateUtils.isInCurrentYear(time))
				str = DateFormatUtils.getDateFormat("MM-dd HH:mm").format(new Date(time));
			else
				str = DateFormatUtils.getDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
		}catch (Throwable e) {
			// If formatting throws, the error is printed and the empty string set above is
			// returned.
			e.printStackTrace();
		}
		return str;
	}
}
