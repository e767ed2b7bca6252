/*
 * Registers an ExIMChooseVideoProvider (built with 15002, titled with the video string and using
 * the inherited choose type) on the chat activity. It then returns this config itself as the
 * activity plugin.
 */
package com.garbenor.waiqing.im.message.video;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.im.message.video.VideoMessagePluginConfig;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing_core.R;

public class ExVideoMessagePluginConfig extends VideoMessagePluginConfig{

	@Override
	public ActivityBasePlugin createChatActivityPlugin(ChatActivity ca) {
		ca.registerChooseProvider(new ExIMChooseVideoProvider(15002).setTitle(ca.getString(R.string.video)).setChooseType(mChooseType));
		return this;
	}

}
