/*
 * Ties the shared incident message type into the chat. On sending, the incident's id goes into the
 * body's attributes; on receiving, a JingQing is rebuilt from that id and the body text and kept
 * as the message's extra object. That object is what both the tap opener and the sent attribute
 * read. The card provider it adds to the adapter shows the message text.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_xunfang.R;

import org.jivesoftware.smack.packet.Message;

/**
 * The chat message of a shared incident (JingQing.toMessage): it carries the incident's id in
 * its body's "id" attribute and its text as the body, shows as an incident card and opens the
 * incident's detail on a tap.
 */
public class JQMessageConfig extends MessagePlugin.PluginConfig 
		implements MessageTypeProcessor,ChatActivity.AddMessageViewProviderPlugin,ChatActivity.MessageOpener{

	public JQMessageConfig(int msgType) {
		super(msgType);
		// the body's type names the message type itself, so that a received one comes here
		setBodyType(String.valueOf(msgType));
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public ActivityBasePlugin createChatActivityPlugin(ChatActivity activity) {
		// Registered per chat screen, when the plugin is created for it, so taps on this type
		// reach onOpenMessage.
		activity.registerMessageOpener(mMessageType, this);
		return this;
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		// Only a JingQing extra object adds the id; any other message is sent without it.
		if(xm.getExtObj() instanceof JingQing){
			body.attributes.addAttribute("id", ((JingQing)xm.getExtObj()).getId());
		}
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		// The received text becomes the incident's content, so the detail screen can be opened
		// from the id alone.
		JingQing jq = new JingQing(body.attributes.getAttributeValue("id"));
		jq.content = body.getMessage();
		xm.setExtObj(jq);
	}

	@Override
	public void onOpenMessage(XMessage xm, ChatActivity activity) {
		// A message without a JingQing extra object does nothing on a tap.
		if(xm.getExtObj() instanceof JingQing){
			SystemUtils.launchActivity(activity, JingQingDetailActivity.class, 
					JingQingDetailActivity.buildLaunchBundle(((JingQing)xm.getExtObj()).getId()));
		}
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new CardViewProvider(mMessageType));
	}
	
	static class CardHolder extends CommonViewProvider.CommonViewHolder{
		TextView mTextViewTitle;
		TextView mTextViewContent;
	}
	
	/**
	 * The card: the incident function's name over the incident's text.
	 */
	static class CardViewProvider extends CommonViewProvider<CardHolder>{
		
		private final int mMsgType;
		
		CardViewProvider(int msgType){
			mMsgType = msgType;
		}

		@Override
		public boolean acceptHandle(XMessage message) {
			// Accepts only the type it was built with, so each message type needs its own
			// provider.
			return message.getType() == mMsgType;
		}

		@Override
		protected CardHolder onCreateViewHolder() {
			return new CardHolder();
		}
		
		@Override
		protected void onSetViewHolder(View convertView, CardHolder viewHolder, XMessage xm) {
			// The card's views are created here and kept in the holder; onUpdateView only sets the
			// content text on them.
			LinearLayout card = new LinearLayout(convertView.getContext());
			card.setOrientation(LinearLayout.VERTICAL);
			viewHolder.mTextViewTitle = new TextView(convertView.getContext());
			viewHolder.mTextViewTitle.setTextColor(Color.BLUE);
			viewHolder.mTextViewTitle.setText(R.string.xunfang_jq_fun);
			viewHolder.mTextViewContent = new TextView(convertView.getContext());
			card.addView(viewHolder.mTextViewTitle);
			card.addView(viewHolder.mTextViewContent);
			// The card goes into the common holder's content area.
			viewHolder.mContentView.addView(card);
		}

		@Override
		protected void onUpdateView(CardHolder viewHolder, XMessage m) {
			// A message with no content shows an empty card text.
			viewHolder.mTextViewContent.setText(m.getContent() == null ? "" : m.getContent());
		}
	}
}
