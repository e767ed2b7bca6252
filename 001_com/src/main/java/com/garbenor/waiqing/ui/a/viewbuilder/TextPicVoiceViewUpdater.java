/*
 * Shows an item's text, one voice clip and a list of photos. It reads them from the current item,
 * cast to TextPicVoiceProtocol. The voice play plugin is looked up once from the hosting activity
 * and reused for later rows.
 */
package com.garbenor.waiqing.ui.a.viewbuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.linearlistview.LinearListView;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.Voice;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class TextPicVoiceViewUpdater implements ViewUpdater{

	private SimplePlayVoiceActivityPlugin mPlayVoicePlugin;
	
	@Override
	public View onCreateView(ViewUpdaterManager manager) {
		LinearLayout ll = new LinearLayout(manager.getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(manager.getContext()).inflate(R.layout.common_list_item_content, ll);
		SimpleViewHolder.get(ll);
		return ll;
	}

	@Override
	public void onUpdateView(ViewUpdaterManager manager, View convertView) {
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		
		// Throws ClassCastException if the adapter item is not a TextPicVoiceProtocol.
		TextPicVoiceProtocol pi = (TextPicVoiceProtocol)manager.getItem();
		holder.setTextEmptyGone(R.id.tvContent, pi.getContent());
		Voice v = pi.getVoice();
		// Looked up lazily because the activity is only reachable through the view's context,
		// which must be a BaseActivity for the cast to succeed.
		if(mPlayVoicePlugin == null){
			mPlayVoicePlugin = WUtils.getSinglePlugin((BaseActivity)convertView.getContext(), SimplePlayVoiceActivityPlugin.class);
		}
		WUtils.updateHttpVoiceUI(mPlayVoicePlugin, holder.findView(R.id.viewVoice), v);
		WUtils.updateListPhoto((LinearListView)holder.findView(R.id.lvPhotos), pi.getPics());
	}

}
