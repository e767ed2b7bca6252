/*
 * Drives CameraActivity under Robolectric with two shadows: one gives a fixed JPEG quality, and
 * one makes the camera support flash modes and answer the four-callback takePicture with a small
 * JPEG. The single test registers a back and a front camera before the activity is set up. It then
 * shows the preview surface and presses the shot button, and waits until the thumbnail holds a
 * bitmap and the saved path points at a non-empty .jpg file. Last, it cycles the flash through its
 * modes and switches to the front camera and back, checking the flash button at each step.
 */
package com.gallerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.example.test.R;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.vediolive.VedioLiveActivityTest;
import com.gallerio.camera.CoreCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The camera takes a photo and shows its thumbnail, cycles the flash and switches camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.ShadowCameraProfile.class, CameraActivityTest.ShadowDeviceCamera.class})
public class CameraActivityTest {

	/** Robolectric has no camera profiles ("quality levels 0"). */
	@Implements(CameraProfile.class)
	public static class ShadowCameraProfile {
		/**
		 * Every quality level maps to 85, the same quality the shadow's fake picture is compressed
		 * with.
		 */
		@Implementation
		protected static int getJpegEncodingQualityParameter(int quality) {
			return 85;
		}
	}

	/** A device with flash that hands a JPEG to the four-callback takePicture, which Robolectric leaves out. */
	@Implements(Camera.class)
	public static class ShadowDeviceCamera extends ShadowCamera {
		/**
		 * The real Camera behind this shadow, handed to the JPEG callback as the camera that took
		 * the picture.
		 */
		@RealObject
		private Camera device;

		@Implementation
		protected Camera.Parameters getParameters() {
			// The base shadow builds the parameters; supported flash modes are added on each call,
			// so every caller sees a device with flash.
			Camera.Parameters p = super.getParameters();
			shadowOf(p).setSupportedFlashModes("auto", "on", "off");
			return p;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
			// Each call makes a fresh 64x48 blank image and compresses it to JPEG at quality 85,
			// so the saved file is non-empty.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 85, out);
			// Both callbacks run at once on the calling thread, shutter first; the raw and
			// postview callbacks are never called.
			shutter.onShutter();
			jpeg.onPictureTaken(out.toByteArray(), device);
		}
	}

	@Test
	public void shotFlashAndSwitch() throws Exception {
		// Camera ids 0 and 1 get facing 0 and 1, which Camera.CameraInfo defines as back and
		// front, so id 1 is the front camera.
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
		}
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
		final CameraActivity a = screen.get();
		VedioLiveActivityTest.showPreview((SurfaceView) a.findViewById(R.id.camera_preview));
		// Advances the main looper's clock by 100 ms so posts the preview setup delayed can run
		// before the camera is read.
		AppTestCase.idle(100);
		CoreCamera camera = a.takephotomanager.getCamera();

		// the shot saves a JPEG and shows its thumbnail
		final ImageView thumb = (ImageView) a.findViewById(R.id.thumbphoto);
		// Starting empty proves the later bitmap came from the shot.
		assertEquals(null, thumb.getDrawable());
		a.findViewById(R.id.shot).performClick();
		AppTestCase.waitFor("thumbnail", new Callable<Boolean>() {
			public Boolean call() {
				return thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null;
			}
		});
		// The empty default makes a File that is not a file, so the check fails if no path was
		// saved under "picpath".
		File photo = new File(a.getSharedPreferences("camera", 0).getString("picpath", ""));
		assertTrue(photo.isFile() && photo.getName().endsWith(".jpg") && photo.length() > 0);

		// the flash cycles auto, on, off
		String[] modes = {"auto", "on", "off", "auto"};
		// The fourth entry repeats the first: the third click must wrap from off back to auto,
		// with the matching icon.
		int[] icons = {R.drawable.camera_light_a, R.drawable.camera_light, R.drawable.camera_light_d, R.drawable.camera_light_a};
		ImageView flash = (ImageView) a.findViewById(R.id.flashmode);
		assertEquals(modes[0], camera.getCameraSetting().getFlashMode());
		// getCreatedFromResId gives the resource the shown drawable was loaded from, so the icon
		// is checked by resource rather than by pixels.
		assertEquals(icons[0], shadowOf(flash.getDrawable()).getCreatedFromResId());
		for (int i = 1; i < modes.length; i++) {
			flash.performClick();
			AppTestCase.idle(100);
			assertEquals(modes[i], camera.getCameraSetting().getFlashMode());
			assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
		}

		// the switch goes to the front camera, where the flash is off, and back
		assertTrue(a.findViewById(R.id.cameraid).isEnabled());
		a.findViewById(R.id.cameraid).performClick();
		// Id 1 was registered as front-facing, and the flash button is expected to be disabled
		// there.
		assertEquals(1, camera.currentCamera());
		assertFalse(flash.isEnabled());
		a.findViewById(R.id.cameraid).performClick();
		assertTrue(camera.isFacingbackCamera());
		assertTrue(flash.isEnabled());
		// After switching back, an open device shows the back camera was opened again, before the
		// screen is torn down in lifecycle order.
		assertNotNull(camera.mCameraDevice);
		screen.pause().stop().destroy();
	}
}
