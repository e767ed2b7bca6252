/*
 * Fills a related-event list row: a row layout is inflated per view, and each update reads the
 * item's related_event property as a RelatedEvent and passes it, with a voice-playing plugin, to
 * XUtils.updateRelatedEventView.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.RelatedEvent;
import com.garbenor.waiqing.xunfang.XUtils;
import com.garbenor.waiqing_xunfang.R;

public class RelatedEventViewUpdater implements ViewUpdater{

	private SimplePlayVoiceActivityPlugin mPlayVoice;
	
	@Override
	public View onCreateView(ViewUpdaterManager manager) {
		View view = SystemUtils.inflate(manager.getViewParent().getContext(), R.layout.xunfang_list_relevance);
		return view;
	}

	@Override
	public void onUpdateView(ViewUpdaterManager manager, View view) {
		BaseItem item = (BaseItem) manager.getItem();
		// The plugin is looked up from the view's context, which must be a BaseActivity, on the
		// first update and reused for later rows.
		if(mPlayVoice == null){
			mPlayVoice = WUtils.getSinglePlugin((BaseActivity) view.getContext(), SimplePlayVoiceActivityPlugin.class);
		}
		XUtils.updateRelatedEventView(view, item.mPropertys.getObject("related_event", RelatedEvent.class),mPlayVoice);
	}

}
