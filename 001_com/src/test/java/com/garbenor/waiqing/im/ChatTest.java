/*
 * Drives the chat features end to end under Robolectric: each test logs a user in, waits for the
 * IM connection, taps through the screens, and then checks the records that the stub server
 * (sServer) keeps in its store. The IM stub (sImServer) pushes notices and chats to the client.
 * The store persists across tests, so tests that change contacts, mute lists, cards or alarms undo
 * those changes in finally blocks. A test switches users or simulates a restart by logging out and
 * clearing the shadow application's queue of started activities. The static helpers openChat and
 * history open a chat from the address book and read the stanzas routed between two user ids.
 */
package com.garbenor.waiqing.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.mediarecord.AsyncMediaRecorder;
import com.garbenor.mediarecord.MediaRecordManager;
import com.garbenor.stub.xmpp.XmppServer;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.im.ui.activity.AddGroupMemberFromOrgActivity;
import com.garbenor.waiqing.im.ui.activity.CreateGroupTabActivity;
import com.garbenor.waiqing.im.ui.activity.EditGroupNameActivity;
import com.garbenor.waiqing.im.ui.activity.ForwardFromAdbActivity;
import com.garbenor.waiqing.im.ui.activity.GroupChatInfoActivity;
import com.garbenor.waiqing.im.ui.activity.NoticeBulletinActivity;
import com.garbenor.waiqing.im.ui.activity.NoticeBulletinDetailActivity;
import com.garbenor.waiqing.im.ui.activity.RemarkActivity;
import com.garbenor.waiqing.im.ui.activity.SendMyLocationActivity;
import com.garbenor.waiqing.im.ui.activity.SingleChatInfoActivity;
import com.garbenor.waiqing.im.ui.activity.WQGroupChatActivity;
import com.garbenor.waiqing.im.ui.activity.WQGroupMemberActivity;
import com.garbenor.waiqing.xunfang.ui.jingqing.JingQingActivity;
import com.garbenor.waiqing.xunfang.ui.jingqing.JingQingDetailActivity;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recent chats, single and group chats, the notice bulletin, forwarding. */
public class ChatTest extends AppTestCase {

