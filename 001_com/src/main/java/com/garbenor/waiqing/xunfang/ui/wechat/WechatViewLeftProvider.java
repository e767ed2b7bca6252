/*
 * Draws received messages of the configured type as cards showing title, status and location from
 * the WeChatItem. Status "1" gets the pending label, color and background, and asks the delegate
 * for a fresh status. Any other value, including the empty status of an unparsable message, shows
 * the handled look.
 */
package com.garbenor.waiqing.xunfang.ui.wechat;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_xunfang.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WechatViewLeftProvider extends CommonViewProvider<WechatViewLeftProvider.WechatViewHolder>{

	private int mMsgType;
	private WeChatMessageConfig.WechatUIDelegate uidelegate;
	
	public WechatViewLeftProvider(int msgType,WeChatMessageConfig.WechatUIDelegate delegatel){
		mMsgType = msgType;
		this.uidelegate=delegatel;
	}
	
	@Override
	protected WechatViewHolder onCreateViewHolder() {
		return new WechatViewHolder();
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// Only received messages are accepted, because own messages of this type are filtered by
		// the config.
		return !message.isFromSelf() && message.getType() == mMsgType;
	}
	
	@Override
	protected void onSetViewHolder(View convertView, WechatViewHolder viewHolder, XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		// Inflates the card layout and injects it into the holder, then adds it centered across
		// the full width of the content frame.
		View v = SystemUtils.inflate(convertView.getContext(), R.layout.message_wechat);
		FinalActivity.initInjectedView(viewHolder, v);
		setContentViewMatchParent(viewHolder);
		FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		viewHolder.mContentView.addView(v, lpContent);
	}
	
	@Override
	protected void onSetContentViewBackground(WechatViewHolder viewHolder,
			XMessage m) {
		WeChatMessageConfig.WeChatItem item = (WeChatMessageConfig.WeChatItem) m.getExtObj();
		// Only "1" uses the disagree background; every other status uses the agree one.
		if("1".equals(item.status)){
			viewHolder.mContentView.setBackgroundResource(
			com.garbenor.waiqing.ui.daka.R.drawable.chat_form_disagree_l);
		}else{
			viewHolder.mContentView.setBackgroundResource(
			com.garbenor.waiqing.ui.daka.R.drawable.chat_form_agree_l);
		}
	}
	
	@Override
	protected void onUpdateView(WechatViewHolder viewHolder, XMessage m) {
		WeChatMessageConfig.WeChatItem item = (WeChatMessageConfig.WeChatItem) m.getExtObj();

		viewHolder.mTextViewType.setText(item.title);
		if("1".equals(item.status)){	
			viewHolder.mTextViewStatus.setText(R.string.xunfang_waitheshi);
			// The colors are ARGB values with full alpha.
			viewHolder.mTextViewStatus.setTextColor(0xfffd9742);
			viewHolder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.label1, 0, 0, 0);
			// A pending card asks for the current status; when the delegate later sees "2" and
			// redraws, this row takes the else branch.
			uidelegate.requestGetDetail(m);
			
		}else{
			viewHolder.mTextViewStatus.setText(R.string.xunfang_hasheshi);
			viewHolder.mTextViewStatus.setTextColor(0xff5fb14e);
			viewHolder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.label2, 0, 0, 0);
		}
		viewHolder.mTextViewContent.setText(item.loc);
	}
	
	/**
	 * Fields are injected by id name from the message_wechat layout.
	 */
	public static class WechatViewHolder extends CommonViewProvider.CommonViewHolder{
        @ViewInject(idString="tvType")
        public TextView mTextViewType;
        @ViewInject(idString="tvStatus")
        public TextView mTextViewStatus;
        @ViewInject(idString="tvContent")
        public TextView mTextViewContent;
	}
}
