/*
 * Lists new replies on tasks: the base message activity fetches the list from mGetListUrl and
 * shows it through NewCommentAdapter. Tapping a reply opens the task it belongs to, and a
 * successful refresh clears that function's unread count. A voice-playback plugin is registered as
 * the screen is created.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.AbsMessageActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;

public class TaskCommentActivity extends AbsMessageActivity<Comment> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.comment_no_result_task);
		registerPlugin(new SimplePlayVoiceActivityPlugin());
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.task_new_reply;
		// The message code and the list URL are the same path.
		mMessageCode = "/hold/task/newreply";
		mGetListUrl = "/hold/task/newreply";
		mModelClazz = Comment.class;
	}

	@Override
	protected SetBaseAdapter<Comment> onCreateDataAdapter() {
		
		return new NewCommentAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Comment){
			Comment msg = (Comment) item;
			// The task id comes from the comment's property map under "task_id", not from the
			// comment's own id.
			SystemUtils.launchIDActivity(this, TaskDetailActivity.class,msg.mPropertys.getStringValue("task_id"));
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// The unread count is cleared only when the refresh succeeds, so a failed load keeps
			// it.
			WQApplication.clearFunctionUnread("21");
		}
	}
	
	private class NewCommentAdapter extends SetBaseAdapter<Comment>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows skip inflation; SimpleViewHolder.get binds through the same row view
			// either way.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_comment_new_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			Comment item = (Comment) getItem(position);
			holder.setImage(R.id.ivAvatar, item.avatar, R.drawable.avatar_user);
			holder.setText(R.id.tvName, item.uname);
			holder.setText(R.id.tvTime, DateFormatUtils.format(item.time, DateFormatUtils.getBarsYMdHm()));
			// The content view is hidden when the comment has no text.
			holder.setTextEmptyGone(R.id.tvContent, item.content);
			return convertView;
		}
		
	}

}
