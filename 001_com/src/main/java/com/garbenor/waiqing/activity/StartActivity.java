/*
 * Splash screen that shows its layout, with a background from Guidance when one can be read. After
 * RemainTime milliseconds it either opens the guide once per guide version or continues to the
 * main or login screen. The delayed runnable is posted on the application's main-thread handler
 * and outlives this activity, so onDestroy removes it. launchNext is static and package-visible,
 * so other classes in this package can call it.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DBVersion;
import com.garbenor.waiqing.Guidance;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

public class StartActivity extends Activity{
	
	/**
	 * Splash delay in milliseconds.
	 */
	public final static int RemainTime = 2000;
	
	private Runnable mLaunchRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflating the splash layout can run out of memory. In that case the user sees a toast
		// and the process exits.
		try{
			setContentView(R.layout.activity_start);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			ToastManager.getInstance(this).show(R.string.toast_out_of_memory);
			finish();
			System.exit(0);
			return;
		}
		
		ImageView iv = (ImageView)this.findViewById(R.id.ivBg);
		Guidance guidance = Guidance.read();
		if(guidance != null){
			XApplication.setBitmap(iv, guidance.start, 0);
		}
		
		mLaunchRunnable = new Runnable() {
			
			@Override
			public void run() {
				// The stored version is saved before the guide starts. For example, with a stored
				// 1 and GuideVersion 2, the guide shows on this start and is skipped on later
				// starts.
				if(GuideActivity.UseGuide 
						&& DBVersion.readPublicVersionCode("guide") < GuideActivity.GuideVersion){
					DBVersion.savePublicVersionCode("guide", GuideActivity.GuideVersion);
					SystemUtils.launchActivity(StartActivity.this, GuideActivity.class);
					finish();
				}else{
					launchNext(StartActivity.this);
				}
			}
		};
		XApplication.getApplication().getMainThreadHandler().postDelayed(mLaunchRunnable, RemainTime);
	}
	
	@Override
	protected void onDestroy() {
		XApplication.getApplication().getMainThreadHandler().removeCallbacks(mLaunchRunnable);
		super.onDestroy();
	}
	
	static void launchNext(Activity activity){
		SharedPreferences sharedPreferences = XApplication.getApplication().getSharedPreferences("im", 0);
		String user = sharedPreferences.getString("user", null);
		System.out.println("xxxxxx user:"+user);
		// The next screen depends only on IMKernel.canLogin(). The "user" preference read above is
		// only printed.
		if (IMKernel.canLogin()){
			System.out.println("xxxxxx 3333333333"); 
			SystemUtils.launchActivity(activity, MainActivity.class);
		}
		else{
			System.out.println("xxxxxx 44444444444444"); 
			SystemUtils.launchActivity(activity, WQApplication.getLoginClass());
		}
		// The caller is finished so that Back does not return to it.
		activity.finish();
	}
}
