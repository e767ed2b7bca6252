/*
 * Builds and binds one chat message row for the message adapter. getView reuses a row only when
 * its tag holder came from this provider and for the same side; otherwise it asks the subclass for
 * a holder, builds the row in code with createRow, and lets the subclass add its content views
 * once. Each bind then fills the shared parts (time, avatar, group sender name, send state) and
 * the bubble background. Last it calls onUpdateView, so subclasses see the common fields already
 * set and can override the background.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message row: the time, the sender's avatar and name (on the left for others, on the right
 * for the local user) and a content frame the subclass fills. Subclasses make the holder, put
 * their views in its content frame once (onSetViewHolder) and show each message (onUpdateView).
 */
public abstract class CommonViewProvider<T extends CommonViewProvider.CommonViewHolder> 
		implements IMMessageAdapter.IMMessageViewProvider{
	
	/**
	 * Holds the row's views. mProvider and mRight record which provider built the row and for
	 * which side, and getView checks both before reusing it.
	 */
	public static class CommonViewHolder{
		public TextView mTextViewTime;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public FrameLayout mContentView;
		public TextView mTextViewState;
		Object mProvider;
		boolean mRight;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(IMMessageAdapter adapter, XMessage xm, View convertView, ViewGroup parent) {
		T holder = null;
		if(convertView != null && convertView.getTag() instanceof CommonViewHolder){
			CommonViewHolder old = (CommonViewHolder)convertView.getTag();
			// A row built for the other side has its avatar and state views in reversed order, and
			// a row from another provider holds other content views, so either case gets a new
			// row.
			if(old.mProvider == this && old.mRight == xm.isFromSelf()){
				holder = (T)old;
			}
		}
		if(holder == null){
			holder = onCreateViewHolder();
			holder.mProvider = this;
			holder.mRight = xm.isFromSelf();
			// The holder's view fields are only set inside createRow, so onSetViewHolder must come
			// after it.
			convertView = createRow(parent.getContext(), holder, xm.isFromSelf());
			convertView.setTag(holder);
			onSetViewHolder(convertView, holder, xm);
		}
		// The pattern gives month, day and 24-hour time with no year; a new formatter is made on
		// each bind.
		holder.mTextViewTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(xm.getSendTime())));
		VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, xm.getUserId());
		String name = xm.getUserName();
		holder.mTextViewName.setText(name == null ? "" : name);
		// The sender name shows only for others' messages in a group chat; own messages and
		// one-to-one chats hide it.
		holder.mTextViewName.setVisibility(xm.isFromSelf() || !xm.isGroup() ? View.GONE : View.VISIBLE);
		// Failed sends show "!" and sending ones "...". Any other state clears the text, so a
		// recycled row loses an old mark.
		holder.mTextViewState.setText(xm.getSendState() == XMessage.SENDSTATE_FAIL ? "!" 
				: xm.getSendState() == XMessage.SENDSTATE_SENDING ? "..." : "");
		// Runs before onUpdateView, so a subclass that sets its own background there wins.
		onSetContentViewBackground(holder, xm);
		onUpdateView(holder, xm);
		return convertView;
	}
	
	private View createRow(Context context,T holder,boolean bRight){
		int pad = SystemUtils.dipToPixel(context, 8);
		int avatarSize = SystemUtils.dipToPixel(context, 40);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(pad, pad / 2, pad, pad / 2);
		holder.mTextViewTime = new TextView(context);
		holder.mTextViewTime.setGravity(Gravity.CENTER);
		holder.mTextViewTime.setTextColor(Color.GRAY);
		row.addView(holder.mTextViewTime, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setGravity(bRight ? Gravity.RIGHT : Gravity.LEFT);
		holder.mImageViewAvatar = new ImageView(context);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(bRight ? Gravity.RIGHT : Gravity.LEFT);
		holder.mTextViewName = new TextView(context);
		holder.mContentView = new FrameLayout(context);
		holder.mContentView.setPadding(pad, pad, pad, pad);
		body.addView(holder.mTextViewName);
		body.addView(holder.mContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.mTextViewState = new TextView(context);
		holder.mTextViewState.setTextColor(Color.RED);
		LinearLayout.LayoutParams lpAvatar = new LinearLayout.LayoutParams(avatarSize, avatarSize);
		// Zero width with weight 1 gives the body all the width left after the avatar and state
		// view; the body's gravity then pushes the bubble toward the avatar.
		LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lpBody.leftMargin = lpBody.rightMargin = pad;
		// The local user's row reads state, body, avatar from left to right; others' rows are
		// mirrored.
		if(bRight){
			line.addView(holder.mTextViewState);
			line.addView(body, lpBody);
			line.addView(holder.mImageViewAvatar, lpAvatar);
		}else{
			line.addView(holder.mImageViewAvatar, lpAvatar);
			line.addView(body, lpBody);
			line.addView(holder.mTextViewState);
		}
		row.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}
	
	/**
	 * Must return a new holder on each call; getView fills its views and tags the row with it.
	 */
	protected abstract T onCreateViewHolder();
	
	/**
	 * Once for each new row: the subclass puts its views in the content frame.
	 */
	protected void onSetViewHolder(View convertView,T viewHolder,XMessage xm){
	}
	
	/**
	 * The content frame fills the row's width.
	 */
	protected void setContentViewMatchParent(T viewHolder){
		// These are the LinearLayout params given in createRow, so this works only once the row is
		// built, from onSetViewHolder or onUpdateView.
		ViewGroup.LayoutParams lp = viewHolder.mContentView.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		viewHolder.mContentView.setLayoutParams(lp);
	}
	
	/**
	 * A light bubble for others' messages, a darker one for the local user's.
	 */
	protected void onSetContentViewBackground(T viewHolder,XMessage m){
		viewHolder.mContentView.setBackgroundColor(m.isFromSelf() ? 0xFFB9E6A0 : 0xFFFFFFFF);
	}
	
	/**
	 * Called on every bind, after the common fields and the background are set.
	 */
	protected abstract void onUpdateView(T viewHolder,XMessage m);
}
