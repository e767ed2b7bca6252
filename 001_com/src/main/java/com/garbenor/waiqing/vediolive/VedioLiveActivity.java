package com.garbenor.waiqing.vediolive;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.vediolive.http.HttpCommonParams;
import com.garbenor.waiqing_videolive.R;

/**
 * The broadcaster's screen: login, camera preview, photos, local recording, the live and the
 * quality menu, each a plugin on the activity_main layout.
 */
public class VedioLiveActivity extends BaseActivity {

	private static final HttpCommonParams sHttpCommonParams = new HttpCommonParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		XApplication.addManager(sHttpCommonParams);
		super.onCreate(savedInstanceState);
		registerPlugin(new VedioLiveLogin());
		final VedioLiveSet set = new VedioLiveSet();
		registerPlugin(set);
		VedioLiveManager manager = new VedioLiveManager(VedioLiveManager.DeviceNumType.Record_VideoBack);
		registerPlugin(manager);
		manager.onCreate((SurfaceView) findViewById(com.garbenor.waiqing.R.id.camera_preview), null);
		findViewById(com.garbenor.waiqing.R.id.videoset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				set.showOrhide();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the live app's common values are not the main app's
		XApplication.removeManager(sHttpCommonParams);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_main;
		ba.mHasTitle = false;
	}
}
