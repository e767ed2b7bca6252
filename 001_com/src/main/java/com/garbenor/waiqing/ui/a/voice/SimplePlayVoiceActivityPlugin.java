/*
 * Draws the four voice states using a progress view and one image. The image switches between an
 * animation, a played icon and an unplayed icon. The duration label is widened according to the
 * clip's length, and width settings left at zero get dp defaults when the plugin attaches.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class SimplePlayVoiceActivityPlugin extends BasePlayVoiceActivityPlugin{

	private int mTextViewWidthIncrement;
	private int mTextViewMinWidth;
	private int mAnimResId = R.drawable.animlist_play_voice;
	private int mNormalResId = R.drawable.chat_voice_played;
	private int mUnPlayResId = R.drawable.chat_voice_unplay;
	
	public SimplePlayVoiceActivityPlugin setTextViewWidthIncrement(int increment){
		mTextViewWidthIncrement = increment;
		return this;
	}
	
	public SimplePlayVoiceActivityPlugin setTextViewMinWidth(int minWidth){
		mTextViewMinWidth = minWidth;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Zero means unset, so a setter called with 0 also gets the default; setters called after
		// attach still override it.
		if(mTextViewMinWidth == 0){
			mTextViewMinWidth = SystemUtils.dipToPixel(XApplication.getApplication(), 30);
		}
		if(mTextViewWidthIncrement == 0){
			mTextViewWidthIncrement = SystemUtils.dipToPixel(XApplication.getApplication(), 2);
		}
	}
	
	@Override
	public void setDownloadingState(ViewHolder holder) {
		holder.mImageViewVoice.setVisibility(View.GONE);
		holder.mViewDownloading.setVisibility(View.VISIBLE);
	}

	@Override
	public void setPlayingState(ViewHolder holder) {
		holder.mViewDownloading.setVisibility(View.GONE);
		holder.mImageViewVoice.setVisibility(View.VISIBLE);
		holder.mImageViewVoice.setImageResource(mAnimResId);
		// The cast requires the animation resource to be an animation-list drawable.
		AnimationDrawable ad = (AnimationDrawable) holder.mImageViewVoice.getDrawable();
		ad.start();
	}

	@Override
	public void setPlayedState(ViewHolder holder) {
		holder.mViewDownloading.setVisibility(View.GONE);
		holder.mImageViewVoice.setVisibility(View.VISIBLE);
		holder.mImageViewVoice.setImageResource(mNormalResId);
	}

	@Override
	public void setUnPlayState(ViewHolder holder) {
		holder.mViewDownloading.setVisibility(View.GONE);
		holder.mImageViewVoice.setVisibility(View.VISIBLE);
		holder.mImageViewVoice.setImageResource(mUnPlayResId);
	}

	@Override
	public void showSeconds(TextView textView, int seconds) {
		// Seconds are clamped to the range 1 to 120, and the label grows by one increment per
		// second after the first. With the 30dp and 2dp defaults, a 10-second clip gets a minimum
		// width of 30 + 9×2 = 48dp.
		if(seconds == 0){
			seconds = 1;
		}
		if(seconds > 120){
			seconds = 120;
		}
		textView.setMinimumWidth(mTextViewMinWidth + (seconds - 1) * mTextViewWidthIncrement);
		textView.setText(new StringBuilder().append(seconds).append("＂").toString());
	}

}
