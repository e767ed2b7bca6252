/*
 * Drives the two map screens in Robolectric the way other screens launch them. The location screen
 * gets a point in its "data" extra, and the fun-location screen gets a detail bundle built from a
 * SimpleLocationShow. Marker checks reach past XMap by reflection, reading a field named mMap
 * twice to reach the AMap and its on-screen markers. Route planning takes one of two branches,
 * depending on whether the package manager resolves a VIEW intent for the androidamap scheme. With
 * a match, the next started intent is checked; without one, a download dialog appears and nothing
 * is started.
 */
package com.garbenor.waiqing.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garbenor.map.XMap;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.activity.SimpleLocationMapActivity;
import com.garbenor.waiqing.activity.fun.SimpleFunLocationActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The map screens; nothing in the app opens them but other screens, so each is opened as they open it. */
public class MapTest extends AppTestCase {

	@Test
	public void locationMapShowsTheMarkerAtThePlace() throws Exception {
		login("bob", "bob123", MainActivity.class);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SimpleLocationMapActivity.class)
				.putExtra("data", new SerializableLatLng(39.91, 116.40));
		SimpleLocationMapActivity a = Robolectric.buildActivity(SimpleLocationMapActivity.class, i).setup().get();
		// Lets queued work run before the map is inspected, so anything the screen posted during
		// setup has taken effect.
		idle(0);
		List<Marker> markers = markers(a.getMap());
		// One point was passed in, so exactly one marker is expected; the latitude is compared as
		// a double within 1e-9.
		assertEquals(1, markers.size());
		assertEquals(39.91, markers.get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void routePlanningOpensTheInstalledMapApp() throws Exception {
		// A map-app activity plus a VIEW filter for the androidamap scheme is registered so the
		// app's lookup finds an installed map app; the filter needs both the default category and
		// the scheme to match such an intent.
		ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("androidamap");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(amap);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(amap, f);
		// The place holds spaces, a comma and an ampersand, so the dname check shows the name went
		// out as one encoded query value and was not split at the &.
		SimpleFunLocationActivity a = openPlace("Gate 3 & 4, Demo Road");
		click(a, "tvGo");
		// getNextStartedActivity hands back and removes the oldest intent started since the queue
		// was last emptied.
		Intent go = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", go.getPackage());
		// dlat carries, as text, the 39.91 latitude that openPlace sets.
		assertEquals("39.91", go.getData().getQueryParameter("dlat"));
		assertEquals("Gate 3 & 4, Demo Road", go.getData().getQueryParameter("dname")); // the whole name, & included
	}

	@Test
	public void withoutAMapAppRoutePlanningOffersTheDownloads() throws Exception {
		// No map app is registered in this test, so tvGo shows a dialog holding layout_amap
		// instead of launching anything, and the null check confirms no intent left the app.
		click(openPlace(), "tvGo");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.layout_amap));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Logs in and opens the place as the task detail opens a report's place. */
	static SimpleFunLocationActivity openPlace() throws Exception {
		return openPlace("1 Demo Road");
	}

	static SimpleFunLocationActivity openPlace(String place) throws Exception {
		login("bob", "bob123", MainActivity.class);
		// buildDetailBundle packs the title, popup and marker names, the coordinates and the place
		// text into extras, which the screen reads from its intent when built.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SimpleFunLocationActivity.class).putExtras(WUtils.buildDetailBundle(
				new SimpleFunLocationActivity.SimpleLocationShow().setTitleName("Report").setPopupName("Report")
						.setMarkerName("Report").setLat(39.91).setLng(116.40).setLocation(place)));
		SimpleFunLocationActivity a = Robolectric.buildActivity(SimpleFunLocationActivity.class, i).setup().get();
		// Returns only once the place text is among the screen's texts, so callers can click
		// straight away.
		waitFor("place shown", () -> texts(a).contains(place));
		return a;
	}

	/** The markers on the map (the map stand-in's). */
	static List<Marker> markers(XMap map) throws Exception {
		// XMap's mMap field holds an object whose own mMap field is the AMap, hence two reflective
		// reads before the markers are listed.
		return ((AMap)field(field(map, "mMap"), "mMap")).getMapScreenMarkers();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's exact class, not inherited fields;
		// setAccessible lets non-public fields be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
