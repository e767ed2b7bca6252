package com.garbenor.waiqing.vediolive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.vediolive.vedioback.VedioLiveBack;
import com.garbenor.waiqing_videolive.R;

/**
 * Watches a live: joins the host's room as a member (VedioLiveBack with status 0) and shows who
 * is broadcasting. Leaving quits the room; the screen closes once the AV context has stopped.
 */
public class OnLivePlayActivity extends BaseActivity {

	private static final String EXTRA_UID = "uid";
	private static final String EXTRA_ROOMID = "room_id";
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_DEPT = "dept";
	private static final String EXTRA_LOCATION = "location";

	private VedioLiveBack mVedioLiveBack;

	/**
	 * Opens the live of host uid in room roomId, for request code 0, so that the list reloads on
	 * return.
	 */
	public static void lunchActivity(Activity activity, String uid, int roomId, String id, String name, String dept,
			String location) {
		Intent intent = new Intent(activity, OnLivePlayActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		intent.putExtra(EXTRA_ROOMID, roomId);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_NAME, name);
		intent.putExtra(EXTRA_DEPT, dept);
		intent.putExtra(EXTRA_LOCATION, location);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_videolook;
		ba.mHasTitle = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int roomId = intent.getIntExtra(EXTRA_ROOMID, 0);
		((TextView) findViewById(R.id.tvname)).setText(intent.getStringExtra(EXTRA_NAME));
		((TextView) findViewById(R.id.tvdep)).setText(intent.getStringExtra(EXTRA_DEPT));
		((TextView) findViewById(R.id.tvlocation)).setText(intent.getStringExtra(EXTRA_LOCATION));

		VedioLiveApplication.setCurrntRoomID(roomId);
		// The live id is left unset: only the host ends a live on the server.
		mVedioLiveBack = new VedioLiveBack(roomId, intent.getStringExtra(EXTRA_UID), 0, null);
		registerPlugin(mVedioLiveBack);
		mVedioLiveBack.startVedioBack(false);
	}

	@Override
	public void onBackPressed() {
		if (mVedioLiveBack.isRuning()) {
			mVedioLiveBack.stopVedioBack(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VedioLiveApplication.setCurrntRoomID(0);
	}
}
