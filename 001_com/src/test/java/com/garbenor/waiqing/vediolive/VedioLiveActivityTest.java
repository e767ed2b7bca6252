/*
 * Runs the broadcaster activity through Robolectric against a local StubServer, from login through
 * a photo to going live and ending the live. setUp clears the process-wide AV and IM singletons,
 * starts the stub, points the app's server and storage endpoint at it and registers two cameras;
 * tearDown closes the activity and removes the properties. The test alternates clicks with
 * waitFor, which advances the main looper. Where a stage needs frames, the poll also feeds preview
 * frames into whichever camera that stage opened. showPreview and waitFor are shared with
 * VideoLiveWatchTest.
 */
package com.garbenor.waiqing.vediolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.stub.server.StubServer;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.vediolive.http.SaveFileToSystemStore;
import com.garbenor.waiqing.vediolive.rencoder.AudioRecordWrapter;
import com.garbenor.waiqing.vediolive.vedioback.Constants;
import com.garbenor.waiqing.vediolive.vedioback.QavsdkControl;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** The broadcaster logs in, takes a photo, goes live, beats its heart and ends the live. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VedioLiveActivityTest.ShadowCameraProfile.class})
public class VedioLiveActivityTest {

	/** Robolectric has no camera profiles ("quality levels 0"). */
	@Implements(CameraProfile.class)
	public static class ShadowCameraProfile {
		/**
		 * Replaces the platform lookup with a fixed JPEG quality so that photo encoding can run.
		 */
		@Implementation
		protected static int getJpegEncodingQualityParameter(int quality) {
			return 85;
		}
	}

	// Started anew for each test and stopped in tearDown.
	private StubServer mServer;

