package com.garbenor.waiqing.xunfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.common.UserSharedPreferenceDefine;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.ui.daka.AttendanceTest;
import com.garbenor.waiqing.ui.workreport.WorkReportTest;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.xunfang.ui.AlbumActivity;
import com.garbenor.waiqing.xunfang.ui.AlbumPlug;
import com.garbenor.waiqing.xunfang.ui.XFCameraActivity;
import com.garbenor.waiqing.xunfang.ui.XFLoginActivity;
import com.garbenor.waiqing.xunfang.ui.XFLookPhotosActivity;
import com.garbenor.waiqing.xunfang.ui.xftask.MuiltActivityWaiteTask;
import com.garbenor.waiqing.xunfang.ui.video.VideoLiveListActivity;
import com.garbenor.waiqing.xunfang.ui.xftask.XFTaskDetailTabActivity;
import com.garbenor.waiqing.xunfang.ui.jingqing.JQChooseTypeActivity;
import com.garbenor.waiqing.xunfang.ui.wechat.WechatWebViewActivity;
import com.garbenor.waiqing.xunfang.ui.jingqing.JQNewsCenterActivity;
import com.garbenor.waiqing.xunfang.ui.jingqing.JingQingActivity;
import com.garbenor.waiqing.xunfang.ui.jingqing.JingQingDetailActivity;
import com.garbenor.waiqing.xunfang.ui.jingqing.JingQingFillActivity;
import com.garbenor.waiqing.xunfang.ui.jingqing.JingQingNewsActivity;
import com.garbenor.waiqing_xunfang.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The patrol module, as the patrol users dave (leader) and erin. */
public class XunFangTest extends AppTestCase {

	/** A patrol user gets the patrol tabs, and the app then logs in through the patrol login screen. */
	@Test
	public void patrolUserGetsPatrolTabsAndPatrolLogin() throws Exception {
		MainActivity main = login("dave", "dave123", MainActivity.class);
		// dave has duty: the incidents tab comes first; one home tab and one more tab
		assertTrue(main.getCurrentTabActivity() instanceof JingQingNewsActivity);
		assertEquals(1, Collections.frequency(texts(view(main, "viewTab")), main.getString(R.string.xunfang_jq_tab)));
		assertEquals(1, Collections.frequency(texts(view(main, "viewTab")), main.getString(com.garbenor.library.R.string.more)));
		WQApplication.logout();
		XFLoginActivity xf = (XFLoginActivity)startApp();
		type(xf, "etCompany", "demo");
		// erin has patrol control without duty: the live-video home is her only home tab
		type(xf, "etUser", "erin");
		type(xf, "etPwd", "erin123");
		click(xf, "btnOK");
		main = waitForActivity(MainActivity.class);
		assertTrue(main.getCurrentTabActivity() instanceof VideoLiveListActivity);
		assertEquals(1, Collections.frequency(texts(view(main, "viewTab")), main.getString(R.string.xunfang_jq_tab)));
	}

