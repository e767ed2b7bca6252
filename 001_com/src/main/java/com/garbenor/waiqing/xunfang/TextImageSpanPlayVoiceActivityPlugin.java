/*
 * Makes a TextView both the play control and the display of a voice clip. The holder keeps the
 * text the caller set, and each state change or length update rebuilds the view's text as that
 * text plus an icon span and the seconds. Whether the view still shows its own last render is
 * checked by identity, so new text from the caller becomes the base before the next render instead
 * of the icon being appended twice.
 */
package com.garbenor.waiqing.xunfang;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.ui.a.voice.BasePlayVoiceActivityPlugin;
import com.garbenor.waiqing_core.R;

/**
 * Plays voice clips shown inside a line of text (a reply): the text view itself is the play
 * button, and the clip's state icon and length are appended to the text it holds when
 * updateUIHttpPath is called.
 */
public class TextImageSpanPlayVoiceActivityPlugin extends BasePlayVoiceActivityPlugin{

	@Override
	public ViewHolder onCreateViewHolder(View v, String voicePath) {
		TextViewHolder holder = new TextViewHolder(voicePath);
		holder.mTextViewVoice = (TextView) v;
		// The text at bind time is the base that the icon and the seconds are appended to.
		holder.mText = holder.mTextViewVoice.getText();
		v.setOnClickListener(this);
		return holder;
	}
	
	@Override
	protected ViewHolder getViewHolder(View v, String voicePath) {
		ViewHolder holder = super.getViewHolder(v, voicePath);
		// If the view's text is not the one render left there, the caller has replaced it, and it
		// becomes the new base.
		if(holder instanceof TextViewHolder && !isShowing((TextViewHolder)holder)){
			// The caller set new text before this update; it is the text the icon follows.
			((TextViewHolder)holder).mText = holder.mTextViewVoice.getText();
		}
		return holder;
	}
	
	private boolean isShowing(TextViewHolder holder){
		// Compared with getText() as stored by render, because setText may keep a different object
		// than the builder it was passed.
		return holder.mShown != null && holder.mShown == holder.mTextViewVoice.getText();
	}

	@Override
	public void setDownloadingState(ViewHolder holder) {
		// Downloading and unplayed share one icon, as do playing and played.
		setIcon(holder, R.drawable.chat_voice_unplay);
	}

	@Override
	public void setPlayingState(ViewHolder holder) {
		setIcon(holder, R.drawable.chat_voice_played);
	}

	@Override
	public void setPlayedState(ViewHolder holder) {
		setIcon(holder, R.drawable.chat_voice_played);
	}

	@Override
	public void setUnPlayState(ViewHolder holder) {
		setIcon(holder, R.drawable.chat_voice_unplay);
	}

	@Override
	public void showSeconds(TextView textView, int seconds) {
		Object tag = textView.getTag();
		if(tag instanceof TextViewHolder){
			TextViewHolder holder = (TextViewHolder)tag;
			// A length of zero or less shows as 1 second.
			holder.mSeconds = seconds <= 0 ? 1 : seconds;
			render(holder);
		}
	}
	
	private void setIcon(ViewHolder holder,int resId){
		if(holder instanceof TextViewHolder){
			((TextViewHolder)holder).mIconResId = resId;
			render((TextViewHolder)holder);
		}
	}
	
	private void render(TextViewHolder holder){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(holder.mText != null){
			ssb.append(holder.mText);
		}
		if(holder.mIconResId != 0){
			ssb.append("  ");
			int start = ssb.length();
			// A placeholder character that the ImageSpan draws the icon over.
			ssb.append("v");
			ssb.setSpan(new ImageSpan(holder.mTextViewVoice.getContext(), holder.mIconResId), 
					start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(holder.mSeconds > 0){
			// Appends a space, the seconds and a double-prime mark, so a 5-second clip ends in 5
			// followed by the mark.
			ssb.append(" ").append(String.valueOf(holder.mSeconds)).append("＂");
		}
		holder.mTextViewVoice.setText(ssb);
		holder.mShown = holder.mTextViewVoice.getText();
	}
	
	private static class TextViewHolder extends ViewHolder{
		CharSequence mText;
		CharSequence mShown;
		int mIconResId;
		int mSeconds;
		
		public TextViewHolder(String voicePath) {
			super(voicePath);
		}
	}
}