	/**
	 * The AV and IM stand-ins and the app's AV control are process-wide: a test starts them anew,
	 * as a new process would (an earlier test's session or start under way stays out).
	 */
	static void freshAv() throws Exception {
		// Each pair names a class and one of its static fields; the field is set to null, dropping
		// whatever an earlier test left there.
		String[][] singletons = {{"com.garbenor.waiqing.vediolive.vedioback.QavsdkControl", "instance"},
				{"com.tencent.TIMManager", "instance"}, {"com.tencent.TIMGroupManager", "instance"}};
		for (String[] s : singletons) {
			java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Both static maps are cleared in place, dropping the rooms and remote hosts an earlier
		// test registered.
		for (String rooms : new String[] {"rooms", "remoteHosts"}) {
			java.lang.reflect.Field f = Class.forName("com.tencent.av.sdk.AVRoomMulti").getDeclaredField(rooms);
			f.setAccessible(true);
			((java.util.Map<?, ?>) f.get(null)).clear();
		}
	}

	@Before
	public void setUp() throws Exception {
		// Must run before anything in this test touches the AV classes.
		freshAv();
		mServer = new StubServer();
		// The base URL takes the port that start returns; passing 0 leaves the choice of port to
		// the server.
		String server = "http://127.0.0.1:" + mServer.start(0);
		// Both properties aim at the same stub, so API calls and storage calls land in one store.
		System.setProperty("waiqing.server", server);
		System.setProperty("oss.endpoint", server);
		// Camera ids 0 and 1 get facing values 0 and 1, the back and front constants of
		// Camera.CameraInfo, each mounted at 90 degrees.
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	// Set only by tests that build the activity, so tearDown knows whether there is one to close.
	private org.robolectric.android.controller.ActivityController<VedioLiveActivity> mController;

	@After
	public void tearDown() {
		// Skipped when a test fails before building the activity.
		if (mController != null) {
			mController.pause().stop().destroy(); // the user leaves the broadcaster
		}
		// The properties are cleared so that later tests in the run don't reach a stopped server.
		mServer.stop();
		System.clearProperty("waiqing.server");
		System.clearProperty("oss.endpoint");
	}

	@Test
	public void broadcasterGoesLiveAndEnds() throws Exception {
		// the audio reader's thread dying would kill the app on a device
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The handler is process-wide; it records only throwables from threads whose class name
		// starts with AudioRecordWrapter's name, which covers that class and its nested classes.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				if (t.getClass().getName().startsWith(AudioRecordWrapter.class.getName())) {
					crashes.add(e);
				}
			}
		});
		mController = Robolectric.buildActivity(VedioLiveActivity.class).setup();
		final VedioLiveActivity a = mController.get();
		// Without this call the preview's surface callbacks would not run, and the camera could
		// not start.
		showPreview((SurfaceView) a.findViewById(R.id.camera_preview));

		// log in
		assertEquals(View.VISIBLE, a.findViewById(R.id.loginview).getVisibility());
		((EditText) a.findViewById(R.id.compny)).setText("demo");
		((EditText) a.findViewById(R.id.name)).setText("alice");
		((EditText) a.findViewById(R.id.password)).setText("alice123");
		// The login goes to the stub; the login panel hides once it succeeds.
		a.findViewById(R.id.login).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.loginview).getVisibility() == View.GONE;
			}
		});
		// The logged-in user id is kept in application state.
		assertEquals("2001", VedioLiveApplication.getUser_2());

		// choose the low quality in the menu
		a.findViewById(R.id.videoset).performClick();
		// Picking a quality closes the menu and sets the static host role.
		a.findViewById(R.id.low).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.menuview).getVisibility());
		assertEquals(Constants.HOST_ROLE_LOW, Constants.HOST_ROLE);

		// take a photo: the next preview frame is saved as a JPEG
		final List<String> photos = new ArrayList<String>();
		// The save event carries the list of saved media files; their paths are collected as the
		// evidence of the photo.
		AndroidEventManager.getInstance().addEventListener(VedioEvent.ACTION_SAVETOSTORE, new EventManager.OnEventListener() {
			@SuppressWarnings("unchecked")
			public void onEventRunEnd(Event event) {
				for (SaveFileToSystemStore.MediaFile f : (List<SaveFileToSystemStore.MediaFile>) event.findParam(ArrayList.class)) {
					photos.add(f.path);
				}
			}
		});
		// The shot button stays disabled until the camera is ready.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.shot).isEnabled();
			}
		});
		a.findViewById(R.id.shot).performClick();
		// The photo is taken from the next preview frame, so each poll delivers a frame to the
		// recorder's camera until a save event arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				frame(a.getPlugins(VedioLiveManager.class).get(0).getmVedioLiveRecord().getMediaRecord().getCoreCamera().mCameraDevice);
				return !photos.isEmpty();
			}
		});
		assertTrue(new File(photos.get(0)).exists());

		// go live: the stand-in lists it with status 1, and its heart beats
		a.findViewById(R.id.videobackup).performClick();
		// The videobackup button both starts and ends the live, and its dialog's cancel button is
		// the one that lets the action go on.
		clickDialogNegative();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one live with status 1 is expected, not merely at least one.
				return mServer.store().find("lives", "status", "1").size() == 1;
			}
		});
		final JSONObject live = mServer.store().find("lives", "status", "1").get(0);
		assertEquals("2001", live.getString("uid"));
		// room_id is stored as a number equal to the user id.
		assertEquals(2001, live.getInt("room_id"));
		// Once the live is on, video runs through the AV context's camera, so frames go there
		// until the stored live has a beat_time and a non-empty cover.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				frame((Camera) QavsdkControl.getInstance().getAVContext().getVideoCtrl().getCamera());
				return live.has("beat_time") && live.optString("cover").length() > 0;
			}
		});

		// end it
		a.findViewById(R.id.videobackup).performClick();
		// The second press of the same button, through the same dialog, ends the live.
		clickDialogNegative();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return live.optInt("status") != 1;
			}
		});
		// An ended live carries status 0 and end_status "0".
		assertEquals(0, live.getInt("status"));
		assertEquals("0", live.getString("end_status"));
		// Any throwable from the audio threads during the run fails the test here.
		assertEquals("[]", crashes.toString());
	}

	/** Tells a surface view's callbacks that its surface is there, as the window would. */
	public static void showPreview(SurfaceView view) {
		// The fake holder keeps the callbacks that the view registered.
		final ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
		final Surface surface = new Surface(new SurfaceTexture(0));
		// A proxy answers getSurface with a real Surface and forwards every other SurfaceHolder
		// call to the fake.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) throws Throwable {
						return m.getName().equals("getSurface") ? surface : m.invoke(fake, args);
					}
				});
		// Iterates over a copy, so a callback that adds or removes callbacks cannot break the
		// loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(fake.getCallbacks())) {
			cb.surfaceCreated(holder);
			// Reports format 0 and a size of 1280 by 720.
			cb.surfaceChanged(holder, 0, 1280, 720);
		}
	}

	/** One YUV preview frame from the camera, as the device delivers them. */
	private static void frame(Camera camera) {
		// A null camera, as before a stage has opened one, gets no frame.
		if (camera != null) {
			Camera.Size s = camera.getParameters().getPreviewSize();
			// A YUV 4:2:0 frame holds a full-size luma plane plus two quarter-size chroma planes,
			// width × height × 3/2 bytes; a 640 by 480 preview gives 460800.
			shadowOf(camera).invokePreviewCallback(new byte[s.width * s.height * 3 / 2]);
		}
	}

	private static void clickDialogNegative() {
		// Runs pending main-thread work so that the dialog is showing before its button is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
	}

	/** Runs the main looper, 100 ms of its clock at a time, until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round moves the looper clock 100 ms, then sleeps 50 ms of real time so that worker
		// threads such as the stub server's can progress; after 200 failed rounds it throws.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
