/*
 * Shows approval-result messages from other users. Each message's JSON is parsed once into an
 * ApproveMessageJson and cached by message id. The view is then colored green with the agree icon
 * or orange with the disagree icon, and filled through ApprovalUIDelegate. Messages without JSON
 * fall back to WQMessageUtils.isApplyAgreed and the raw message content. The background is chosen
 * by isFromSelf, so the right-hand subclass gets its own variant from the same code.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.ApproveMessageJson;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ApprovalViewLeftProvider extends CommonViewProvider<ApprovalViewLeftProvider.ApproveViewHolder>{

	protected int mMsgType;
	private ApprovalUIDelegate mDelegate;
	/**
	 * Keyed by message id and never cleared in the shown code. A message with empty JSON is never
	 * cached, so it is checked again on each bind.
	 */
	private HashMap<String, ApproveMessageJson> mMapIdToInfo = new HashMap<String, ApproveMessageJson>();
	
	public ApprovalViewLeftProvider(int msgType,ApprovalUIDelegate delegate){
		mMsgType = msgType;
		mDelegate = delegate;
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && message.getType() == mMsgType;
	}

	@Override
	protected ApproveViewHolder onCreateViewHolder() {
		return new ApproveViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, ApproveViewHolder holder,XMessage xm) {
		super.onSetViewHolder(convertView, holder,xm);
		Context context = convertView.getContext();
		View v = SystemUtils.inflate(context, R.layout.message_askleave_approve);
		FinalActivity.initInjectedView(holder, v);
		// The arrow and avatar are hidden, and the content color is set once when the holder is
		// built rather than on each update.
		v.findViewById(R.id.viewArrow).setVisibility(View.GONE);
		setContentViewMatchParent(holder);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		holder.mContentView.addView(v,lp);
		
		SystemUtils.setTextColorResId(holder.mTextViewContent, R.color.normal_black);
		holder.mImageViewAvatar.setVisibility(View.GONE);
	}

	@Override
	protected void onUpdateView(ApproveViewHolder holder, XMessage m) {
		ApproveMessageJson ai = mMapIdToInfo.get(m.getId());
		if(ai == null){
			String json = WQMessageUtils.getJson(m);
			if(!TextUtils.isEmpty(json)){
				 ai = new ApproveMessageJson(WUtils.safeToJsonObject(json));
				 mMapIdToInfo.put(m.getId(), ai);
			}
		}
		
		if(ai == null){// message carries no JSON details
			if(WQMessageUtils.isApplyAgreed(m)){
				SystemUtils.setTextColorResId(holder.mTextViewType, R.color.green);
				holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_agree_icon, 0, 0, 0);
				// One drawable is used for self-sent messages and another for received ones.
				holder.mContentView.setBackgroundResource(m.isFromSelf() ? R.drawable.chat_form_agree : R.drawable.chat_form_agree_l);
			}else{
				SystemUtils.setTextColorResId(holder.mTextViewType, R.color.orange);
				holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_disagree_icon, 0, 0, 0);
				holder.mContentView.setBackgroundResource(m.isFromSelf() ? R.drawable.chat_form_disagree : R.drawable.chat_form_disagree_l);
			}
			// ai is null on this path, so onSetType overrides must accept a null ai.
			mDelegate.onSetType(holder, m, ai);
			holder.mTextViewContent.setText(m.getContent());
			holder.mViewRemark.setVisibility(View.GONE);
		}else{
			if(ai.agree){
				SystemUtils.setTextColorResId(holder.mTextViewType, R.color.green);
				holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_agree_icon, 0, 0, 0);
				holder.mContentView.setBackgroundResource(m.isFromSelf() ? R.drawable.chat_form_agree : R.drawable.chat_form_agree_l);
			}else{
				SystemUtils.setTextColorResId(holder.mTextViewType, R.color.orange);
				holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_disagree_icon, 0, 0, 0);
				holder.mContentView.setBackgroundResource(m.isFromSelf() ? R.drawable.chat_form_disagree : R.drawable.chat_form_disagree_l);
			}
			// The default onSetContent fills the content line from the parsed fields, replacing
			// the raw message text used in the fallback branch.
			mDelegate.onSetType(holder, m, ai);
			mDelegate.onSetContent(holder, m, ai);
			
			// The remark row shows only for a non-empty remark, as the bracketed suggestion label,
			// a space, then the remark.
			if(TextUtils.isEmpty(ai.remark)){
				holder.mViewRemark.setVisibility(View.GONE);
			}else{
				holder.mViewRemark.setVisibility(View.VISIBLE);
				holder.mTextViewRemark.setText(
						"["+WUtils.getString(R.string.approval_suggestion)+"] " 
						+ ai.remark);
			}
		}
	}
	
	public static class ApproveViewHolder extends CommonViewHolder{
		
		@ViewInject(idString="tvType")
		public TextView mTextViewType;
		@ViewInject(idString="tvContent")
		public TextView mTextViewContent;
		@ViewInject(idString="viewRemark")
		public View mViewRemark;
		@ViewInject(idString="tvRemark")
		public TextView mTextViewRemark;
	}
	
	/**
	 * onSetType does nothing by default. onSetContent shows the type name plus the apply info or,
	 * when cost is non-empty, the cost: typename "Travel" with cost "300" gives "Travel  ¥300".
	 */
	public static class ApprovalUIDelegate{
		
		public void onSetType(ApproveViewHolder holder,XMessage xm,ApproveMessageJson ai){
			
		}
		
		public void onSetContent(ApproveViewHolder holder,XMessage xm,ApproveMessageJson ai){
			if(TextUtils.isEmpty(ai.cost)){
				holder.mTextViewContent.setText(ai.typename + "  " +ai.applyinfo);
			}else{
				holder.mTextViewContent.setText(ai.typename + "  " +"¥" + ai.cost);
			}
		}
	}
}
