package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Guidance;
import com.garbenor.waiqing.activity.GuideActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = (TextView)findViewById(R.id.tvAboutInfo);
		tv.setText(getString(R.string.setting_about_info) + SystemUtils.getVersionName(this));
		
		TextView tvTime = (TextView)findViewById(R.id.tvTime);
		Calendar cal = Calendar.getInstance();
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.setting_about_copyright,cal.get(Calendar.YEAR) + " "));
		ssb.setSpan(new RelativeSizeSpan(1.1f), 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTime.setText(ssb);
		
		ImageView iv_logo = (ImageView)findViewById(R.id.ivLogo);
		Guidance g = Guidance.read();
		// Guidance.read() can return null, in which case the logo uses the default drawable alone.
		if(g != null){
			XApplication.setBitmap(iv_logo, g.about, R.drawable.setting_about_logo);
		}else{
			XApplication.setBitmap(iv_logo, null, R.drawable.setting_about_logo);
		}
		
		View view = findViewById(R.id.btnIntro);
		if(view != null){
			if(GuideActivity.UseGuide){
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(this);
			}else{
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				view.setVisibility(View.INVISIBLE);
			}
		}
		
		WUtils.initBottomTabUI(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_title_about;
		ba.mActivityLayoutId = R.layout.setting_activity_about;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnIntro){
			Bundle b = new Bundle();
			// The launch extras carry from_about set to true.
			b.putBoolean("from_about", true);
			SystemUtils.launchActivity(this, GuideActivity.class,b);
		}
	}
}
