/*
 * Shows a swipeable guide of full-screen images in a ViewPager built in code, one page per
 * drawable in resIds, with each page's background colour taken from the guide_bg_color array. Only
 * the last page reacts to taps: it closes the guide when opened with from_about, and otherwise
 * continues startup through StartActivity.launchNext.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.waiqing_core.R;

public class GuideActivity extends Activity implements View.OnClickListener{

	public static boolean UseGuide = false;
	public static int GuideVersion = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewPager vp = new ViewPager(this);
		vp.setBackgroundColor(Color.WHITE);
		final int[] colors = getResources().getIntArray(R.array.guide_bg_color);
		final int[] resIds = {R.drawable.p1_h,R.drawable.p2_h};
		vp.setAdapter(new CommonPagerAdapter() {
			@Override
			protected View getView(View v, int nPos, ViewGroup parent) {
				if(v == null){
					v = new ImageView(parent.getContext());
					((ImageView)v).setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				ImageView iv = (ImageView) v;
				// Pages past the end of the colour array fall back to white, so the array may be
				// shorter than resIds.
				if(nPos < colors.length){
					iv.setBackgroundColor(colors[nPos]);
				}else{
					iv.setBackgroundColor(Color.WHITE);
				}
				iv.setImageResource(resIds[nPos]);
				// The listener is cleared on other pages because views are recycled, and a reused
				// last-page view would otherwise end the guide early.
				if(nPos == getCount() - 1 ){
					iv.setOnClickListener(GuideActivity.this);
				}else{
					iv.setOnClickListener(null);
				}
				return v;
			}
			
			@Override
			public int getCount() {
				return resIds.length;
			}
		});

		setContentView(vp);
	}

	@Override
	public void onClick(View v) {
		if(getIntent().getBooleanExtra("from_about", false)){
			finish();
		}else{
			StartActivity.launchNext(this);
		}
	}
}
