/*
 * Draws a chat bubble for one message type when the message was sent by someone else. acceptHandle
 * picks those messages. onSetViewHolder builds a fixed form row with a type line and a content
 * line. onUpdateView hands each bind to the shared ModifyUIDelegate, which sets the colours, icon
 * and text. The delegate reads the background from the provider's getters, so a subclass can
 * change the look for its side by overriding only those getters.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ModifyViewLeftProvider extends CommonViewProvider<ModifyViewLeftProvider.ModifyViewHolder>{

	/**
	 * Protected so the right-side subclass can test the same type in its own acceptHandle.
	 */
	protected int mMsgType;
	private ModifyUIDelegate mDelegate;
	
	public ModifyViewLeftProvider(int msgType,ModifyUIDelegate delegate) {
		mMsgType = msgType;
		mDelegate = delegate;
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// Only incoming messages pass; the sender's own messages of this type fail here and match
		// ModifyViewRightProvider instead.
		return !message.isFromSelf() && message.getType() == mMsgType;
	}

	@Override
	protected ModifyViewHolder onCreateViewHolder() {
		return new ModifyViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView,
			ModifyViewHolder viewHolder, XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		Context ctx = convertView.getContext();
		View v = SystemUtils.inflate(ctx, R.layout.message_askleave_approve);
		// Fills the holder's annotated fields (tvType, tvContent) from the inflated form, so
		// message_askleave_approve must contain both ids.
		FinalActivity.initInjectedView(viewHolder, v);
		setContentViewMatchParent(viewHolder);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		viewHolder.mContentView.addView(v, param);
		
		viewHolder.mImageViewAvatar.setVisibility(View.GONE);
		
		// The shared layout's remark area is not used by this bubble.
		v.findViewById(R.id.viewRemark).setVisibility(View.GONE);
	}

	/**
	 * Left empty so no base background is applied; the delegate sets mContentView's background on
	 * every update instead.
	 */
	@Override
	protected void onSetContentViewBackground(ModifyViewHolder viewHolder,
			XMessage m) {}

	@Override
	protected void onUpdateView(ModifyViewHolder holder, XMessage m) {
		mDelegate.onUpdateView(this, holder, m);
	}
	
	/**
	 * Delegates read these ids back, so one delegate serves both sides; the _l drawables are the
	 * incoming-side variants.
	 */
	public int getTaskFinishBackgroundResId(){
		return R.drawable.chat_form_agree_l;
	}
	
	public int getTaskNotifyBackgroundResId(){
		return R.drawable.chat_form_disagree_l;
	}
	
	public int getModifyBackgroundResId(){
		return R.drawable.chat_form_edit_l;
	}
	
	public static class ModifyViewHolder extends CommonViewProvider.CommonViewHolder{
        @ViewInject(idString="tvType")
        public TextView mTextViewType;
        @ViewInject(idString="tvContent")
        public TextView mTextViewContent;
	}
	
	/**
	 * Default styling is blue type text, the edit background and the edit icon, then onSetContent,
	 * which a subclass can override to change only the text.
	 */
	public static class ModifyUIDelegate{
		
		public void onUpdateView(ModifyViewLeftProvider provider,ModifyViewHolder holder,XMessage m){
			SystemUtils.setTextColorResId(holder.mTextViewType, R.color.blue);
			holder.mContentView.setBackgroundResource(provider.getModifyBackgroundResId());
			holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_edit_icon, 0, 0, 0);
			onSetContent(holder,m);
		}
		
		public void onSetContent(ModifyViewHolder holder,XMessage m){
			holder.mTextViewContent.setText(m.getContent());
		}
	}
}
