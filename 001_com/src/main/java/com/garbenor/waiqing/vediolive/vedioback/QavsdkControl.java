/*
 * Wraps an AVContextControl and an optional AVUIControl behind one lazily created singleton. It
 * forwards context start and stop, configuration, lifecycle, rotation and video-visibility calls
 * to them, and skips each call when its target is null. Loading the class registers three event
 * runners with AndroidEventManager, and initQavsdk registers two more and stores the Context that
 * getInstance later passes to the constructor. initQavsdk must run before the first getInstance,
 * or the AVContextControl is built with a null context. The UI layer exists only between
 * initAvUILayer and onDestroy.
 */
package com.garbenor.waiqing.vediolive.vedioback;

import android.content.Context;
import android.view.View;

import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.waiqing.vediolive.http.AddTenxunLive;
import com.garbenor.waiqing.vediolive.http.GetTenxunSign;
import com.garbenor.waiqing.vediolive.http.GetVedioLiveDetail;
import com.garbenor.waiqing.vediolive.http.RemoveTenxunLive;
import com.garbenor.waiqing.vediolive.http.SetCoverRunner;
import com.garbenor.waiqing.vediolive.http.URLUtils;

public class QavsdkControl {
	private static Context mContext;
	private static QavsdkControl instance = null;
	private AVContextControl mAVContextControl = null;
	public AVUIControl mAVUIControl = null;

	static {
		// Runs once, when the class is first initialized, so these runners are in place before any
		// static method of this class executes.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.AddLive, new AddTenxunLive());
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.SetCover, new SetCoverRunner());
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.RemoveLive, new RemoveTenxunLive());
	}
	
	private QavsdkControl(Context context) {
		mAVContextControl = new AVContextControl(context);
	}
	
	public static void initQavsdk(Context context) {
		mContext = context;
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.GetSign, new GetTenxunSign());
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.VedioLiveDetail, new GetVedioLiveDetail());
	}

	/**
	 * The first call fixes the instance with whatever mContext holds at that moment, and later
	 * initQavsdk calls change mContext but not the existing AVContextControl.
	 */
	public static QavsdkControl getInstance() {
		if (instance == null) {
			instance = new QavsdkControl(mContext);
		}
		return instance;
	}
	
	public AVContext getAVContext() {
		return mAVContextControl == null ? null : mAVContextControl.getAVContext();
	}
	
	public AVRoomMulti getRoom() {
		AVContext avContext = getAVContext();
		return avContext != null ? avContext.getRoom() : null;
	}
	
	/**
	 * The parameter shadows the static mContext, so the UI layer uses the caller's context and not
	 * the one stored by initQavsdk.
	 */
	public void initAvUILayer(Context mContext, View view) {
		mAVUIControl = new AVUIControl(mContext, view);
	}
	
	public void onResume() {
		if (mAVUIControl != null) {
			mAVUIControl.onResume();
		}
	}
	
	public void onPause() {
		if (mAVUIControl != null) {
			mAVUIControl.onPause();
		}
	}
	
	public void onDestroy() {
		VedioLiveDebugLog.write("mAVUIControl onDestroy");
		if (mAVUIControl != null) {
			mAVUIControl.onDestroy();
			// Clearing the field makes every later UI-forwarding call a no-op until initAvUILayer
			// creates a new layer.
			mAVUIControl = null;
		}
	}
	
	public AVUIControl getmAVUIControl() {
		return mAVUIControl;
	}
	
	public void setAvConfig(int sdkAppId, String accountType, String identifier, String userSig) {
		if (mAVContextControl != null) {
			mAVContextControl.setAVConfig(sdkAppId, accountType, identifier, userSig);
		}
	}
	
	public boolean startContext() {
		VedioLiveDebugLog.write("mAVContextControl:" + mAVContextControl);
		// Yields false when no context control exists, otherwise whatever
		// AVContextControl.startContext reports.
		return mAVContextControl == null ? false : mAVContextControl.startContext();
	}
	
	public void stopContext() {
		if (mAVContextControl != null) {
			mAVContextControl.stopContext();
		}
	}
	
	public void setRotation(int rotation) {
		if (mAVUIControl != null) {
			mAVUIControl.setRotation(rotation);
		}
	}
	
	public void showVideoView(boolean isLocal, String identifier) {
		// The local branch ignores the identifier argument and uses Constants.Identifier for both
		// the self id and the local view, while the remote branch always requests source type 1
		// for the given identifier.
		int videoSrcType = 1;
		if (isLocal) {
			setSelfId(Constants.Identifier);
			setLocalHasVideo(true, Constants.Identifier);
		} else {
			setRemoteHasVideo(true, identifier, videoSrcType);
		}
	}
	
	public void setLocalHasVideo(boolean isShow, String strSelfId) {
		if (mAVUIControl != null) {
			mAVUIControl.setLocalHasVideo(isShow, false, strSelfId);
		}
	}
	
	public void setRemoteHasVideo(boolean isShow, String strDstId,int videoSrcType) {
		if (mAVUIControl != null) {
			mAVUIControl.setRemoteHasVideo(strDstId, videoSrcType, isShow, false);
		}
	}
	
	public void setSelfId(String strMemberId) {
		if (mAVUIControl != null) {
			mAVUIControl.setSelfId(strMemberId);
		}
	}
	
	public void setMirror(boolean isMirror) {
		if (mAVUIControl != null) {
			mAVUIControl.setMirror(isMirror, Constants.Identifier);
		}
	}
	
	/**
	 * Both quality-tip getters return an empty string while getAVContext yields null, otherwise
	 * the text from the matching audio or video controller.
	 */
	public String getAudioQualityTips() {
		String strAudioQuality = "";
		if (QavsdkControl.getInstance() != null) {
			if (QavsdkControl.getInstance().getAVContext() != null) {
				AVAudioCtrl avAudioCtrl = getAVContext().getAudioCtrl();
				strAudioQuality = avAudioCtrl.getQualityTips();
			}
		}
		return strAudioQuality;
	}
	
	public String getVideoQualityTips() {
		String	strVideoQuality = "";
		if (QavsdkControl.getInstance() != null && QavsdkControl.getInstance().getAVContext() != null) {
			AVVideoCtrl videoCtrl = QavsdkControl.getInstance().getAVContext().getVideoCtrl();
			strVideoQuality = videoCtrl.getQualityTips();
		}
		return strVideoQuality;
	}
	

}
