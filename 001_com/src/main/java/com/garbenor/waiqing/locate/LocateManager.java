/*
 * Ties location upload to login and IM notices. Login results and "locauthchange" notices switch
 * LocateService on or off by loc_auth, where any non-zero value starts it, and a user release
 * stops it. An "uploadlocation" notice replaces the cached LocateInfo, stores its JSON so
 * getLocateInfo can rebuild it after a restart, and opens the consent screen. A "locate" notice
 * asks for one position and pushes it to /locus/online with the request's id. Agreeing posts
 * /locus/agree and then starts the service.
 */
package com.garbenor.waiqing.locate;

import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMNotice;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.LoginResultHandlePlugin;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.im.IMNoticePlugin;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.ui.locus.LocusManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs location upload for the logged-in user: LocateService runs while the user's location
 * authorization (login reply loc_auth, "locauthchange" notices) is on; an "uploadlocation" notice
 * brings the company's upload times and asks the user's consent; a "locate" notice is answered
 * with the current position (/locus/online).
 */
public class LocateManager implements LoginResultHandlePlugin, UserReleaseListener, IMNoticePlugin {

	static final String Notice_Locate = "locate";
	static final String Notice_UploadLocation = "uploadlocation";
	static final String Notice_LocAuthChange = "locauthchange";

	private static final String Pref_LocateInfo = "locate_info";

	/**
	 * Created eagerly with the class, so the event runners in the constructor are registered on
	 * the first use of LocateManager.
	 */
	private static LocateManager instance = new LocateManager();

	public static LocateManager getInstance() {
		return instance;
	}

	private LocateInfo mLocateInfo;

	private LocateManager() {
		AndroidEventManager em = AndroidEventManager.getInstance();
		// These runners are registered here so the pushEvent calls with these codes from
		// LocateService, LocateNowListener and the agree request have a runner to handle them.
		em.registerEventRunner("/locus/timeupload", new UploadLocationRunner());
		em.registerEventRunner("/locus/online", new UploadTimelyLocationRunner());
		em.registerEventRunner(WQEventCode.HTTP_AgreeLocus, new AgreeLocusRunner());
	}

	public static void startLocateService() {
		// startService can throw, for example on newer Android when called from the background;
		// the failure is only printed, and upload stays off until the next start call.
		try {
			XApplication.getApplication().startService(new Intent(XApplication.getApplication(), LocateService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopLocateService() {
		XApplication.getApplication().stopService(new Intent(XApplication.getApplication(), LocateService.class));
	}

	/**
	 * The last upload times received, also after a restart; null before any.
	 */
	public LocateInfo getLocateInfo() {
		// Loaded lazily; a parse failure leaves mLocateInfo null, so the stored JSON is parsed
		// again on the next call.
		if (mLocateInfo == null) {
			String json = SharedPreferenceDefine.getStringValue(Pref_LocateInfo, null);
			if (json != null) {
				try {
					mLocateInfo = new LocateInfo(new JSONObject(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mLocateInfo;
	}

	private static void applyLocAuth(int locAuth) {
		if (locAuth != 0) {
			startLocateService();
		} else {
			stopLocateService();
		}
	}

	@Override
	public void onHandleLoginResult(LoginResult result, boolean bAutoLogin) {
		applyLocAuth(result.loc_auth);
	}

	@Override
	public void onUserRelease(String userId) {
		stopLocateService();
	}

	@Override
	public void onHandleIMNotice(IMNotice notice) {
		try {
			if (Notice_LocAuthChange.equals(notice.mType)) {
				// A missing loc_auth reads as 0, which stops the service; LocusManager gets the
				// value before the service is switched.
				int locAuth = new JSONObject(notice.mContent).optInt("loc_auth");
				LocusManager.getInstance().setLocAuth(locAuth);
				applyLocAuth(locAuth);
			} else if (Notice_UploadLocation.equals(notice.mType)) {
				JSONObject jo = new JSONObject(notice.mContent);
				// The in-memory copy and the preference are replaced together, and the stored
				// string is the notice JSON, which the LocateInfo constructor reads again with its
				// defaults.
				mLocateInfo = new LocateInfo(jo);
				SharedPreferenceDefine.setStringValue(Pref_LocateInfo, jo.toString());
				UploadLocationAgreeActivity.launch(XApplication.getApplication(), mLocateInfo);
			} else if (Notice_Locate.equals(notice.mType)) {
				String id = new JSONObject(notice.mContent).optString("id");
				// Each request gets its own listener holding the notice's id, so every locate
				// notice is answered with its own id; the wait is 30000 ms.
				XLocationManager.requestGetLocation(new LocateNowListener(id), 30000, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers one "locate" request: status "1" with the position, "0" when none came in time.
	 */
	private static class LocateNowListener implements XLocationManager.OnGetLocationListener {
		private String mId;

		LocateNowListener(String id) {
			mId = id;
		}

		@Override
		public void onGetLocationFinished(XLocation location, boolean bSuccess) {
			// Arguments reach the /locus/online runner in this order: request id, location, time
			// in seconds, and status.
			AndroidEventManager.getInstance().pushEvent("/locus/online", mId, location,
					String.valueOf(XApplication.getFixSystemTime() / 1000), bSuccess ? "1" : "0");
		}
	}

	/**
	 * Tells the server that the user agrees to upload the location, then starts the upload.
	 */
	private static class AgreeLocusRunner extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			// startLocateService runs only after doPost returns; if doPost throws, the event is
			// not marked successful and the service is not started.
			doPost(event, "/locus/agree", new RequestParams());
			event.setSuccess(true);
			startLocateService();
		}
	}

}