	/** The device's daemon changes the user; the app logs out, copies the system's user and logs it in. */
	@Test
	public void deviceUserChangeLogsTheNewUserIn() throws Exception {
		login("dave", "dave123", MainActivity.class);
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		String[][] system = {{"xdeamon_user", "erin"}, {"xdeamon_com_name", "demo"}, {"xdeamon_pwd", "erin123"}, {"xdeamon_can_change", "1"}};
		try {
			for (String[] kv : system) {
				Settings.System.putString(cr, kv[0], kv[1]);
			}
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garbenor.xdeamon.change_user"));
			waitFor("dave logged out", () -> IMKernel.getInstance().getLoginInfo().getPwd() == null && "erin".equals(WQSharedPreferenceDefine.getStringValue("httpuser", null)));
			// the patrol login screen opens the device's own login (in its system settings), which answers OK
			PackageInfo settings = new PackageInfo();
			settings.packageName = "com.android.settings";
			settings.applicationInfo = new ApplicationInfo();
			settings.applicationInfo.packageName = settings.packageName;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(settings);
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			XFLoginActivity xf = Robolectric.buildActivity(XFLoginActivity.class).setup().get();
			shadowOf(xf).receiveResult(shadowOf(xf).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
			waitForActivity(MainActivity.class);
			waitFor("erin logged in", () -> "2005".equals(IMKernel.getLocalUser()));
		} finally {
			for (String[] kv : system) {
				Settings.System.putString(cr, kv[0], null);
			}
			XunFangManager.updateUserInfoFromSystem();
		}
	}

	/** A patrol user granted neither patrol control nor duty gets a blocking notice and is logged out. */
	@Test
	public void patrolUserWithoutControlIsLoggedOut() throws Exception {
		JSONObject role = sServer.store().get("roles", "patrol");
		role.put("funs", new JSONArray("[\"41\", \"42\", \"21\"]"));
		try {
			MainActivity main = login("erin", "erin123", MainActivity.class);
			idle(100);
			assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
			clickInDialog(main.getString(R.string.duijiang_good));
			waitForActivity(XFLoginActivity.class);
		} finally {
			role.put("funs", new JSONArray("[\"41\", \"42\", \"43\", \"21\"]"));
		}
	}

	/** An incident reported with a type, a photo and a location; its detail, a reply, a like, a follow-up. */
	@Test
	public void reportsIncidentThenRepliesLikesAndFollowsUp() throws Exception {
		MainActivity main = login("dave", "dave123", MainActivity.class);
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(main, "Incidents");
		Activity list = waitForActivity(JingQingActivity.class);
		// the form offers the type once the incident settings have come (they carry the types)
		waitFor("settings", () -> UserSharedPreferenceDefine.getBoolValue("JingQingFillActivityShowType"));
		clickText(list, list.getString(R.string.xunfang_jq_add));
		final JingQingFillActivity fill = waitForActivity(JingQingFillActivity.class);
		AttendanceTest.locate(fill, 39.9087, 116.3975);
		waitForText(fill, "东长安街");
		// the add tile opens the album; its answer is a photo taken
		lastTappable(view(fill, "llvPhoto")).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(fill).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(fill).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("exportpics", photo(fill)));
		// the company wants a type: without one nothing is sent
		clickText(fill, fill.getString(com.garbenor.waiqing.ui.daka.R.string.submit));
		waitFor("type asked", () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(fill.getString(R.string.xunfang_jq_pleaseselecttype)));
		ShadowDialog.getLatestDialog().dismiss();
		pickType(fill, "Fire");
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("Car crash at the gate");
		submit(fill);
		JSONObject a = sServer.store().findFirst("alarms", "type_name", "Fire");
		assertEquals(1, a.getJSONArray("pics").length());
		assertEquals(39.9087, a.getDouble("lat"), 1e-6);
		String text = "东长安街，Fire。Car crash at the gate";
		waitForText(list, text);
		post("/alarm/index/like", "2005", "alarm_id=" + a.getString("id"));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		clickItem(list, text);
		final JingQingDetailActivity detail = waitForActivity(JingQingDetailActivity.class);
		waitForText(detail, "JQ" + a.getString("id"));
		final android.widget.ListView likes = (android.widget.ListView)find(detail.getWindow().getDecorView(), android.widget.ListView.class);
		tapInList(likes, detail.getString(R.string.xunfang_jq_dolike) + " 0"); // the list's item came before erin's like; the tab asks
		waitFor("erin's like", () -> rowOf(likes, "Erin Zhou") >= 0);
		// dave may give tasks
		assertTrue(texts(detail).contains(detail.getString(R.string.xunfang_task_give)));
		clickText(detail, "回复");
		WorkReportTest.edit(view(detail, "viewVoiceTextEdit")).setText("On my way");
		click(detail, "btnSend");
		clickText(detail, "赞");
		waitFor("reply and like", new Callable<Boolean>() {
			public Boolean call() {
				return sServer.store().findFirst("alarm_comms", "content", "On my way") != null
						&& sServer.store().findFirst("alarm_likes", "uid", "2004") != null;
			}
		});
		waitForText(detail, detail.getString(R.string.xunfang_jq_undolike));
		int top = rowOf(likes, detail.getString(R.string.xunfang_jq_dolike) + " 2") + 1; // the 赞 tab's first row
		assertTrue(findText(likes.getAdapter().getView(top, null, likes), "Dave Sun") != null); // the new like is at the top
		clickText(detail, "跟进");
		JingQingFillActivity follow = waitForActivity(JingQingFillActivity.class);
		reportFire(follow, "Road cleared");
		// the follow-up marks the incident resolved (its preset choice)
		assertEquals(a.getString("id"), sServer.store().findFirst("alarms", "content", "东长安街，Fire。Road cleared").getString("pid"));
		assertEquals(1, a.getInt("status"));
		// the incident, opened again, is no follow-up; its follow-up is the first
		detail.finish();
		sServer.store().findFirst("alarm_likes", "uid", "2004").put("time", 1700000000L);
		clickItem(list, text);
		JingQingDetailActivity again = waitForActivity(JingQingDetailActivity.class);
		waitForText(again, "JQ" + a.getString("id"));
		// the 赞 tab gives the like's stored time
		final android.widget.ListView rows = (android.widget.ListView)find(again.getWindow().getDecorView(), android.widget.ListView.class);
		tapInList(rows, detail.getString(R.string.xunfang_jq_dolike) + " 2");
		final String liked = com.garbenor.waiqing.utils.DateFormatUtils.formatBarsYMdHm(1700000000L);
		waitFor(liked, () -> rowOf(rows, liked) >= 0);
		assertFalse(texts(again).contains(detail.getString(R.string.xunfang_jq_jingdu)));
		tapInList(rows, detail.getString(R.string.xunfang_jq_recode) + " 1");
		clickItem(again, "东长安街，Fire。Road cleared");
		JingQingDetailActivity followDetail = waitForActivity(JingQingDetailActivity.class);
		waitForText(followDetail, detail.getString(R.string.xunfang_jq_follow_times, 1));
		post("/alarm/index/like", "2005", "alarm_id=" + a.getString("id")); // erin takes hers back: dave's news are the news test's
	}

