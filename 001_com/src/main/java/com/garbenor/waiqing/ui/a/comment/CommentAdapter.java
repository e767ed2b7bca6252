/*
 * Renders each Comment as a reusable list row with avatar, name, formatted time and copyable text.
 * Views are injected into a holder by id name and kept in the row's tag. The single click listener
 * given at construction receives both delete and reply taps, and reads the comment from the tapped
 * view's tag.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CommentAdapter extends SetBaseAdapter<Comment> {
	
	private View.OnClickListener mListener;
	/**
	 * Read only when a row is first inflated, so changing it later affects only rows created
	 * afterwards.
	 */
	private boolean mBigMode;
	
	public CommentAdapter(View.OnClickListener listener){
		mListener = listener;
	}
	
	public CommentAdapter setBigMode(boolean bigMode){
		mBigMode = bigMode;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolderComment holder;
		if (convertView == null) {
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_comment);
			holder = new ViewHolderComment();
			FinalActivity.initInjectedView(holder, convertView);
			CopyHelper.setCopyable(holder.mTextViewContent);
			holder.mTextViewDelete.setOnClickListener(mListener);
			holder.mTextViewReply.setOnClickListener(mListener);
			// Big mode makes the avatar 30dp square, hides the dotted divider, uses a white
			// background and adds 10dp of bottom padding.
			if(mBigMode){
				int size30 = SystemUtils.dipToPixel(parent.getContext(), 30);
				WUtils.setViewLayoutParamsSize(holder.mImageViewAvatar, size30, size30);
				convertView.findViewById(R.id.viewDotted).setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.gen_list_withe);
				SystemUtils.setPaddingBottom(convertView, SystemUtils.dipToPixel(parent.getContext(), 10));
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderComment) convertView.getTag();
		}
		
		final Comment c = (Comment) getItem(position);
		XApplication.setBitmap(holder.mImageViewAvatar,c.avatar,R.drawable.avatar_user);
		holder.mTextViewName.setText(c.uname);
		holder.mTextViewTime.setText(DateFormatUtils.formatBarsYMdHm(c.time));
		holder.mTextViewContent.setText(c.content);
		
		// The local user's own comments show delete and hide reply; everyone else's comments show
		// reply and hide delete.
		if(IMKernel.isLocalUser(c.uid)){
			holder.mTextViewDelete.setVisibility(View.VISIBLE);
			holder.mTextViewReply.setVisibility(View.GONE);
		}else{
			holder.mTextViewDelete.setVisibility(View.GONE);
			holder.mTextViewReply.setVisibility(View.VISIBLE);
		}
		
		// Both buttons are re-tagged on every bind because rows are reused, so the shared listener
		// always gets the comment currently shown.
		holder.mTextViewDelete.setTag(c);
		holder.mTextViewReply.setTag(c);
		
		return convertView;
	}
	
	protected static class ViewHolderComment{
		@ViewInject(idString="ivAvatar")
		ImageView mImageViewAvatar;
		
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		
		@ViewInject(idString="tvTime")
		TextView mTextViewTime;
		
		@ViewInject(idString="tvContent")
		TextView mTextViewContent;
		
		@ViewInject(idString="tvDelete")
		TextView mTextViewDelete;
		
		@ViewInject(idString="tvReply")
		TextView mTextViewReply;
	}
}
