package com.garbenor.waiqing.vediolive.vedioback;

import android.content.Context;

import com.tencent.av.sdk.AVContext;
import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.waiqing.vediolive.VedioEvent;

/**
 * Starts and stops the AV context of the logged-in IM user, reporting through
 * ACTION_AVCONTEXTSTARTEDRESULT and ACTION_AVCONTEXTSTOPED.
 */
public class AVContextControl {
	private final Context mContext;
	private AVContext mAVContext;
	private boolean mIsInStartContext;
	private final AVContext.StartParam mConfig = new AVContext.StartParam();

	public AVContextControl(Context context) {
		mContext = context;
	}

	public void setAVConfig(int sdkAppId, String accountType, String identifier, String userSig) {
		mConfig.sdkAppId = sdkAppId;
		mConfig.accountType = accountType;
		mConfig.appIdAt3rd = String.valueOf(sdkAppId);
		mConfig.identifier = identifier;
		mConfig.userSig = userSig;
	}

	/**
	 * @return false when a start is already under way
	 */
	public boolean startContext() {
		if (mIsInStartContext) {
			return false;
		}
		if (mAVContext != null) {
			// Already started: the result is reported again at once.
			AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVCONTEXTSTARTEDRESULT, true);
			return true;
		}
		mIsInStartContext = true;
		final AVContext context = AVContext.createInstance(mContext);
		context.start(mConfig, new AVContext.StartContextCompleteCallback() {
			@Override
			public void OnComplete(int result) {
				mIsInStartContext = false;
				VedioLiveDebugLog.write("startContext result:" + result);
				if (result == 0) {
					mAVContext = context;
				}
				AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVCONTEXTSTARTEDRESULT, result == 0);
			}
		});
		return true;
	}

	public void stopContext() {
		if (mAVContext != null) {
			mAVContext.stop();
			mAVContext = null;
			AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_AVCONTEXTSTOPED);
		}
	}

	/**
	 * Null until a start succeeded, and again after stopContext.
	 */
	public AVContext getAVContext() {
		return mAVContext;
	}
}