	/** Erin, whose home is the live list, reports with a type on her first form (the settings came with her login), then follows up. */
	@Test
	public void liveHomeUserReportsWithTypeOnFirstForm() throws Exception {
		MainActivity main = login("erin", "erin123", MainActivity.class);
		waitFor("settings", () -> UserSharedPreferenceDefine.getBoolValue("JingQingFillActivityShowType"));
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(main, "Incidents");
		Activity list = waitForActivity(JingQingActivity.class);
		clickText(list, list.getString(R.string.xunfang_jq_add));
		JingQingFillActivity fill = waitForActivity(JingQingFillActivity.class);
		reportFire(fill, "Smoke at the depot");
		JSONObject a = sServer.store().findFirst("alarms", "content", "东长安街，Fire。Smoke at the depot");
		assertEquals("2005", a.getString("uid"));
		clickItem(list, "东长安街，Fire。Smoke at the depot");
		clickText(waitForActivity(JingQingDetailActivity.class), "跟进");
		JingQingFillActivity follow = waitForActivity(JingQingFillActivity.class);
		reportFire(follow, "Put out");
		assertEquals(a.getString("id"), sServer.store().findFirst("alarms", "content", "东长安街，Fire。Put out").getString("pid"));
	}

	/** A dispatched task waits to be handled; its report waits for the leader's check and is approved. */
	@Test
	public void patrolTaskWaitsToBeHandledAndItsReportIsApproved() throws Exception {
		String id = post("/hold/task/add", "2004", "uid=2005&content=Check+the+east+gate").getString("id");
		login("erin", "erin123", MainActivity.class);
		Activity waiting = tab(Robolectric.buildActivity(MuiltActivityWaiteTask.class).setup().get(), R.string.xunfang_task_waitehandle);
		waitForText(waiting, "Check the east gate");
		final String reportId = post("/hold/task/addsummarize", "2005", "task_id=" + id + "&content=Gate+locked").getString("id");
		WQApplication.logout();
		login("dave", "dave123", MainActivity.class);
		Activity check = tab(Robolectric.buildActivity(MuiltActivityWaiteTask.class).setup().get(), R.string.xunfang_task_waitecheck);
		waitForText(check, "Check the east gate");
		clickItem(check, "Check the east gate");
		final XFTaskDetailTabActivity detail = waitForActivity(XFTaskDetailTabActivity.class);
		waitForText(detail, "Gate locked");
		clickText(detail, detail.getString(R.string.xunfang_task_pass_btn));
		waitFor("approved", new Callable<Boolean>() {
			public Boolean call() {
				return sServer.store().get("task_reports", reportId).optInt("status") == 2;
			}
		});
	}

