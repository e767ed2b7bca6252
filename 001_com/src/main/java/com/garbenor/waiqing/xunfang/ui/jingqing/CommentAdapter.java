/*
 * Binds Comment items to rows showing avatar, name, formatted time, content and a voice view. The
 * delete button is shown only for comments by the local user, and it carries that row's Comment in
 * its tag.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.utils.BottomLineDrawable;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_xunfang.R;

public class CommentAdapter extends SetBaseAdapter<Comment> {

	private BaseActivity mActivity;
	public CommentAdapter(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated with a bottom-line background; recycled rows keep the one they
		// already have.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.xunfang_adapter_comment);
			convertView.setBackgroundDrawable(new BottomLineDrawable(0xfff5f5f5));
		}
		
		Comment item = (Comment)getItem(position);
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		holder.setImage(com.garbenor.waiqing.ui.daka.R.id.ivAvatar, item.avatar, R.drawable.avatar_user);
		holder.setText(R.id.tvName, item.name);
		holder.setText(R.id.tvTime, DateFormatUtils.format(item.time,DateFormatUtils.getBarsYMdHm()));
		holder.setText(com.garbenor.waiqing.ui.daka.R.id.tvContent, item.content);
		
		WUtils.updateHttpVoiceUI(WUtils.getSinglePlugin(mActivity, SimplePlayVoiceActivityPlugin.class), 
				holder.findView(com.garbenor.waiqing.ui.daka.R.id.viewVoice), item.voice);
		View tvDelete = holder.findView(com.garbenor.waiqing.ui.daka.R.id.tvDelete);
        if(IMKernel.isLocalUser(item.uid)){
            // A null tag means this view was never attached to the delete plugin, so each view is
            // attached once; later binds only swap the Comment in the tag.
            if(tvDelete.getTag() == null){
                WUtils.getSinglePlugin(mActivity, JQCommentDelPlugin.class).attachView(tvDelete);
            }
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setTag(item);
        }else{
            // Hidden buttons keep their old tag, so a recycled view is not attached a second time.
            tvDelete.setVisibility(View.GONE);
        }
		
		return convertView;
	}
}
