/*
 * Click listener for views whose tag implements LaunchLocusItemProtocol. When the item allows it,
 * it opens LocusActivity in list mode with XFLocusTitlePlugin for the item's user, name and time;
 * otherwise it shows a no-permission toast.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing_xunfang.R;

public class LaunchLocusViewClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// The tag must implement the protocol, and the view's context must be an Activity for the
		// launch cast below.
		LaunchLocusItemProtocol item = (LaunchLocusItemProtocol) v.getTag();
		if(item.isLocusCanView()){
			Bundle b = LocusActivity.buildLaunchBundle(item.getLocusUserId(), item.getLocusUserName(), item.getLocusTime());
			b.putBoolean("list_mode", true);
			ActivityValueTransfer.addPluginClassName(b, XFLocusTitlePlugin.class);
			SystemUtils.launchActivity((Activity)v.getContext(), LocusActivity.class, b);
		}else{
			ToastManager.getInstance(XApplication.getApplication()).show(R.string.xunfang_look_locus_no_auth);
		}
	}
	
	public interface LaunchLocusItemProtocol{
		public boolean isLocusCanView();
		public String getLocusUserId();
		public String getLocusUserName();
		public long getLocusTime();
	}

}