	/** Replies and likes of others on my incident show as news on the incidents tab and in the news center. */
	@Test
	public void othersRepliesShowInNewsCenter() throws Exception {
		String id = post("/alarm/index/alt", "2004", "content=Broken+fence&lat=39.9&lng=116.4").getString("alarm_id");
		post("/alarm/index/addComm", "2005", "alarm_id=" + id + "&content=Fixing+it");
		post("/alarm/index/like", "2005", "alarm_id=" + id);
		MainActivity main = login("dave", "dave123", MainActivity.class);
		Activity news = main.getCurrentTabActivity();
		String notice = news.getString(R.string.xunfang_jq_news_comm_num, "2");
		waitForText(news, notice);
		// erin's new incident, since dave's tab looked: the incidents list tells of it, and the tab shows it
		JSONObject fresh = sServer.store().get("alarms", post("/alarm/index/alt", "2005", "content=Lost+bag&lat=39.9&lng=116.4").getString("alarm_id"));
		sServer.store().get("users", "2004").put("alarm_seen", fresh.getLong("time") - 1);
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(main, "Incidents");
		waitForActivity(JingQingActivity.class);
		clickText(main, main.getString(R.string.xunfang_jq_tab));
		waitForText(news, news.getString(R.string.xunfang_jq_news_num, "1"));
		// the nearby list, from the filter's panel: its title gives the radius in metres
		AttendanceTest.locate(news, 39.9, 116.4);
		((com.garbenor.core.BaseActivity)news).getBaseScreen().getViewTitleRight().performClick();
		clickText(main, news.getString(R.string.xunfang_jq_nearby));
		Activity nearby = waitForActivity(JingQingActivity.class);
		waitForText(nearby, news.getString(R.string.xunfang_jq_nearby) + " (5000米)");
		clickText(news, notice);
		Activity center = waitForActivity(JQNewsCenterActivity.class);
		waitForText(center, "Fixing it");
		// the reply and the like, each under its writer's name
		assertEquals(2, Collections.frequency(texts(center), "Erin Zhou"));
	}

	/** The album's camera tile opens the watermark camera; a shot is kept watermarked in the album. */
	@Test
	public void albumTakesWatermarkedPhoto() throws Exception {
		MainActivity main = login("dave", "dave123", MainActivity.class);
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(main, "Incidents");
		Activity list = waitForActivity(JingQingActivity.class);
		clickText(list, list.getString(R.string.xunfang_jq_add));
		JingQingFillActivity fill = waitForActivity(JingQingFillActivity.class);
		waitForText(fill, fill.getString(R.string.xunfang_jq_location));
		lastTappable(view(fill, "llvPhoto")).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(fill).getNextStartedActivityForResult();
		Intent albumIntent = pick.intent;
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		idle(100);
		View grid = find(album.getWindow().getDecorView(), android.widget.AdapterView.class);
		lastTappable(grid).performClick();
		pick = shadowOf(album).getNextStartedActivityForResult();
		ActivityController<XFCameraActivity> controller = Robolectric.buildActivity(XFCameraActivity.class, pick.intent).setup();
		XFCameraActivity camera = controller.get();
		AttendanceTest.locate(camera, 39.9087, 116.3975);
		// the camera has saved a shot (no camera image under Robolectric): the screen watermarks it into the album
		File raw = new File(photo(camera).get(0));
		camera.onTakePictureResultSaved(raw.getPath());
		idle(1000);
		String[] kept = new File(AlbumPlug.getAlbumFoler()).list();
		assertEquals(1, kept.length);
		assertFalse(raw.exists());
		assertTrue(texts(camera).contains(camera.getString(com.garbenor.waiqing_core.R.string.complete)));
		controller.pause().stop().destroy(); // the camera is let go for the next screen that opens it
		// the kept photo, tapped in the album, is the photo and not the camera tile
		album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		idle(100);
		lastTappable(find(album.getWindow().getDecorView(), android.widget.AdapterView.class)).performClick();
		clickText(album, album.getString(com.garbenor.waiqing_core.R.string.complete));
		ArrayList<?> chosen = (ArrayList<?>)shadowOf(album).getResultIntent().getSerializableExtra(AlbumActivity.EXTRA_EXPORT_PICS);
		assertEquals(1, chosen.size());
		assertTrue(chosen.get(0).toString().endsWith(kept[0]));
	}

