/*
 * Applies the screen switches and chat send options used for a normal server once one is
 * installed. onServerInstalled sets static flags on several activities and rebuilds the global
 * list of send plugins from scratch. onServerUnInstalled leaves all of it as it was.
 */
package com.garbenor.waiqing;

import com.garbenor.im.message.video.VideoSendPlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.waiqing.activity.main.FunctionActivity;
import com.garbenor.waiqing.activity.main.MoreActivity;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.im.ui.LocationSendPlugin;
import com.garbenor.waiqing.settings.SettingActivity;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class NormalServerHandler implements URLUtils.ServerChangeHandler{

	@Override
	public void onServerInstalled(String server) {
		InternalAddressBooksActivity.ShowAllGroup = false;
		MoreActivity.ShowFunctionMarket = true;
		SettingActivity.ShowFeedback = false;
		FunctionActivity.UseHomeNameTitle = true;
        LocusActivity.DefaultListMode = false;
		
		// Clearing first keeps repeated installs from adding duplicate entries; the send options
		// then appear in the order added: photo, video, location.
		IMGlobalSetting.publicSendPlugins.clear();
		IMGlobalSetting.publicSendPlugins.add(new TypeSendPlugin(
				WUtils.getString(R.string.photo), R.drawable.main_icon_chat_photo, 1));
		IMGlobalSetting.publicSendPlugins.add(new VideoSendPlugin(
				WUtils.getString(R.string.video),R.drawable.main_icon_chat_viedo));
		IMGlobalSetting.publicSendPlugins.add(new LocationSendPlugin());
	}

	@Override
	public void onServerUnInstalled() {
		
	}

}
