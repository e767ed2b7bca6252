package com.garbenor.im.recentchat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The rows of the recent chats (layout xlibrary_adapter_recentchat): avatar, name, last text,
 * time and unread count. Clicks on views of a row that has the adapter as click listener go to
 * the OnChildViewClickListener with the view's tag as the item.
 */
public class RecentChatAdapter extends SetBaseAdapter<RecentChat> implements View.OnClickListener{
	
	public static class RcViewHolder{
		@ViewInject(idString="ivAvatar")
		public ImageView mImageViewAvatar;
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvContent")
		public TextView mTextViewContent;
		@ViewInject(idString="tvTime")
		public TextView mTextViewTime;
		@ViewInject(idString="tvUnread")
		public TextView mTextViewUnread;
	}
	
	protected final Context mContext;
	
	private OnChildViewClickListener mOnChildViewClickListener;
	
	public RecentChatAdapter(Context context){
		mContext = context;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		mOnChildViewClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RcViewHolder holder;
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.xlibrary_adapter_recentchat);
			holder = onCreateViewHolder();
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (RcViewHolder)convertView.getTag();
		}
		onUpdateView(holder, (RecentChat)getItem(position), position);
		return convertView;
	}
	
	protected RcViewHolder onCreateViewHolder(){
		return new RcViewHolder();
	}
	
	protected void onSetViewHolder(RcViewHolder viewHolder,View convertView){
		FinalActivity.initInjectedView(viewHolder, RcViewHolder.class, convertView);
	}
	
	protected void onUpdateView(RcViewHolder viewHolder,RecentChat item,int position){
		if(item.getActivityType() == 2 || item.getActivityType() == 3){
			VCardProvider.getInstance().setGroupAvatar(viewHolder.mImageViewAvatar, item.getId());
		}else{
			VCardProvider.getInstance().setAvatar(viewHolder.mImageViewAvatar, item.getId());
		}
		String name = item.getName();
		if(TextUtils.isEmpty(name)){
			name = VCardProvider.getInstance().getCacheName(item.getId());
		}
		viewHolder.mTextViewName.setText(TextUtils.isEmpty(name) ? item.getId() : name);
		viewHolder.mTextViewContent.setText(item.getContent());
		viewHolder.mTextViewTime.setText(item.getTime() == 0 ? "" 
				: new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(item.getTime())));
		int unread = item.getUnreadMessageCount();
		viewHolder.mTextViewUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		viewHolder.mTextViewUnread.setText(String.valueOf(unread));
	}

	@Override
	public void onClick(View v) {
		if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
}
