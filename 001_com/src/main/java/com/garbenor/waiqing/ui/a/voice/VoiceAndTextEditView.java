/*
 * Provides a chat edit view for text plus voice: it inflates its own layout, hides the expression
 * controls and uses the voice layout as its only pull-up panel. The switch button cycles that
 * panel and the talk area. Recording is left to whoever binds to the layout, since the record
 * helper here does nothing.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.im.ui.RecordViewHelper;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class VoiceAndTextEditView extends XChatEditView{

	View mLayoutVoice;
	View mViewTalk;
	
	public VoiceAndTextEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoiceAndTextEditView(Context context) {
		super(context);
		init();
	}
	
	@Override
	protected View onCreateEditView() {
		return SystemUtils.inflate(getContext(), R.layout.common_voice_and_text_edit);
	}
	
	/**
	 * Runs from both constructors: it hides the expression controls, registers layoutVoice as a
	 * pull-up panel and starts with every panel hidden.
	 */
	private void init(){
		
		findViewById(R.id.btnExpression).setVisibility(View.GONE);
		findViewById(R.id.viewExpressionSet).setVisibility(View.GONE);
		
		mLayoutVoice = findViewById(R.id.layoutVoice);
		mViewTalk = findViewById(R.id.viewTalk);
		addPullUpView(mLayoutVoice);
		hideAllPullUpView(false);
	}
	
	@Override
	protected void onClickSwitchBtn(View v) {
		if(isPullUpViewVisible(mLayoutVoice)){
			if(mViewTalk.getVisibility() == View.VISIBLE){
				hidePullUpView(mLayoutVoice, true);
				hideViewTalk();
			}else{
				showViewTalk();
			}
		}else{
			showPullUpview(mLayoutVoice);
			showViewTalk();
		}
	}

	protected void showViewTalk() {
		mViewTalk.setVisibility(View.VISIBLE);
	}

	protected void hideViewTalk() {
		mViewTalk.setVisibility(View.GONE);
	}
	
	/**
	 * Every callback is empty, so the base view's record helper hooks do nothing here.
	 */
	private static class _RecordViewHelper extends RecordViewHelper{

		@Override
		public void onCreate(View btnPressTalk) {
			
		}

		@Override
		public void onDestroy() {
			
		}

		@Override
		public void onResume() {
			
		}

		@Override
		public void onPause() {
			
		}		
	}
	
	@Override
	protected RecordViewHelper onCreateRecordViewHelper() {
		return new _RecordViewHelper();
	}

}