	/** In the album opened from More, a photo selected and then all selected are shared once each. */
	@Test
	public void albumSelectAllSharesEachPhotoOnce() throws Exception {
		MainActivity main = login("dave", "dave123", MainActivity.class);
		File[] shots = {new File(AlbumPlug.getAlbumFoler(), "a.jpg"), new File(AlbumPlug.getAlbumFoler(), "b.jpg")};
		try {
			for (File f : shots) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
			}
			clickText(main, main.getString(com.garbenor.library.R.string.more));
			clickItem(main.getCurrentTabActivity(), main.getString(R.string.xunfang_album));
			AlbumActivity album = waitForActivity(AlbumActivity.class);
			idle(100);
			clickText(album, album.getString(com.garbenor.waiqing.ui.daka.R.string.select));
			lastTappable(find(album.getWindow().getDecorView(), android.widget.AdapterView.class)).performClick();
			clickText(album, album.getString(R.string.choose_all));
			clickText(album, album.getString(R.string.xunfang_jq_menu_3));
			assertEquals(2, shadowOf(album).getNextStartedActivityForResult().intent.getStringArrayListExtra("pics").size());
		} finally {
			for (File f : shots) {
				f.delete();
			}
		}
	}

	/** An incident's photo opens the patrol viewer, whose menu keeps the photo in the album. */
	@Test
	public void incidentPhotoOpensPatrolViewerThatSavesToAlbum() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		sServer.putFile("/files/gate.jpg", "image/jpeg", jpg.toByteArray());
		post("/alarm/index/alt", "2004", "content=Broken+gate&pics=" + System.getProperty("waiqing.server") + "/files/gate.jpg");
		MainActivity main = login("dave", "dave123", MainActivity.class);
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(main, "Incidents");
		final Activity list = waitForActivity(JingQingActivity.class);
		waitForText(list, "Broken gate");
		View row = findText(list.getWindow().getDecorView(), "Broken gate");
		while (row.findViewById(R.id.lvPhotos) == null) {
			row = (View)row.getParent();
		}
		lastTappable(row.findViewById(R.id.lvPhotos)).performClick();
		XFLookPhotosActivity viewer = waitForActivity(XFLookPhotosActivity.class);
		viewer.getViewTitleRight().performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final int kept = new File(AlbumPlug.getAlbumFoler()).list().length;
		// the menu's second item: save to the patrol album
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitFor("the album's copy", () -> new File(AlbumPlug.getAlbumFoler()).list().length == kept + 1);
	}

	static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View c = find(((ViewGroup)v).getChildAt(i), cls);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** A WeChat report card in a chat shows the incident's status and opens the report page. */
	@Test
	public void weChatReportCardOpensItsPage() throws Exception {
		String id = post("/alarm/index/alt", "2005", "content=Stray+dog&lat=39.9&lng=116.4&status=1").getString("alarm_id");
		MainActivity main = login("dave", "dave123", MainActivity.class);
		waitForIm();
		// erin's client sends the card (SASL PLAIN, then a new stream)
		try (java.net.Socket so = new java.net.Socket("127.0.0.1", sServer.getImPort())) {
			java.io.Writer w = new java.io.OutputStreamWriter(so.getOutputStream(), "UTF-8");
			String open = "<stream:stream to='im' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>";
			w.write(open + "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
					+ java.util.Base64.getEncoder().encodeToString("\0erin\0erin123".getBytes("UTF-8")) + "</auth>");
			w.flush();
			StringBuilder got = new StringBuilder();
			while (got.indexOf("success") < 0) {
				got.append((char)so.getInputStream().read());
			}
			String json = new JSONObject().put("id", id).put("title", "Stray dog").put("status", "1").put("url", System.getProperty("waiqing.server") + "/web/expenter").toString();
			w.write(open + "<message to='2004@im' type='chat'><body type='wechattasklink' json='" + json.replace("'", "&apos;") + "'>Stray dog</body></message>");
			w.flush();
			Activity chat = chatWithErin(main);
			// the card, sent waiting to be checked, fetches the incident's status: it is resolved
			waitForText(chat, chat.getString(R.string.xunfang_hasheshi));
			clickItem(chat, "Stray dog");
			waitForActivity(WechatWebViewActivity.class);
		}
	}

	/** A card that came without its details (no json) still shows in the chat, as checked. */
	@Test
	public void weChatCardWithoutDetailsStillShows() throws Exception {
		MainActivity main = login("dave", "dave123", MainActivity.class);
		waitForIm();
		try {
			sImServer.sendChat("2005", "2004", "wechattasklink", "Bare card", new java.util.HashMap<String, String>());
			Activity chat = chatWithErin(main);
			waitForText(chat, chat.getString(R.string.xunfang_hasheshi));
		} finally {
			for (JSONObject h : sServer.store().find(com.garbenor.stub.xmpp.XmppServer.HISTORY_KIND, "from", "2005")) {
				if (h.optString("message").contains("Bare card")) {
					sServer.store().delete(com.garbenor.stub.xmpp.XmppServer.HISTORY_KIND, h.getString("id"));
				}
			}
		}
	}

	/** Messages tab, Erin's chat. */
	private static Activity chatWithErin(MainActivity main) throws Exception {
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.message));
		Activity recent = main.getCurrentTabActivity();
		waitForText(recent, "Erin Zhou");
		clickItem(recent, "Erin Zhou");
		return nextActivity();
	}

	/** The page of a tabbed screen, once loaded. */
	static Activity tab(final MuiltActivityWaiteTask group, int title) throws Exception {
		final String id = group.getString(title);
		waitFor(id, new Callable<Boolean>() {
			public Boolean call() {
				return group.getActivity(id) != null;
			}
		});
		return group.getActivity(id);
	}

	/** The row of an adapter view that shows the text, or -1. */
	static int rowOf(android.widget.AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (findText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the text in a row of the list, as the user does once the row is scrolled to (a tab of the detail). */
	static void tapInList(View list, String text) {
		android.widget.AdapterView<?> av = (android.widget.AdapterView<?>)list;
		int i = rowOf(av, text);
		if (i < 0) {
			throw new AssertionError("no row with " + text);
		}
		clickText(av.getAdapter().getView(i, null, av), text);
	}

	/** The type chooser, as the user picks a type without sub-types. */
	static void pickType(Activity fill, String type) {
		clickText(fill, fill.getString(R.string.xunfang_eventtype));
		ShadowActivity.IntentForResult pick = shadowOf(fill).getNextStartedActivityForResult();
		Activity types = Robolectric.buildActivity(JQChooseTypeActivity.class, pick.intent).setup().get();
		clickItem(types, type);
		shadowOf(fill).receiveResult(pick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
	}

	/** Fills an incident form at 东长安街 with the type Fire and the text, and sends it. */
	static void reportFire(JingQingFillActivity fill, String text) throws Exception {
		AttendanceTest.locate(fill, 39.9087, 116.3975);
		waitForText(fill, "东长安街");
		pickType(fill, "Fire");
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText(text);
		submit(fill);
	}

	static void submit(final FillActivity fill) throws Exception {
		clickText(fill, fill.getString(com.garbenor.waiqing.ui.daka.R.string.submit));
		waitFor("sent", new Callable<Boolean>() {
			public Boolean call() {
				return fill.isFinishing();
			}
		});
	}

	static ArrayList<String> photo(Activity a) throws Exception {
		File f = new File(a.getFilesDir(), "scene.jpg");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
		return new ArrayList<String>(Arrays.asList(f.getPath()));
	}

	/** The last view in the tree that answers a tap (a photo grid's add tile). */
	static View lastTappable(View v) {
		View found = v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE ? v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View c = lastTappable(((ViewGroup)v).getChildAt(i));
			found = c == null ? found : c;
		}
		return found;
	}
}
