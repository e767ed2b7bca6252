/*
 * Exercises the viewer side against a local StubServer. The test posts lives as the broadcaster
 * app would, logs into the main app, taps items in the live and recording lists and checks the
 * activities those taps start. The player tests build XBQWVideoPlayer straight from an intent,
 * fire its surface callbacks with VedioLiveActivityTest.showPreview and poll with that class's
 * waitFor. The mp4 helper builds a small MP4 from box and ints, which the stub serves so the
 * player downloads real bytes.
 */
package com.garbenor.waiqing.vediolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.stub.server.StubServer;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.LoginActivity;
import com.garbenor.waiqing.vediolive.vedioback.QavsdkControl;
import com.garbenor.waiqing.vediolive.vedioplay.XBQWVideoPlayer;
import com.garbenor.waiqing.xunfang.ui.video.VideoInfo;
import com.garbenor.waiqing.xunfang.ui.video.VideoLiveListActivity;
import com.garbenor.waiqing.xunfang.ui.video.VideoRecordListActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A main-app user sees a live in VideoLiveListActivity and opens the viewer; a recording
 * (status 2) opens in XBQWVideoPlayer, which downloads it in ranges.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveWatchTest {

	/**
	 * Started for each test; mBase is its base URL, used both for posts and for the expected file
	 * URLs.
	 */
	private StubServer mServer;
	private String mBase;

	@Before
	public void setUp() throws Exception {
		// Clears the AV and IM singletons that a previous test left, as the broadcaster test does.
		VedioLiveActivityTest.freshAv();
		mServer = new StubServer();
		mBase = "http://127.0.0.1:" + mServer.start(0);
		System.setProperty("waiqing.server", mBase);
		// on Wi-Fi, the lists open videos without asking
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Every data source reports 27000 ms and no preparation delay, matching the 27 s duration
		// written into the MP4's header.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(27000, 0);
			}
		});
	}

	@After
	public void tearDown() {
		// stopContext on the current AV instance ends the viewer's session.
		QavsdkControl.getInstance().stopContext(); // the viewer's AV session ends with the test, as with the app
		mServer.stop();
		System.clearProperty("waiqing.server");
	}

	@Test
	public void watcherOpensLiveAndRecording() throws Exception {
		// alice (2001) is live; an earlier live of hers was recorded, its file stored by the cloud recorder
		String live = post("/live/index/add", "room_id=2001").getString("id");
		// Both lives are added under room 2001, and only this second one is ended.
		String recorded = post("/live/index/add", "room_id=2001").getString("id");
		// Ending it with file_id rec1 ties the recording to the file served next at
		// /live/record/rec1.mp4.
		post("/live/index/end", "id=" + recorded + "&end_status=0&file_id=rec1");
		// Kept so the downloaded file can be compared byte for byte.
		final byte[] mp4 = mp4();
		mServer.putFile("/live/record/rec1.mp4", "video/mp4", mp4);

		// bob logs in to the main app
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etCompany)).setText("demo");
		((EditText) login.findViewById(R.id.etUser)).setText("bob");
		((EditText) login.findViewById(R.id.etPwd)).setText("bob123");
		// The login screen finishes once the main app has logged in.
		login.findViewById(R.id.btnOK).performClick();
		VedioLiveActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});

		// the live list shows alice's live; a tap opens the viewer on it
		Intent watch = clickFirstItem(VideoLiveListActivity.class);
		// The tap's intent must target the viewer and carry the id of the first live.
		assertEquals(OnLivePlayActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals(live, watch.getExtras().get("id").toString());
		// the viewer enters the room that alice's phone made: her video shows
		org.robolectric.android.controller.ActivityController<OnLivePlayActivity> viewing = Robolectric.buildActivity(OnLivePlayActivity.class, watch).setup();
		final OnLivePlayActivity viewer = viewing.get();
		// The viewer is built from that intent, so it enters that live; the video layer then shows
		// the broadcaster's user id once her stream arrives.
		VedioLiveActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppTestCase.texts(viewer.findViewById(R.id.av_video_layer_ui)).contains("2001");
			}
		});
		// Back is pressed as a user would press it, and the activity is destroyed only after it
		// reports finishing.
		viewer.onBackPressed();
		VedioLiveActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return viewer.isFinishing();
			}
		});
		viewing.pause().stop().destroy(); // closed, it hears no later events

		// the recording list's item opens the player, which downloads the whole file
		Intent play = clickFirstItem(VideoRecordListActivity.class);
		// The recording list's tap carries the remote URL that the player downloads.
		assertEquals(mBase + "/live/record/rec1.mp4", play.getStringExtra("remoteUrl"));
		XBQWVideoPlayer player = Robolectric.buildActivity(XBQWVideoPlayer.class, play).setup().get();
		VedioLiveActivityTest.showPreview((SurfaceView) player.findViewById(R.id.surfaceview));
		// The player saves under video in external storage, naming the file by the MD5 of the
		// remote URL plus .mp4.
		final File local = new File(SystemUtils.getExternalPath(player) + "/video/"
				+ Encrypter.encryptByMD5(play.getStringExtra("remoteUrl")) + ".mp4");
		VedioLiveActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() throws IOException {
				// The length is checked first, so the full read happens only once the sizes match.
				return local.length() == mp4.length && Arrays.equals(Files.readAllBytes(local.toPath()), mp4);
			}
		});
	}

	@Test
	public void playerHoldsStillWhilePausedAndSavesTheFrameShown() throws Exception {
		mServer.putFile("/live/record/rec1.mp4", "video/mp4", mp4());
		Intent play = new Intent(RuntimeEnvironment.getApplication(), XBQWVideoPlayer.class).putExtra("remoteUrl", mBase + "/live/record/rec1.mp4");
		org.robolectric.android.controller.ActivityController<XBQWVideoPlayer> c = Robolectric.buildActivity(XBQWVideoPlayer.class, play).setup();
		final XBQWVideoPlayer player = c.get();
		VedioLiveActivityTest.showPreview((SurfaceView) player.findViewById(R.id.surfaceview));
		// The player's private mediaPlayer field, read by reflection.
		final MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
		Callable<Boolean> playing = new Callable<Boolean>() {
			public Boolean call() {
				return mp.isPlaying();
			}
		};
		VedioLiveActivityTest.waitFor(playing);
		// a dialog covers the player: it stays paused however long it is covered
		c.pause();
		// Pausing the activity stands in for the covering dialog; three seconds of looper time
		// then pass with no playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(mp.isPlaying());
		// On resume, playback restarts by itself.
		c.resume();
		VedioLiveActivityTest.waitFor(playing);

		// paused by the user, the screenshot saves the frame on the screen
		player.findViewById(R.id.playbtn).performClick();
		// Pressed while the video plays, the play button pauses it; the local path mirrors where
		// the player stored its download.
		String local = SystemUtils.getExternalPath(player) + "/video/" + Encrypter.encryptByMD5(mBase + "/live/record/rec1.mp4") + ".mp4";
		// getFrameAtTime takes microseconds, so the current position in ms times 1000 registers a
		// bitmap for the frame on screen, keyed by the local file the player reads.
		ShadowMediaMetadataRetriever.addFrame(local, mp.getCurrentPosition() * 1000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		player.findViewById(R.id.cropbtn).performClick();
		VedioLiveActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into the text null, so the poll keeps
				// waiting instead of throwing; only the start of the success message is compared.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(player.getString(R.string.cropbitmap_savesuccess, ""));
			}
		});
	}

	@Test
	public void playerTellsOfARecordingTheServerLacks() throws Exception {
		// Nothing is stored at gone.mp4, so the download fails.
		Intent play = new Intent(RuntimeEnvironment.getApplication(), XBQWVideoPlayer.class).putExtra("remoteUrl", mBase + "/live/record/gone.mp4");
		final XBQWVideoPlayer player = Robolectric.buildActivity(XBQWVideoPlayer.class, play).setup().get();
		VedioLiveActivityTest.showPreview((SurfaceView) player.findViewById(R.id.surfaceview));
		VedioLiveActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The error text is looked for among the progress bar's views.
				return AppTestCase.texts(player.findViewById(R.id.progressBar)).contains("网络错误！");
			}
		});
	}

	/** Opens the list activity, waits for its first video and taps it; returns the activity it starts. */
	private static Intent clickFirstItem(Class<? extends PullToRefreshActivity> c) throws Exception {
		// setup takes the activity through create, start and resume, so its list begins loading.
		PullToRefreshActivity a = Robolectric.buildActivity(c).setup().get();
		final ListView lv = a.getListView();
		// A one-element array, because the anonymous Callable cannot assign a local variable.
		final int[] position = {-1};
		VedioLiveActivityTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Stops at the first VideoInfo; rows of any other type leave the position at -1.
				for (int i = 0; i < lv.getCount() && position[0] < 0; i++) {
					position[0] = lv.getItemAtPosition(i) instanceof VideoInfo ? i : -1;
				}
				return position[0] >= 0;
			}
		});
		// The row view for the click is built from the adapter at the found position.
		lv.performItemClick(lv.getAdapter().getView(position[0], null, lv), position[0], lv.getItemIdAtPosition(position[0]));
		// Runs the work the click posted, so that the start request gets recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null if nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** What alice's broadcaster app posts. */
	private JSONObject post(String path, String params) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(mBase + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// Every call is made as company 1001 and user 2001, appended after the caller's own
		// parameters.
		out.write((params + "&com_id=1001&user=2001").getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The whole response body is parsed as one JSON object.
		JSONObject jo = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return jo;
	}

	/** An MP4 as the cloud recorder leaves it: ftyp, free, mdat of three key frames 9 s apart, then moov. */
	private static byte[] mp4() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		// ftyp is 20 bytes: a size of 4, a type and brand of 8, a version of 4 and one compatible
		// brand of 4.
		o.writeInt(20); o.writeBytes("ftypmp41"); o.writeInt(0); o.writeBytes("mp41");
		o.writeInt(8); o.writeBytes("free");
		// mdat is 8 header bytes plus 1784 payload bytes, the three samples of 600, 600 and 584.
		o.writeInt(1792); o.writeBytes("mdat");
		for (int i = 0; i < 1784; i++) {
			o.write('a' + i % 26);
		}
		// The leading 0 of each full box is its version and flags. stts gives 3 samples 9000 ticks
		// apart, which with mdhd's timescale of 1000 is 9 s, and the 27000 duration is 27 s. stsc
		// puts all 3 samples in one chunk, and stco starts that chunk at offset 36, right after
		// ftyp (20), free (8) and the mdat header (8). stss marks all 3 as sync samples.
		byte[] stbl = box("stbl", box("stts", ints(0, 1, 3, 9000)), box("stsc", ints(0, 1, 1, 3, 1)),
				box("stsz", ints(0, 0, 3, 600, 600, 584)), box("stco", ints(0, 1, 36)), box("stss", ints(0, 3, 1, 2, 3)));
		byte[] hdlr = box("hdlr", ints(0, 0, 0x76696465, 0, 0, 0), new byte[1]);
		o.write(box("moov", box("trak", box("mdia", box("mdhd", ints(0, 0, 0, 1000, 27000, 0)), hdlr,
				box("minf", stbl)))));
		return bytes.toByteArray();
	}

	/**
	 * The box size counts the 8-byte header plus every content part; box("stco", ints(0, 1, 36))
	 * is 8 + 12 = 20 bytes.
	 */
	private static byte[] box(String type, byte[]... content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		int size = 8;
		for (byte[] c : content) {
			size += c.length;
		}
		o.writeInt(size);
		o.writeBytes(type);
		for (byte[] c : content) {
			o.write(c);
		}
		return bytes.toByteArray();
	}

	/**
	 * Each value becomes 4 big-endian bytes, as DataOutputStream writes them.
	 */
	private static byte[] ints(int... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		for (int v : values) {
			o.writeInt(v);
		}
		return bytes.toByteArray();
	}
}
