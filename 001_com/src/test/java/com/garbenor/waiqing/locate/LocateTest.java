package com.garbenor.waiqing.locate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The location service uploads the phone's position; a mock location is flagged. */
public class LocateTest extends AppTestCase {

	@Test
	public void serviceUploadsThePositionSetOnThePhone() throws Exception {
		for (JSONObject u : sServer.store().list("locus_unusual")) { // other tests' logins
			sServer.store().delete("locus_unusual", u.getString("id"));
		}
		JSONObject p = uploadAs("bob", "bob123", 39.91, 116.40);
		assertEquals("39.91", p.getString("lat"));
		assertEquals("3", p.getString("location_type")); // a GPS fix
		// the login's states are sent and its upload has ended before the logout
		waitFor("device states reported", () -> codes("2002").containsAll(Arrays.asList("7", "8"))
				&& !AndroidEventManager.getInstance().isEventRunning("/locus/upstatus"));
		// out and in again: each state reaches the server once (login 7 twice, install 8, logout 6)
		WQApplication.logout();
		waitFor("the logout state sent", () -> codes("2002").contains("6") && com.garbenor.core.db.XDB.getInstance()
				.readAll(Unusual.class, true).stream().noneMatch(u -> u.mErrorCode == UnusualManager.ErrorCode_Logout));
		login("bob", "bob123", MainActivity.class);
		waitFor("uploads ended", () -> Collections.frequency(codes("2002"), "7") >= 2
				&& !AndroidEventManager.getInstance().isEventRunning("/locus/upstatus"));
		List<String> codes = codes("2002");
		Collections.sort(codes);
		assertEquals(String.valueOf(sServer.store().find("locus_unusual", "uid", "2002")), Arrays.asList("6", "7", "7", "8"), codes);
	}

	/** The codes of the device states that the user's phone reported. */
	static List<String> codes(String uid) throws Exception {
		List<String> codes = new ArrayList<String>();
		for (JSONObject u : sServer.store().find("locus_unusual", "uid", uid)) {
			for (int i = 0; i < u.getJSONArray("status").length(); i++) {
				codes.add(u.getJSONArray("status").getJSONObject(i).getString("error_code"));
			}
		}
		return codes;
	}

	@Test
	public void aFixWithMockLocationsAllowedIsFlagged() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ALLOW_MOCK_LOCATION, "1");
		assertEquals("5", uploadAs("carol", "carol123", 39.92, 116.41).getString("location_type"));
	}

	/** The company's upload times (IM "uploadlocation") ask the user's consent; agreeing tells the server. */
	@Test
	public void uploadTimesAskConsentAndAgreeingIsStored() throws Exception {
		login("bob", "bob123", MainActivity.class);
		waitForIm();
		sImServer.sendNotice("2002", "uploadlocation", null, "{\"interval\":60,\"start_time\":\"08:00\",\"end_time\":\"20:00\"}", null);
		UploadLocationAgreeActivity agree = waitForActivity(UploadLocationAgreeActivity.class);
		clickInDialog(agree.getString(R.string.approval_agree));
		waitFor("consent stored", () -> sServer.store().get("users", "2002").optInt("loc_agree") == 1);
	}

	/** Location upload switched off for the user (IM "locauthchange") stops the service. */
	@Test
	public void switchingLocationUploadOffStopsTheService() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		login("bob", "bob123", MainActivity.class);
		waitForIm();
		sImServer.sendNotice("2002", "locauthchange", "0", "{\"loc_auth\":0}", null);
		waitFor("service stopped", () -> {
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			return stopped != null && stopped.getComponent().getClassName().equals(LocateService.class.getName());
		});
	}

	/** The phone's shutdown is stored as a device state (phone off, code 2). */
	@Test
	public void shutdownIsReported() throws Exception {
		login("bob", "bob123", MainActivity.class);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		waitFor("shutdown reported", () -> sServer.store().find("locus_unusual", "uid", "2002").toString().contains("\"error_code\":\"2\""));
	}

	@After
	public void dropPoints() {
		for (JSONObject p : sServer.store().list("locus_points")) {
			sServer.store().delete("locus_points", p.optString("id"));
		}
	}

	/** Logs in (the app starts its location service), sets the phone's position and returns the uploaded point. */
	public static JSONObject uploadAs(String user, String pwd, double lat, double lng) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = login(user, pwd, MainActivity.class);
		final String uid = sServer.store().findFirst("users", "account", user).optString("id");
		final Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		waitFor("position uploaded", () -> {
			l.setTime(System.currentTimeMillis());
			shadowOf((LocationManager)main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
			return !sServer.store().find("locus_points", "uid", uid).isEmpty();
		});
		return sServer.store().find("locus_points", "uid", uid).get(0);
	}
}