	/** A bulletin notice shows in the messages tab with its unread count; a remark is synced to the server, also after a failed post. */
	@Test
	public void messagesTabListsTheNewChatAndSyncsItsRemark() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		waitForIm();
		// the tab's first pull from the server replaces the list: the notice comes after it
		awaitEvent("/message/sync", () -> {
			clickText(main, main.getString(R.string.message));
			return null;
		});
		// The notice goes to user 2001 with the type bulletin and the body text that the list must
		// then show.
		sImServer.sendNotice("2001", "bulletin", null, "Office move", null);
		final Activity recent = main.getCurrentTabActivity();
		final String name = main.getString(R.string.notice_bulletin);
		// containsAll passes whatever order the row texts come in, but all three texts (name, body
		// and an unread count of 1) must be shown at the same time.
		waitFor("the bulletin with 1 unread", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(recent).containsAll(Arrays.asList(name, "Office move", "1"));
			}
		});
		RemarkActivity remark = openRemark(recent, name);
		type(remark, "et", "call back");
		clickText(remark, remark.getString(R.string.ok));
		waitFor("the remark on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls the recent chats stored for owner 2001. This is a prefix match, so any uid
				// beginning with bulletin counts, as long as that row holds the typed remark.
				for (JSONObject rc : sServer.store().find("recent_chats", "owner", "2001")) {
					if (rc.optString("uid").startsWith("bulletin") && "call back".equals(rc.optString("remark"))) {
						return true;
					}
				}
				return false;
			}
		});
		// another phone changes the remark; the next login takes it and sends the sent rows no more
		WQApplication.logout();
		// Empties the queue of activities started in the first session so that they are not picked
		// up after the next login.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		JSONObject row = null;
		// Keeps a copy of the last bulletin row. Because the copy is built from toString, the put
		// below changes only what is posted, not the stored row. If no row matches, row stays null
		// and the put throws.
		for (JSONObject rc : sServer.store().find("recent_chats", "owner", "2001")) {
			row = rc.optString("uid").startsWith("bulletin") ? new JSONObject(rc.toString()) : row;
		}
		row.put("remark", "from the tablet");
		// Posts as user 2001 the way another device would, with chat_time=0 and an update array
		// holding the changed row, URL-encoded as UTF-8.
		post("/message/sync", "2001", "chat_time=0&data=" + java.net.URLEncoder.encode(
				new JSONObject().put("update", new JSONArray().put(row)).toString(), "UTF-8"));
		final MainActivity again = login("alice", "alice123", MainActivity.class);
		awaitEvent("/message/sync", () -> {
			clickText(again, again.getString(R.string.message));
			return null;
		});
		final RecentChatManager rcm = RecentChatManager.getInstance();
		// Reads the remark through SyncRecentChatManager from the client's own recent chat for
		// bulletin, so the pushed value must have reached the local list and not only the server.
		waitFor("the other phone's remark", () -> rcm.getRecentChat("bulletin") != null
				&& "from the tablet".equals(SyncRecentChatManager.getRemarkInfo(rcm.getRecentChat("bulletin"))));
		// The server row must still hold the other device's remark after the login's sync, so the
		// client did not send its older local remark back over it.
		assertEquals("from the tablet", sServer.store().get("recent_chats", row.getString("id")).optString("remark"));
		// a remark whose post fails (the server out of reach) is sent after the next login
		final RemarkActivity offline = openRemark(again.getCurrentTabActivity(), name);
		type(offline, "et", "ring at noon");
		// With the server stopped, the remark's sync post cannot succeed. awaitEvent hands back
		// the event's outcome, and isSuccess must be false.
		sServer.stop();
		try {
			assertFalse(awaitEvent("/message/sync", () -> {
				clickText(offline, offline.getString(R.string.ok));
				return null;
			}).isSuccess());
		} finally {
			// Restarts on the port taken from the configured server URL property, so the client's
			// address reaches it again. Doing this in finally keeps the server running for later
			// tests even if the assertion fails.
			sServer.start(Uri.parse(System.getProperty(URLUtils.Key_Server)).getPort());
		}
		WQApplication.logout();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		login("alice", "alice123", MainActivity.class);
		final String id = row.getString("id");
		// The check reads the row by the id saved earlier, so the queued remark has to land on
		// that same row.
		waitFor("the remark on the server after the next login", () -> "ring at noon".equals(
				sServer.store().get("recent_chats", id).optString("remark")));
	}

	/** Taps the remark button of the recent chat's row named so. */
	private static RemarkActivity openRemark(Activity recent, String name) throws Exception {
		// Only rows the ListView has laid out (getChildCount) are searched, so the named chat must
		// be on screen. If several rows carry the name, each row's remark button is clicked.
		ListView lv = (ListView)view(recent, "lv");
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(name)) {
				lv.getChildAt(i).findViewById(R.id.btnRemark).performClick();
			}
		}
		return waitForActivity(RemarkActivity.class);
	}

	/** A text, a picture, a video and a location from Alice reach Bob's recent chats and chat. */
	@Test
	public void textPictureVideoAndLocationReachTheOtherUser() throws Exception {
		// The location screen further down reads a simulated fix, which needs the fine location
		// permission granted first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = login("alice", "alice123", MainActivity.class);
		waitForIm();
		final BaseChatActivity chat = openChat(main, "Bob Li");
		// Counts the stanzas already routed from 2001 to 2002, so the checks below count only this
		// test's four messages.
		final int before = history("2001", "2002").size();
		type(chat, "etTalk", "hello bob");
		click(chat, "btnSend");

		click(chat, "btnAdd");
		clickItem(chat, chat.getString(R.string.photo));
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// Answers the photo picker directly: a 4x4 PNG is written to the cache directory, and its
		// path is returned in the pics string list extra of the result for the intent the chat
		// started.
		File png = new File(chat.getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> pics = new ArrayList<String>();
		pics.add(png.getPath());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("pics", pics));

		click(chat, "btnAdd");
		clickItem(chat, chat.getString(R.string.video));
		ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
		// The captured video is a 64-byte file of zeros, returned as the file URI in the result's
		// data.
		File mp4 = new File(chat.getCacheDir(), "v.mp4");
		out = new FileOutputStream(mp4);
		out.write(new byte[64]);
		out.close();
		shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));

		click(chat, "btnAdd");
		clickItem(chat, chat.getString(R.string.location));
		// Peeking leaves the request in the queue but keeps its intent, so the location screen's
		// result can be delivered against it after that screen finishes.
		Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
		final SendMyLocationActivity loc = waitForActivity(SendMyLocationActivity.class);
		final Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9087);
		l.setLongitude(116.3975);
		waitFor("the location sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll stamps the fix with the current time, simulates it again and taps
				// send. The wait ends once the screen is finishing, meaning it took a location and
				// set its result.
				l.setTime(System.currentTimeMillis());
				shadowOf((LocationManager)loc.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
				clickText(loc, loc.getString(R.string.send));
				return loc.isFinishing();
			}
		});
		// Hands the location screen's result code and intent to the chat against the original
		// request, as the system would on finish.
		shadowOf(chat).receiveResult(request, shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		waitFor("four messages to Bob", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four messages are expected: the text, the picture, the video and the location.
				return history("2001", "2002").size() == before + 4;
			}
		});
		// the picture's and the video's uploads end in either order
		String sent = history("2001", "2002").subList(before + 1, before + 4).toString();
		assertTrue(sent.contains("<body type=\"3\" url=") && sent.contains("<body type=\"4\" url=")
				&& sent.contains("lat=\"39.9087\""));

		WQApplication.logout();
		// Drains every pending started activity so that none leaks into the next user's session.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens Alice opened
		}
		main = login("bob", "bob123", MainActivity.class);
		waitForIm();
		clickText(main, main.getString(R.string.message));
		final Activity recent = main.getCurrentTabActivity();
		// The check uses at least 4, not exactly 4, so unread messages left from 2001 by earlier
		// tests do not fail it.
		waitFor("Alice's chat with 4 or more unread", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecentChat rc = RecentChatManager.getInstance().getRecentChat("2001");
				return texts(recent).contains("Alice Wang") && rc != null && rc.getUnreadMessageCount() >= 4;
			}
		});
		clickItem(recent, "Alice Wang");
		final BaseChatActivity bobChat = waitForActivity(BaseChatActivity.class);
		waitFor("the messages in Bob's chat", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView lv = (ListView)view(bobChat, "lv");
				// The text was the first of the four, so with n items it sits at index n - 4. For
				// example, with 12 items it is item 8.
				return lv.getAdapter().getCount() >= 4 && "hello bob".equals(((XMessage)lv.getAdapter().getItem(lv.getAdapter().getCount() - 4)).getContent());
			}
		});
		// the video plays from this machine's object store
		clickItem(bobChat, bobChat.getString(R.string.im_message_video));
		// Tapping the video message starts a player whose data URI must begin with the
		// oss.endpoint property followed by a slash.
		Intent play = shadowOf(bobChat).getNextStartedActivity();
		assertTrue(String.valueOf(play.getData()), play.getData().toString().startsWith(System.getProperty("oss.endpoint") + "/"));
	}

	/** A clip recorded while the talk button is held goes to Bob as a voice message. */
	@Test
	public void heldTalkButtonSendsAVoiceMessage() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		waitForIm();
		final BaseChatActivity chat = openChat(main, "Bob Li");
		final int before = history("2001", "2002").size();
		// what the microphone gives (the recorder under test writes nothing)
		FileOutputStream out = new FileOutputStream(MediaRecordManager.getInstance(chat).getRecordFilePath());
		// These bytes are the AMR file magic followed by two zero bytes, written to the path the
		// recorder would fill.
		out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
		out.close();
		// Switches the input to voice so that the press-to-talk view takes touches.
		click(chat, "btnSwitch");
		View talk = view(chat, "viewPressTalk");
		// A press at (1, 1), followed by 300 ms of looper time so recording can begin. The sleep
		// then keeps the press held 200 ms longer than MIN_RECORD_TIME before the release.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(300);
		Thread.sleep(MediaRecordManager.MIN_RECORD_TIME + 200);
		idle(100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor("the voice message to Bob", () -> history("2001", "2002").size() == before + 1);
		// Body type 2 with a url is the voice message.
		assertTrue(history("2001", "2002").get(before).contains("<body type=\"2\" url="));
		// held, slid up to cancel and kept there past the longest clip: nothing more is sent
		final int shown = ((ListView)view(chat, "lv")).getAdapter().getCount();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(300);
		// Moving to y = -10000 puts the finger far above the button, which is the slide-up
		// gesture.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, -10000, 0));
		Thread.sleep(MediaRecordManager.MIN_RECORD_TIME + 200);
		// Runs the looper for TIME_RECORD_MAX, so any timer that would end a clip at the maximum
		// length has fired before the release.
		idle(AsyncMediaRecorder.TIME_RECORD_MAX);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, -10000, 0));
		// Gives any late send time to show up before the count is compared.
		Thread.sleep(500);
		idle(100);
		assertEquals(shown, ((ListView)view(chat, "lv")).getAdapter().getCount());
	}

	/** A single chat's settings mute it on the server and clear its history. */
	@Test
	public void chatSettingsMuteTheChatAndClearItsHistory() throws Exception {
		// Keeps a reference to the stored user record: the server's mute change shows on this
		// object, and finally removes it so other tests start unmuted.
		final JSONObject alice = sServer.store().get("users", "2001");
		try {
			MainActivity main = login("alice", "alice123", MainActivity.class);
			waitForIm();
			final BaseChatActivity chat = openChat(main, "Bob Li");
			type(chat, "etTalk", "hello again");
			click(chat, "btnSend");
			// The title bar's right button opens the single chat's info screen.
			chat.getViewTitleRight().performClick();
			SingleChatInfoActivity info = waitForActivity(SingleChatInfoActivity.class);
			// the switch shows on while the chat notifies, off once muted
			assertEquals(R.drawable.gen_switch_on, notifySwitch(info));
			clickItem(info, info.getString(R.string.chatinfo_new_msg_notify));
			assertEquals(R.drawable.gen_switch_off, notifySwitch(info));
			// String.valueOf turns a missing avoid_disturb array into the text null instead of
			// throwing, so the poll simply keeps waiting.
			waitFor("the chat muted on the server", () -> String.valueOf(alice.optJSONArray("avoid_disturb")).contains("\"2002\""));
			clickItem(info, info.getString(R.string.chatinfo_clear_record));
			// Clearing the history needs the confirmation dialog's OK.
			clickInDialog(info.getString(R.string.ok));
			waitFor("the history cleared", () -> ((ListView)view(chat, "lv")).getAdapter().getCount() == 0);
			// the app starts again (it knows no muted chat) while Bob's message is held for Alice
			WQApplication.logout();
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			// Marks 2002 as notifying locally before the next login, so any silence afterwards has
			// to come from the server's mute list.
			MessageNotifyManager.getInstance().setNotify("2002", true);
			// A type 1 chat from 2002 to 2001 with no extra attributes, queued while 2001 is
			// logged out.
			sImServer.sendChat("2002", "2001", "1", "are you there", new java.util.HashMap<String, String>());
			login("alice", "alice123", MainActivity.class);
			waitFor("Bob's message", () -> RecentChatManager.getInstance().getRecentChat("2002") != null
					&& "are you there".equals(RecentChatManager.getInstance().getRecentChat("2002").getContent()));
			NotificationManager nm = (NotificationManager)chat.getSystemService(Context.NOTIFICATION_SERVICE);
			// The muted chat's message arrives but must post no notification.
			assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		} finally {
			alice.remove("avoid_disturb");
		}
	}

	/** A group chat is created from the messages tab, renamed and given a member from the org. */
	@Test
	public void groupIsCreatedRenamedAndGivenAMember() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		waitForIm();
		clickText(main, main.getString(R.string.message));
		((BaseActivity)main.getCurrentTabActivity()).getViewTitleRight().performClick();
		final CreateGroupTabActivity create = waitForActivity(CreateGroupTabActivity.class);
		clickItem(create, "Bob Li");
		// the server refuses while Bob is off its records: the screen stays with Bob chosen
		JSONObject bob = sServer.store().get("users", "2002");
		sServer.store().delete("users", "2002");
		try {
			awaitEvent(URLUtils.CreateGroup, () -> {
				click(create, "btnOK");
				return null;
			});
			// Runs what is queued on the main looper, so the screen has handled the refusal before
			// isFinishing is checked.
			idle(0);
		} finally {
			sServer.store().put("users", bob);
		}
		assertFalse(create.isFinishing());
		// Retries with Bob restored. The same selection is still in place, which the earlier check
		// implies.
		click(create, "btnOK");
		WQGroupChatActivity chat = waitForActivity(WQGroupChatActivity.class);
		final JSONObject group = sServer.store().findFirst(XmppServer.GROUP_KIND, "admin", "2001");
		// The members array must be exactly the creator followed by the chosen member.
		assertEquals("[\"2001\",\"2002\"]", group.getJSONArray("members").toString());

		chat.getViewTitleRight().performClick();
		final GroupChatInfoActivity info = waitForActivity(GroupChatInfoActivity.class);
		clickItem(info, info.getString(R.string.chatinfo_group_name));
		EditGroupNameActivity edit = waitForActivity(EditGroupNameActivity.class);
		// a blank name is refused
		type(edit, "et", "  ");
		clickText(edit, edit.getString(R.string.submit));
		assertEquals(edit.getString(R.string.toast_content_can_not_empty), ShadowToast.getTextOfLatestToast());
		type(edit, "et", "Sales team");
		clickText(edit, edit.getString(R.string.submit));
		waitFor("the new name", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Sales team".equals(group.optString("name"));
			}
		});

		clickItem(info, info.getString(R.string.chatinfo_add_member_from_org));
		AddGroupMemberFromOrgActivity org = waitForActivity(AddGroupMemberFromOrgActivity.class);
		// Taps the Service entry, then the member listed under it.
		clickItem(org, "Service");
		clickItem(org, "Carol Zhao");
		click(org, "btnOK");
		waitFor("Carol in the group", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Membership is checked by finding the id 2003 in the array's text.
				return group.optJSONArray("members").toString().contains("2003");
			}
		});
		// the members' names, from their cards
		clickItem(info, info.getString(R.string.chatinfo_look_member));
		WQGroupMemberActivity members = waitForActivity(WQGroupMemberActivity.class);
		waitFor("the members' names", () -> texts(members).containsAll(Arrays.asList("Alice Wang", "Bob Li", "Carol Zhao")));
	}

	/** The notice bulletin lists the notices; one opens its detail. */
	@Test
	public void noticeBulletinListsAndOpensANotice() throws Exception {
		MainActivity main = login("bob", "bob123", MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_address_book));
		clickItem(main.getCurrentTabActivity(), main.getString(R.string.notice_bulletin));
		NoticeBulletinActivity list = waitForActivity(NoticeBulletinActivity.class);
		clickItem(list, "Holiday hours");
		final NoticeBulletinDetailActivity detail = waitForActivity(NoticeBulletinDetailActivity.class);
		// Polls because the notice's text may not be on the detail screen yet when it starts.
		waitFor("the notice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(detail).contains("Holiday hours");
			}
		});
	}

	/** A message in a chat is forwarded to another contact. */
	@Test
	public void messageIsForwardedToAnotherContact() throws Exception {
		JSONObject alice = sServer.store().get("users", "2001");
		// Gives 2001 both 2002 and 2003 as contacts so the forward list can offer the third user.
		// Finally restores 2002 as the only contact.
		alice.put("contacts", new JSONArray().put("2002").put("2003"));
		try {
			MainActivity main = login("alice", "alice123", MainActivity.class);
			waitForIm();
			BaseChatActivity chat = openChat(main, "Bob Li");
			type(chat, "etTalk", "see you at 10");
			click(chat, "btnSend");
			// Takes the first item in the chat list as the message to forward.
			XMessage xm = (XMessage)((ListView)view(chat, "lv")).getAdapter().getItem(0);
			// Opens the forward screen directly with the message and no extra argument.
			ActivityType.launchForwardMessageActivity(chat, xm, null);
			ForwardFromAdbActivity forward = waitForActivity(ForwardFromAdbActivity.class);
			clickItem(forward, "Carol Zhao");
			click(forward, "btnOK");
			// Forwarding asks for confirmation in a dialog.
			clickInDialog(forward.getString(R.string.ok));
			waitFor("the message forwarded to Carol", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return history("2001", "2003").toString().contains("see you at 10");
				}
			});
		} finally {
			alice.put("contacts", new JSONArray().put("2002"));
		}
	}

	/** A leave request, a task and a report reminder from Alice come to Bob's chat as cards that open their screens. */
	@Test
	public void functionCardsOpenTheirDetail() throws Exception {
		// Snapshots every record of the four kinds. In finally, each record not in the snapshot is
		// deleted, and since org.json keeps equals as object identity, contains matches only the
		// same objects the store returned.
		String[] kinds = {XmppServer.HISTORY_KIND, "approval_2", "tasks", "workreport_notices"};
		List<JSONObject> before = new ArrayList<JSONObject>();
		for (String k : kinds) {
			before.addAll(sServer.store().list(k));
		}
		try {
			MainActivity main = login("bob", "bob123", MainActivity.class);
			waitForIm();
			// A leave request by 2001 naming 2002 as approver, a task for 2002 and a report
			// reminder for 2002. Each one makes a card in the chat.
			post("/leave/add", "2001", "type_id=1&start_time=1797757200&end_time=1797876000&explain=flu&approval_id=2002&approval_name=Bob+Li");
			post("/hold/task/add", "2001", "uid=2002&content=Visit+the+client");
			post("/workreport/notice", "2001", "type=1&uid=2002");
			clickText(main, main.getString(R.string.message));
			clickItem(main.getCurrentTabActivity(), "Alice Wang");
			final BaseChatActivity chat = waitForActivity(BaseChatActivity.class);
			// Exactly three items are expected, one card per post.
			waitFor("three cards", () -> ((ListView)view(chat, "lv")).getAdapter().getCount() == 3);
			// Pairs each card's text with the simple class name of the screen it must start.
			// endsWith with a leading dot matches the class in whatever package it lives.
			String[][] opens = {{"flu", "AskLeaveDetailActivity"}, {"Visit the client", "XFTaskDetailTabActivity"},
					{chat.getString(R.string.message_fill), "DailyFillActivity"}};
			for (String[] o : opens) {
				clickItem(chat, o[0]);
				assertTrue(o[1], shadowOf(chat).getNextStartedActivity().getComponent().getClassName().endsWith("." + o[1]));
			}
		} finally {
			// the cards and their records are not left for the other chat tests
			for (String k : kinds) {
				for (JSONObject jo : sServer.store().list(k)) {
					if (!before.contains(jo)) {
						sServer.store().delete(k, jo.getString("id"));
					}
				}
			}
		}
	}

	/** An incident shared from its detail comes to Erin's chat as an incident card that opens the incident. */
	@Test
	public void sharedIncidentComesAsACardThatOpensIt() throws Exception {
		// User 2005 posts an incident, and the reply gives its alarm_id, which the detail shows as
		// JQ followed by the id.
		final String id = post("/alarm/index/alt", "2005", "content=Broken+fence&lat=39.9&lng=116.4").getString("alarm_id");
		JSONObject dave = sServer.store().get("users", "2004");
		// Makes 2005 a contact of 2004, so the forward list offers 2005. Finally empties the list
		// again.
		dave.put("contacts", new JSONArray().put("2005"));
		try {
			MainActivity main = login("dave", "dave123", MainActivity.class);
			waitForIm();
			clickText(main, main.getString(R.string.main_tab_function));
			clickItem(main, "Incidents");
			Activity list = waitForActivity(JingQingActivity.class);
			clickItem(list, "Broken fence");
			JingQingDetailActivity detail = waitForActivity(JingQingDetailActivity.class);
			waitForText(detail, "JQ" + id);
			click(detail, "btnMore");
			// Builds each menu row with getView and no view to reuse, then clicks the row whose
			// texts include the share entry's string.
			ListView menu = ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
			for (int i = 0; i < menu.getAdapter().getCount(); i++) {
				View item = menu.getAdapter().getView(i, null, menu);
				if (texts(item).contains(detail.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_menu_3))) {
					menu.performItemClick(item, i, i);
				}
			}
			ForwardFromAdbActivity forward = waitForActivity(ForwardFromAdbActivity.class);
			clickItem(forward, "Erin Zhou");
			click(forward, "btnOK");
			clickInDialog(forward.getString(R.string.ok));
			waitFor("the incident sent to Erin", () -> history("2004", "2005").toString().contains("Broken fence"));

			WQApplication.logout();
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			main = login("erin", "erin123", MainActivity.class);
			waitForIm();
			clickText(main, main.getString(R.string.message));
			clickItem(main.getCurrentTabActivity(), "Dave Sun");
			BaseChatActivity chat = waitForActivity(BaseChatActivity.class);
			// The chat must show the incident card's label before the card is tapped.
			waitForText(chat, chat.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_fun));
			clickItem(chat, "Broken fence");
			waitForText(waitForActivity(JingQingDetailActivity.class), "JQ" + id);
		} finally {
			dave.put("contacts", new JSONArray());
			sServer.store().delete("alarms", id);
			// Removes every stanza routed from 2004, not only this test's stanza.
			for (JSONObject h : sServer.store().find(XmppServer.HISTORY_KIND, "from", "2004")) {
				sServer.store().delete(XmppServer.HISTORY_KIND, h.getString("id"));
			}
		}
	}

	/** A message to the service desk ("support") goes to the server over HTTP, not over the chat connection. */
	@Test
	public void messageToSupportGoesOverHttp() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		waitForIm();
		// as the feedback entry opens it (the settings show it for other servers)
		ActivityType.launchChatActivity(main, 1, "support", main.getString(R.string.feedback));
		BaseChatActivity chat = waitForActivity(BaseChatActivity.class);
		type(chat, "etTalk", "the map is blank");
		click(chat, "btnSend");
		// The question must be stored as a type 1 feedback message for 2001 with the typed text.
		waitFor("the question on the server", () -> {
			JSONObject f = sServer.store().findFirst("feedback_messages", "uid", "2001");
			return f != null && "1".equals(f.optString("type")) && "the map is blank".equals(f.optString("content"));
		});
		// No stanza may be routed to support over IM.
		assertTrue(history("2001", "support").isEmpty());
	}

	/** The switch icon of the chat info's new message notification row. */
	static int notifySwitch(Activity info) {
		// Starts at the view showing the row's text and climbs its parents until one contains the
		// switch icon view.
		View row = findText(info.getWindow().getDecorView(), info.getString(R.string.chatinfo_new_msg_notify));
		while (row.findViewById(R.id.ivCheck) == null) {
			row = (View)row.getParent();
		}
		// The icon's tag is the row's InfoItem, and its mArrowResId is the drawable the switch
		// shows.
		return ((InfoItemAdapter.InfoItem)row.findViewById(R.id.ivCheck).getTag()).mArrowResId;
	}

	/** Opens the chat with a contact from the address book tab, as the user does. */
	public static BaseChatActivity openChat(MainActivity main, String name) throws Exception {
		// Taps the contact in the address book tab and waits until the profile shows the name
		// before tapping its button, which starts the chat.
		clickText(main, main.getString(R.string.main_tab_address_book));
		clickItem(main.getCurrentTabActivity(), name);
		UserDetailActivity ud = waitForActivity(UserDetailActivity.class);
		waitFor("profile", () -> texts(ud).contains(name));
		click(ud, "btn");
		return waitForActivity(BaseChatActivity.class);
	}

	/** The stanzas the IM stand-in routed from one user to another. */
	static List<String> history(String from, String to) {
		List<String> ret = new ArrayList<String>();
		// Filters the stored history by sender, then by recipient, and returns the raw message
		// strings in the order the store's find returns them. The list is empty if there are none.
		for (JSONObject h : sServer.store().find(XmppServer.HISTORY_KIND, "from", from)) {
			if (to.equals(h.optString("to"))) {
				ret.add(h.optString("message"));
			}
		}
		return ret;
	}
}
