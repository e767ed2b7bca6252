/*
 * Shows the ids of the video streams that are on, as a white centred label laid over the given
 * view. setLocalHasVideo and setRemoteHasVideo add or remove an id, and every change, pause or
 * resume rewrites the label from that list. Readiness of the view is reported through
 * ACTION_VEDIOBACK_SURFACECREATED, which is posted to the view so it fires after the constructor
 * has returned.
 */
package com.garbenor.waiqing.vediolive.vedioback;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.waiqing.vediolive.VedioEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The video layer of a live: it names the streams being shown (the local one and the remote ones
 * asked for) in a label laid over the given view, and reports ACTION_VEDIOBACK_SURFACECREATED once
 * that view is ready.
 */
public class AVUIControl {
	private final ViewGroup mLayer;
	private final TextView mLabel;
	private final List<String> mShown = new ArrayList<String>();
	private String mSelfId = "";
	private boolean mPaused;

	public AVUIControl(Context context, View view) {
		mLayer = (ViewGroup) view;
		mLabel = new TextView(context);
		mLabel.setGravity(Gravity.CENTER);
		mLabel.setTextColor(0xffffffff);
		mLayer.addView(mLabel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Posting delays the event until the view's message queue runs it, which is after the
		// label has been added.
		mLayer.post(new Runnable() {
			@Override
			public void run() {
				AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_VEDIOBACK_SURFACECREATED);
			}
		});
	}

	public void onResume() {
		mPaused = false;
		update();
	}

	public void onPause() {
		mPaused = true;
		update();
	}

	public void onDestroy() {
		mShown.clear();
		mLayer.removeView(mLabel);
	}

	public void setRotation(int rotation) {
		// Negated so the label turns against the screen rotation.
		mLabel.setRotation(-rotation);
	}

	public void setSelfId(String id) {
		mSelfId = id;
	}

	public void setMirror(boolean isMirror, String id) {
		if (TextUtils.equals(id, mSelfId)) {
			// Mirroring applies only to the local stream's id, as given to setSelfId.
			mLabel.setScaleX(isMirror ? -1 : 1);
		}
	}

	public void setLocalHasVideo(boolean isShow, boolean forceToBigView, String id) {
		show(id, isShow);
	}

	public void setRemoteHasVideo(String id, int videoSrcType, boolean isShow, boolean forceToBigView) {
		show(id, isShow);
	}

	private void show(String id, boolean isShow) {
		// An id is listed once however often it is turned on; the order is the order in which ids
		// were first shown.
		if (isShow && !mShown.contains(id)) {
			mShown.add(id);
		} else if (!isShow) {
			mShown.remove(id);
		}
		update();
	}

	private void update() {
		// While paused the label is blank but the list is kept, so onResume shows it again.
		mLabel.setText(mPaused ? "" : TextUtils.join("\n", mShown));
	}
}
