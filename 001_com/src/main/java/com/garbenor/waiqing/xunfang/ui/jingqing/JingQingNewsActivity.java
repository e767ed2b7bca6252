package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.a.comment.MainActivityCommentViewVisiblePlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SimpleRefreshActivityPlugin;
import com.garbenor.waiqing.xunfang.XFEventCode;
import com.garbenor.waiqing.xunfang.ui.GuideViewWarp;
import com.garbenor.waiqing_xunfang.R;

public class JingQingNewsActivity extends JingQingActivity {
	
	private static final String KEY_GUIDE = "JingQingNewsActivity";
	
	View mLayourReplyMe,mLayoutNew;
	TextView mTvNews,mTvReplyMe;
	GuideViewWarp mGuideView;
	
	final int MENU_ORDER = R.drawable.case_btn_order_blue;
	final int MENU_PHOTO = R.drawable.case_btn_photo_blue;
	final int MENU_REPORT = R.drawable.case_btn_report_blue;
	final int MENU_DAKA = R.drawable.case_btn_attendence;
	int mTaskPlanType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new JQFilterActivityPlugin());
		registerPlugin(new SimpleRefreshActivityPlugin(mPullToRefreshPlugin));
		findViewById(R.id.exMenu).setVisibility(View.GONE);
		mLayoutNew = findViewById(R.id.layoutNew);
		mTvNews = (TextView) findViewById(R.id.tvNew);
		mTvNews.setOnClickListener(this);
		findViewById(com.garbenor.waiqing_core.R.id.tvRefresh).setOnClickListener(this);
		mLayourReplyMe = findViewById(R.id.layoutReplyMe);
		mTvReplyMe = (TextView) findViewById(R.id.tvReplyMe);
		mLayourReplyMe.setOnClickListener(this);
		addAndManageEventListener(XFEventCode.JQ_UnreadChanged);
		registerPlugin(new MainActivityCommentViewVisiblePlugin());
		JQFunctionConfiguration.asyncloadDataNotify();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xunfang_jq_activity_news;
		ba.mTitleTextStringId = R.string.xunfang_jq_tab;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		XApplication.getApplication().getMainThreadHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(WQUserSharedPreferenceDefine.getBoolValue(KEY_GUIDE, true)){
					mGuideView = new GuideViewWarp((Activity) getDialogContext(), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							WQUserSharedPreferenceDefine.setBoolValue(KEY_GUIDE, false);
							if(mGuideView != null){
								mGuideView.hideAll();
								mGuideView = null;
							}
						}
					});
					mGuideView.show(R.layout.xunfang_guide_jq_news, null);
				}
			}
		}, 1000);
	}
	
	@Override
	public void onXBackPressed() {
		SystemUtils.launchHome(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mTaskPlanType == -1){
			pushEventNoProgress(WQEventCode.HTTP_GetOpauth, "21");
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XFEventCode.JQ_UnreadChanged){
			JQFunctionConfiguration.JQNotify notify = event.findParam(JQFunctionConfiguration.JQNotify.class);
			String type = notify.getId();
			if("alarm_comm".equals(type)){//回复我的
				if(notify.unReadNewsCount > 0){
					mLayourReplyMe.setVisibility(View.VISIBLE);
					mTvReplyMe.setText(getString(R.string.xunfang_jq_news_comm_num, String.valueOf(notify.unReadNewsCount)));
				}else{
					mLayourReplyMe.setVisibility(View.GONE);
				}
			}else if("alarm".equals(type)){
				if(notify.unReadNewsCount > 0){
					mLayoutNew.setVisibility(View.VISIBLE);
					mTvNews.setText(getString(R.string.xunfang_jq_news_num, String.valueOf(notify.unReadNewsCount)));
				}else{
					mLayoutNew.setVisibility(View.GONE);
					mTvNews.setText(R.string.xunfang_jq_no_news);
				}
			}
		}else if(event.getEventCode() == WQEventCode.HTTP_GetOpauth){
			if(event.isSuccess() && mTaskPlanType == -1){
				Auth a = (Auth) event.findReturnParam(Auth.class);
				mTaskPlanType = a.mPlanType;
				
				ActivityValueTransfer.addContinueTransValue(getIntent(), "21view_type", mTaskPlanType);
			}
		
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			JQFunctionConfiguration.clearNotify("alarm");
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(v == mLayourReplyMe){
			SystemUtils.launchActivity(this, JQNewsCenterActivity.class);
		}else if(id == com.garbenor.waiqing_core.R.id.tvRefresh){
			startRefresh();
		}
	}
}
