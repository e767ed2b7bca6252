/*
 * Runs a bottom comment editor inside an activity, where the user can type text, record a voice
 * clip by press-and-hold, or both, and then send a comment. startEditComment shows the editor and
 * stores the target ids. Touching ivTalk starts and stops recording through MediaRecordManager,
 * and onStoped switches ivTalk from recording to tap-to-play. The send button queues the clip on
 * XUploadFileHelper; onUploadFinish then calls doComment, which fills mValues before calling the
 * CommentEditSendHandler, and the handler reads them back through buildEditCommentValues. The
 * plugin is also the Runnable that refreshes the record or play time every 500 ms, and
 * isRecordState picks which of the two it shows.
 */
package com.garbenor.waiqing.ui.a.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.common.voice.VoicePath;
import com.garbenor.common.voice.VoicePlayer;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;
import com.garbenor.mediarecord.AsyncMediaRecorder;
import com.garbenor.mediarecord.MediaRecordManager;
import com.garbenor.parse.AmrParse;
import com.garbenor.waiqing.XUploadFileHelper;
import com.garbenor.waiqing.ui.InputMethodHelper;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.comment.CommentEditActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.CommentEditSendHandler;
import com.garbenor.waiqing.ui.a.comment.CommentViewVisiblePlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceAndTextBottomEditPlugin extends ActivityPlugin<BaseActivity> 
		implements View.OnTouchListener,View.OnClickListener,MediaRecordManager.OnRecordListener,Runnable,
					VoicePlayer.OnVoicePlayListener,TextWatcher,XUploadFileHelper.OnUploadListener,
					CommentEditActivityPlugin,InputMethodHelper.OnInputMethodListener{

	/**
	 * Set in initEditView and null until an edit view exists, which is why the lifecycle callbacks
	 * check it for null.
	 */
	private MediaRecordManager mRecordManager;
	private VoicePlayer mVoicePlayer;
	/**
	 * Set in onStarted and used only to show the elapsed recording time.
	 */
	private long mRecordStartTime;
	/**
	 * Length of the accepted recording in milliseconds, parsed from the AMR file in onStoped and
	 * set to 0 by restartRecorde.
	 */
	private long mRecordDuration;
	/**
	 * Non-null only after a recording passes the minimum length, and null again after
	 * restartRecorde; this value decides whether a voice clip counts toward sending.
	 */
	private String mRecordVoicePath;
	
	/**
	 * These views are bound from mEditView by FinalActivity.initInjectedView in initEditView, so
	 * they are null until that call has run.
	 */
	@ViewInject(idString="etTalk")EditText mEditText;
	@ViewInject(idString="ivTalk")ImageView mIvTalk;
	@ViewInject(idString="tvRestart")TextView mTvRestart;
	@ViewInject(idString="ivStatus")ImageView mIvStatus;
	@ViewInject(idString="tvTalk")TextView mTvTalk;
	@ViewInject(idString="btnSend")Button mBtnSend;
	@ViewInject(idString="tvRecordTime")TextView mTvRecordTime;
	@ViewInject(idString="tvPlayTime")TextView mTvPlayTime;
	@ViewInject(idString="ivWave")ImageView mIvWave;
	@ViewInject(idString="viewVoiceTip")View mViewVoiceTip;
	
	private XUploadFileHelper mUploadHelper;
	/**
	 * Trimmed text captured when send is clicked, so the comment uses the text as it was at that
	 * moment even if the field changes during the upload.
	 */
	private String mContent;
	private VoiceAndTextEditView mEditView;
	
	private String mId;
	private String mReplyId;
	/**
	 * Replaced by a new map on each send in buildHttpValues; it stays empty until the first send.
	 */
	private HashMap<String, String>mValues = new HashMap<String, String>();
	
	private CommentEditSendHandler mSendHandler;
	
	/**
	 * These field names can be changed through the setters below, except the reply-id and content
	 * keys, which have no setter.
	 */
	private String mIdHttpKey = "id";
	private String mReplyIdHttpKey = "comm_id";
	private String mCotnentHttpKey = "content";
	private String mVoiceHttpKey = "voice";
	
	private String mReplyDefault = "";
	
	/**
	 * Read at attach time; onPause writes it back only when it is non-zero.
	 */
	private int mOldSoftInputMode;
	
	public VoiceAndTextBottomEditPlugin(CommentEditSendHandler handler){
		mSendHandler = handler;
	}
	
	/**
	 * Builder-style setter that returns this for chaining; call it before the first send so
	 * buildHttpValues picks up the new key.
	 */
	public VoiceAndTextBottomEditPlugin setIdHttpKey(String k){
		mIdHttpKey = k;
		return this;
	}
	
	public VoiceAndTextBottomEditPlugin setVoiceHttpKey(String key){
		mVoiceHttpKey = key;
		return this;
	}
	
	public VoiceAndTextBottomEditPlugin setReplyDefault(String replay){
		mReplyDefault = replay;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity baseactivity) {
		super.onAttachActivity(baseactivity);
		
		View v = baseactivity.findViewById(R.id.viewVoiceTextEdit);
		if(v != null){
			mEditView = (VoiceAndTextEditView) v.getParent();
		}
		
		if(mEditView != null){
			initEditView();
			mEditView.setVisibility(View.GONE);
		}
		
		// Passing this as the listener makes the upload helper call back into onUploadFinish,
		// which completes the send.
		baseactivity.registerPlugin(mUploadHelper = new XUploadFileHelper(this));
		WindowManager.LayoutParams lp = baseactivity.getWindow().getAttributes();
		if(lp != null){
			mOldSoftInputMode = lp.softInputMode;
		}
		InputMethodHelper helper = new InputMethodHelper();
		helper.startListen(mActivity, this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(isShown()){
				int x = (int) ev.getRawX();
				int y = (int) ev.getRawY();
				
				boolean bHide = true;
				Rect r = new Rect();
				int[] location = new int[2];
				mEditView.getGlobalVisibleRect(r);
				mEditView.getLocationOnScreen(location);
				// The visible rect is moved to the view's screen position; for example, a 1080x300
				// editor at (0,1500) gives (0,1500)-(1080,1800), so a tap at y=800 hides it.
				r.offsetTo(location[0],location[1]);
				if(r.contains(x, y)){
					bHide = false;
				}
				if(bHide){
					hide();
				}
			}
		}
		return false;
	}

	@Override
	public void startEditComment(IDProtocol id, Comment replyTo) {
		if(mEditView == null){
			mEditView = onCreateEditView(mActivity);
			mEditView.setClickable(true);
			initEditView();
			mActivity.addContentView(mEditView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
		}else{
			mEditView.setVisibility(View.VISIBLE);
		}
		
		mEditView.showInputMethod();
		for(CommentViewVisiblePlugin ap : mActivity.getPlugins(CommentViewVisiblePlugin.class)){
			ap.onCommentViewVisibleChange(true);
		}
		
		mId = id.getId();
		if(replyTo != null){
			mReplyId = replyTo.getId();
		}else{
			mReplyId = null;
		}
		// Raises the static record limit to 120000 ms while the editor is open; hide() sets it
		// back to 60000.
		AsyncMediaRecorder.TIME_RECORD_MAX = 120000;
	}
	
	@Override
	public void resetEditComment() {
		reset();
		hide();
	}
	
	@Override
	public HashMap<String, String> buildEditCommentValues() {
		return mValues;
	}
	
	protected VoiceAndTextEditView onCreateEditView(Context context) {
		return new VoiceAndTextEditView(context);
	}
	
	public boolean isShown(){
		return mEditView != null && mEditView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onInputMethodOpend() {
		
	}

	@Override
	public void onInputMethodClosed() {
		
	}
	
	/**
	 * Hides the keyboard and all pull-up panels, then notifies the visibility plugins, but only
	 * when an editor exists.
	 */
	public void hide(){
		AsyncMediaRecorder.TIME_RECORD_MAX = 60000;
		WUtils.hideInputSoft(mActivity);
		if(mEditView != null){
			mEditView.hideAllPullUpView(true);
			mEditView.setVisibility(View.GONE);
			for(CommentViewVisiblePlugin ap : mActivity.getPlugins(CommentViewVisiblePlugin.class)){
				ap.onCommentViewVisibleChange(false);
			}
		}
	}
	
	/**
	 * mEditView must be set first, because view injection reads the fields from it. This also
	 * registers for recorder callbacks and prepares the shared player.
	 */
	protected void initEditView() {
		FinalActivity.initInjectedView(this, VoiceAndTextBottomEditPlugin.class, mEditView);
		mRecordManager = MediaRecordManager.getInstance(mActivity);
		mRecordManager.open();
		mRecordManager.addOnRecordListener(this);
		
		mIvTalk.setOnTouchListener(this);
		mTvRestart.setOnClickListener(this);
		mTvRestart.setVisibility(View.GONE);
		mVoicePlayer = VoicePlayer.getInstance();
		mVoicePlayer.initial();
		
		mBtnSend.setOnClickListener(this);
		mEditText.addTextChangedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mRecordManager != null){
			mRecordManager.addOnRecordListener(this);
		}
		// the soft input mode is applied to the top-level parent activity
		Activity activity = mActivity;
		for(Activity parent = activity.getParent(); parent != null; parent = activity.getParent()){
			activity = parent;
		}
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mRecordManager != null){
			mRecordManager.removeOnRecordListener(this);
		}
		if(mVoicePlayer != null){
			stop();
		}
		if(mOldSoftInputMode != 0){
			Activity activity = mActivity;
			for(Activity parent = activity.getParent(); parent != null; parent = activity.getParent()){
				activity = parent;
			}
			activity.getWindow().setSoftInputMode(mOldSoftInputMode);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mRecordManager != null){
			mRecordManager.close();
		}
		if(mVoicePlayer != null){
			mVoicePlayer.removeVoicePlayListener(this);
			mVoicePlayer.release();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		if (v == mIvTalk) {
			if (action == MotionEvent.ACTION_DOWN) {
				if (mVoicePlayer.isPlaying()) {
					mVoicePlayer.stop();
				}
				mRecordManager.startRecord();
				return true;
			} else if (action == MotionEvent.ACTION_UP) {
				mRecordManager.stopRecord();
			}
		}
		return false;
	}

	/**
	 * The listener is added before play so that onVoicePlayStarted can start the play timer.
	 */
	protected void play(VoicePath path) {
		mVoicePlayer.addVoicePlayListener(this);
		mVoicePlayer.play(path);
	}
	protected void stop(){
		mVoicePlayer.stop();
		mVoicePlayer.removeVoicePlayListener(this);
	}
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if(id == R.id.ivTalk){
			if(mVoicePlayer.isPlaying(new VoicePlayer.SimpleVoicePath(mRecordManager.getRecordFilePath()))){
				stop();
			}else{
				play(new VoicePlayer.SimpleVoicePath(mRecordManager.getRecordFilePath()));
			}
		}else if(id == R.id.tvRestart){
			mActivity.showYesNoDialog(R.string.voice_restart_dialog_msg, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						restartRecorde();
					}
				}});
		}else if(id == R.id.btnSend){
			onSendClicked(v);
		}else{
			hide();
		}
	}
	
	/**
	 * Does nothing when both the text and the voice path are empty. A text-only send still goes
	 * through requestUpload with an empty file list, because the comment is only posted from
	 * onUploadFinish.
	 */
	public void onSendClicked(View v){
		String text = mEditText.getText().toString().trim();
		mContent = text;
		
		String path = getVoicePath();
		if(!TextUtils.isEmpty(text) || !TextUtils.isEmpty(path)){
			Collection<XUploadFileHelper.FileInfo> fis = new ArrayList<XUploadFileHelper.FileInfo>();
			if(!TextUtils.isEmpty(path)){
				mUploadHelper.removeUrl(path);
				fis.add(new XUploadFileHelper.FileInfo(path, "voice"));
			}
			mUploadHelper.setFileInfo(fis);
			mUploadHelper.requestUpload();
		}
	}
	
	/**
	 * The restart button is visible only while a recording is held (after onStoped or
	 * onInterrupted), so here "hidden" means the recording state.
	 */
	protected boolean isRecordState(){
		return mTvRestart.getVisibility() != View.VISIBLE;
	}
	
	/**
	 * Returns to the press-to-talk state and clears the held clip, then updates the send button.
	 * It has an effect only after initEditView has created the player.
	 */
	public void restartRecorde(){
		if(mVoicePlayer != null){
			mVoicePlayer.stop();
			mTvRestart.setVisibility(View.GONE);
			mIvTalk.setOnClickListener(null);
			mIvTalk.setOnTouchListener(this);
			mIvTalk.setBackgroundResource(R.drawable.msg_voice_circle);
			mIvWave.setVisibility(View.VISIBLE);
			mIvWave.setImageResource(R.drawable.msg_voice_wave0);
			mIvStatus.setImageResource(R.drawable.msg_voice_icon_mic);
			mTvPlayTime.setText(null);
			mTvTalk.setText(R.string.voice_press_talk);
			mRecordDuration = 0;
			mRecordVoicePath = null;
			
			mViewVoiceTip.setVisibility(View.GONE);
			notifyDataChanged();
		}
	}

	@Override
	public void run() {
		if(isRecordState()){
			updateRecordTime();
			mTvRecordTime.postDelayed(this, 500);
		}else{
			long last = mRecordDuration - mVoicePlayer.getCurrentPlayPosition();
			mTvPlayTime.setText(last/1000+"\"");
			mTvPlayTime.postDelayed(this, 500);
		}
	}
	
	@Override
	public void onStarted(boolean bSuccess) {
		if(bSuccess){
			mRecordStartTime = System.currentTimeMillis();
			updateRecordTime();
			mTvRecordTime.postDelayed(this, 500);
			mTvTalk.setText(R.string.voice_release_stop);
			mIvTalk.setBackgroundResource(R.drawable.msg_voice_circle_y);
		}
	}

	protected void updateRecordTime(){
		// Whole seconds since onStarted; the division truncates, so 1999 ms shows as 1 second.
		long second = (System.currentTimeMillis() - mRecordStartTime) / 1000;
		mTvRecordTime.setText(DateFormatUtils.format(second, DateFormatUtils.getDateFormat("mm:ss")));
	}
	
	@Override
	public void onStoped(boolean bBeyondMinTime) {
		if(!bBeyondMinTime){
			mTvRecordTime.setText(null);
			mTvRecordTime.removeCallbacks(this);
			restartRecorde();
			return;
		}
		mIvTalk.setBackgroundResource(R.drawable.msg_voice_circle);
		mIvTalk.setOnTouchListener(null);
		mIvTalk.setOnClickListener(this);
		mIvStatus.setImageResource(R.drawable.msg_voice_icon_play);
		mRecordDuration = AmrParse.parseDuration(mRecordManager.getRecordFilePath());
		// Integer division, so 4900 ms shows as 4".
		mTvPlayTime.setText(mRecordDuration/1000+"\"");
		mIvWave.setVisibility(View.GONE);
		mTvRestart.setVisibility(View.VISIBLE);
		mTvTalk.setText(R.string.voice_click_play);
		mTvRecordTime.setText(null);
		mTvRecordTime.removeCallbacks(this);
		mRecordVoicePath = mRecordManager.getRecordFilePath();
		
		mViewVoiceTip.setVisibility(View.VISIBLE);
		notifyDataChanged();
	}

	@Override
	public void onExceedMaxTime() {
		
	}

	@Override
	public void onInterrupted() {
		mTvRestart.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDecibelChanged(double decibel) {
		if(decibel >= 30){
			mIvWave.setImageResource(R.drawable.msg_voice_wave6);
		}else if(decibel >= 28){
			mIvWave.setImageResource(R.drawable.msg_voice_wave5);
		}else if(decibel >= 26){
			mIvWave.setImageResource(R.drawable.msg_voice_wave4);
		}else if(decibel >= 24){
			mIvWave.setImageResource(R.drawable.msg_voice_wave3);
		}else if(decibel >= 22){
			mIvWave.setImageResource(R.drawable.msg_voice_wave2);
		}else{
			mIvWave.setImageResource(R.drawable.msg_voice_wave1);
		}
	}

	@Override
	public void onVoicePlayStarted(VoicePath vp) {
		mIvStatus.setImageResource(R.drawable.msg_voice_icon_stop);
        mTvPlayTime.postDelayed(this, 500);
        mTvTalk.setText(R.string.voice_click_stop);
	}

	@Override
	public void onVoicePlayStoped(VoicePath vp) {
		mVoicePlayer.removeVoicePlayListener(this);
		if(isRecordPlay(vp)){
			setToWaitPlayState();
		}
	}

	@Override
	public void onVoicePlayErrored(VoicePath vp) {
		mVoicePlayer.removeVoicePlayListener(this);
		if(isRecordPlay(vp)){
			setToWaitPlayState();
		}
	}

	@Override
	public void onVoicePlayCompletioned(VoicePath vp) {
		mVoicePlayer.removeVoicePlayListener(this);
		if(isRecordPlay(vp)){
			setToWaitPlayState();
		}
	}
	
	/**
	 * A null path is not the recording; otherwise the path is compared with the recorder's current
	 * file path.
	 */
	protected boolean isRecordPlay(VoicePath vp){
		if(vp == null){
			return false;
		}else{
			return mRecordManager.getRecordFilePath().equals(vp.getVoiceFilePath());
		}
	}
	protected void setToWaitPlayState(){
		mIvStatus.setImageResource(R.drawable.msg_voice_icon_play);
		mTvPlayTime.removeCallbacks(this);
		mTvPlayTime.setText(mRecordDuration/1000+"\"");
		mIvTalk.setBackgroundResource(R.drawable.msg_voice_circle);
		mTvTalk.setText(R.string.voice_click_play);
	}
	
	/**
	 * Truncated to whole seconds; this is the value sent as the voice "time".
	 */
	public long getVoiceLength(){
		return mRecordDuration/1000;
	}
	
	public String getVoicePath(){
		return mRecordVoicePath;
	}
	
	/**
	 * Called on each text change and recording change. The send button is gray only when both the
	 * trimmed text and the voice path are empty.
	 */
	public void notifyDataChanged(){
		String content = mEditText.getText().toString().trim();
		String voice = getVoicePath();
		if(TextUtils.isEmpty(content) && TextUtils.isEmpty(voice)){
			mBtnSend.setBackgroundResource(R.drawable.common_voice_and_text_btn_gray);
		}else{
			mBtnSend.setBackgroundResource(R.drawable.common_voice_and_text_btn_orange);
		}
	}
	
	/**
	 * Turns a missing URL into "" so that doComment treats the voice clip as absent.
	 */
	private String getRecordVoiceUrl(String path){
		String voiceurl = mUploadHelper.getUrl(path);
		if(voiceurl == null){
			voiceurl = "";
		}
		return voiceurl;
	}
	
	private void doComment(String content,String voiceurl,String autio_len){
		// The values must be built before onSendComment, because the handler reads them through
		// buildEditCommentValues; the editor is reset only after the handler returns.
		if(!TextUtils.isEmpty(content) || !TextUtils.isEmpty(voiceurl)){
			buildHttpValues(mId, mReplyId, content, voiceurl, autio_len);
			mSendHandler.onSendComment(mId, mReplyId, this);
			reset();
		}
	}
	
	private void buildHttpValues(String id,String reply_id,String content,String voiceurl,String autio_len){
		// The reply key is always present, with mReplyDefault when there is no reply id. The voice
		// key is added only for a non-empty URL, as JSON such as {"url":"<url>","time":"7"}; on a
		// JSONException it is left out.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(mIdHttpKey, id);
		if(TextUtils.isEmpty(reply_id)){
			values.put(mReplyIdHttpKey, mReplyDefault);
		}else{
			values.put(mReplyIdHttpKey, reply_id);
		}
		values.put(mCotnentHttpKey, content);
		
		if(!TextUtils.isEmpty(voiceurl)){
			JSONObject jo = new JSONObject();
			try {
				jo.put("url", voiceurl);
				jo.put("time", autio_len);
				values.put(mVoiceHttpKey,jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mValues = values;
	}
	
	/**
	 * Has no effect if no editor exists; otherwise it discards the recording, clears the text and
	 * tag, and closes the panels and the keyboard.
	 */
	public void reset(){
		if(mEditView != null){
			restartRecorde();
			mEditView.getEditText().setText("");
			mEditView.setTag(null);
			mEditView.hideAllPullUpView(false);
			mEditView.hideInputMethod();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the send button colour in step with every edit.
		notifyDataChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void onUploadFinish() {
		
		String path = getVoicePath();
		long autio_len = getVoiceLength();
		
		doComment(mContent, getRecordVoiceUrl(path), autio_len+"");
	}
	
	/**
	 * Registers itself for the event code when constructed. Sending pushes an event whose only
	 * argument is the editor's values map, and a successful event resets every
	 * CommentEditActivityPlugin in the activity.
	 */
	public static class SimpleCommentEditSendHandler implements CommentEditSendHandler,BaseActivity.ActivityEventHandler{
		
		private String mReplyEventCode;
		private BaseActivity mActivity;
		
		public SimpleCommentEditSendHandler(BaseActivity baseActivity,String eventCode){
			mReplyEventCode = eventCode;
			mActivity = baseActivity;
			mActivity.registerActivityEventHandler(mReplyEventCode, this);
		}
		
		@Override
		public void onSendComment(String id, String replyId,CommentEditActivityPlugin ap) {
			mActivity.pushEvent(mReplyEventCode, new Object[]{
					ap.buildEditCommentValues()
			});
		}
		
		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			if(event.isSuccess()){
				for(CommentEditActivityPlugin ap : activity.getPlugins(CommentEditActivityPlugin.class)){
					ap.resetEditComment();
				}
			}
		}
	}
}
