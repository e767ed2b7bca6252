package com.garbenor.waiqing.xunfang;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_xunfang.R;

/**
 * Helpers of the patrol module. The watermark and incident-type settings come from the login
 * reply (XunFangManager keeps them).
 */
public class XUtils {
	
	static final String Key_WaterUseName = "xunfang_water_use_name";
	static final String Key_WaterUsePhone = "xunfang_water_use_phone";
	static final String Key_ForceAlarmType = "xunfang_force_alarm_type";
	
	/**
	 * An intent extra: the incident list shows only the local drafts.
	 */
	public static final String Extra_OnlyLoadDraft = "only_load_draft";

	public static boolean isWaterPhotoUseName(){
		return WQSharedPreferenceDefine.getBooleanValue(Key_WaterUseName, true);
	}
	
	public static boolean isWaterPhotoUsePhone(){
		return WQSharedPreferenceDefine.getBooleanValue(Key_WaterUsePhone, true);
	}
	
	/**
	 * Whether an incident must be reported with a type.
	 */
	public static boolean isForceAlarmtype(){
		return WQSharedPreferenceDefine.getBooleanValue(Key_ForceAlarmType, false);
	}
	
	public static boolean isOnlyLoadDraft(Activity activity){
		return activity.getIntent().getBooleanExtra(Extra_OnlyLoadDraft, false);
	}
	
	/**
	 * A length in seconds as "H:mm:ss", or "m:ss" under an hour; 75 gives "1:15".
	 */
	public static String getDisTimeShow(long seconds){
		if(seconds < 0){
			seconds = 0;
		}
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if(h > 0){
			return String.format("%d:%02d:%02d", h, m, s);
		}
		return String.format("%d:%02d", m, s);
	}
	
	/**
	 * The title's back button shows the text (it is a TextView in the patrol screens).
	 */
	public static void setTitleBackText(View back,int textId){
		if(back instanceof TextView){
			((TextView)back).setText(textId);
		}
	}
	
	/**
	 * The red "[draft]" mark followed by the name of the string.
	 */
	public static CharSequence buildDraftShowString(int textId){
		SpannableStringBuilder ssb = WUtils.buildDraftShowString();
		ssb.append(WUtils.getString(textId));
		return ssb;
	}
	
	/**
	 * Fills an xunfang_list_relevance view with the incident; a null incident hides it.
	 */
	public static void updateRelatedEventView(View view,RelatedEvent event,SimplePlayVoiceActivityPlugin playVoice){
		if(event == null){
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		((TextView)view.findViewById(R.id.tvName)).setText(event.name);
		((TextView)view.findViewById(R.id.tvTime)).setText(event.time > 0 ? TimeUtils.formatTime(event.time) : "");
		TextView tvContent = (TextView)view.findViewById(R.id.tvContent);
		WUtils.setTextEmptyGone(tvContent, event.content, tvContent);
		if(playVoice != null){
			WUtils.updateHttpVoiceUI(playVoice, view.findViewById(R.id.viewVoice), event.voice);
		}
		WUtils.updateListPhoto((LinearListView)view.findViewById(R.id.lvPhotos), event.pics);
	}
}
