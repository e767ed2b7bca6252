/*
 * Renders the comments on one task. One View.OnClickListener from the caller serves both the reply
 * and delete buttons; passing null gives a read-only list with both hidden. A comment by the local
 * user offers delete, any other comment offers reply, and both buttons carry the comment in their
 * tag so the listener knows which one was tapped. Voice clips play through the activity's
 * SimplePlayVoiceActivityPlugin.
 */
package com.garbenor.waiqing.ui.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

public class TaskCommentAdapter extends SetBaseAdapter<Comment> {
	
	private View.OnClickListener mListener;
	private BaseActivity mActivity;
	
	public TaskCommentAdapter(BaseActivity activity,View.OnClickListener listener){
		mListener = listener;
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_comment_adapter);
			SimpleViewHolder temp = SimpleViewHolder.get(convertView);
			// Listeners are attached only when a row is first inflated; recycled rows keep them,
			// so only the tags change per bind.
			temp.findView(R.id.tvDelete).setOnClickListener(mListener);
			temp.findView(R.id.tvReply).setOnClickListener(mListener);
		}
		
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		Comment item = (Comment) getItem(position);
		
		holder.setImage(R.id.ivAvatar, item.avatar, R.drawable.avatar_user);
		holder.setText(R.id.tvName, item.uname);
		holder.setText(R.id.tvTime, DateFormatUtils.format(item.time, DateFormatUtils.getBarsYMdHm()));
		holder.setTextEmptyGone(R.id.tvContent, item.content);
		
		// Binds the voice view through the activity's single SimplePlayVoiceActivityPlugin
		// instance.
		WUtils.updateHttpVoiceUI(WUtils.getSinglePlugin(mActivity, SimplePlayVoiceActivityPlugin.class),
				holder.findView(R.id.viewVoice), item.voice);
		
		TextView tvReply = (TextView) holder.findView(R.id.tvReply);
		TextView tvDelete = (TextView) holder.findView(R.id.tvDelete);
		if(mListener == null){
			tvReply.setVisibility(View.GONE);
			tvDelete.setVisibility(View.GONE);
		}else{
			// IMKernel.isLocalUser decides which button shows: delete for the user's own comment,
			// reply for anyone else's.
			if(IMKernel.isLocalUser(item.uid)){
				tvReply.setVisibility(View.GONE);
				tvDelete.setVisibility(View.VISIBLE);
			}else{
				tvReply.setVisibility(View.VISIBLE);
				tvDelete.setVisibility(View.GONE);
			}
			// Tags are reset on every bind so a recycled button points at the comment now shown,
			// not the one it showed before.
			tvReply.setTag(item);
			tvDelete.setTag(item);
		}
		
		return convertView;
	}

}
