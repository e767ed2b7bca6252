package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.LeaderActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The function screens, reached from the main screen's function grid. */
public class FunctionFormsTest extends AppTestCase {

	/** The type list, the leaders, then list, fill (a required field blocks submit), submit, detail. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void leaveIsFilledSubmittedListedAndShown() throws Exception {
		PerspectiveTab2Activity p = openFunction("bob", "bob123", "Approvals", "Leave");
		waitForText(p, p.getString(R.string.ask_leave_fill));
		clickText(p, p.getString(R.string.submit));
		Activity f = nextActivity();
		waitForText(f, "Handover to");
		assertFalse(submitEnabled(f));
		fillLeave(f, "Sick leave");
		typeInRow(f, "Handover to", "Carol");
		View notes = findText(f.getWindow().getDecorView(), "Notes");
		while (notes.findViewById(R.id.et) == null) {
			notes = (View)notes.getParent();
		}
		((TextView)notes.findViewById(R.id.et)).setText("Keys at the desk");
		assertTrue(submitEnabled(f));
		clickText(f, f.getString(R.string.submit));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), f.getString(R.string.submit));
		waitForFinish(f);
		assertEquals(f.getString(R.string.sumbit_success), ShadowToast.getTextOfLatestToast());
		JSONObject rec = sServer.store().findFirst("approval_2", "ext_handover", "Carol");
		assertEquals("Sick leave", rec.getString("typename"));
		clickItem(p, p.getString(R.string.approval_wait_approval));
		Activity d = nextActivity();
		waitForText(d, "Carol");
		assertTrue(texts(d).containsAll(java.util.Arrays.asList("Handover to", d.getString(R.string.modify), d.getString(R.string.delete))));
		assertTrue(texts(d).containsAll(java.util.Arrays.asList("Notes", "Keys at the desk")));
		// modified, the open detail shows the new custom field at once
		clickText(d, d.getString(R.string.modify));
		Activity m = nextActivity();
		waitForText(m, "Carol");
		typeInRow(m, "Handover to", "Dave");
		clickText(m, m.getString(R.string.submit));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), m.getString(R.string.submit));
		waitForFinish(m);
		waitForText(d, "Dave");
	}

	static void waitForFinish(final Activity a) throws Exception {
		waitFor("finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Leaving a new form keeps its values as a draft; the next new form restores them. */
	@Test
	public void leftFormIsRestoredFromItsDraft() throws Exception {
		PerspectiveTab2Activity p = openFunction("carol", "carol123", "Approvals", "Leave");
		waitForText(p, p.getString(R.string.ask_leave_fill));
		clickText(p, p.getString(R.string.submit));
		ActivityController<Activity> c = nextController();
		Activity f = c.get();
		waitForText(f, "Leave type");
		clickText(f, "Leave type");
		pick(f, ChooseItemActivity.class, "Annual leave");
		f.onBackPressed();
		c.pause().stop().destroy();
		idle(500);
		clickText(p, p.getString(R.string.submit));
		Activity f2 = nextActivity();
		waitForText(f2, "Annual leave");
	}

	/** A photo taken with the camera shows in the form and is uploaded on submit. */
	@Test
	public void takenPhotoIsUploadedWithTheForm() throws Exception {
		PerspectiveTab2Activity p = openFunction("bob", "bob123", "Approvals", "Leave");
		waitForText(p, p.getString(R.string.ask_leave_fill));
		clickText(p, p.getString(R.string.submit));
		Activity f = nextActivity();
		waitForText(f, "Leave type");
		fillLeave(f, "Personal leave");
		takePhoto(f);
		assertTrue(texts(f).contains("Photos (1/30)"));
		clickText(f, f.getString(R.string.submit));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), f.getString(R.string.submit));
		waitForFinish(f);
		String pic = sServer.store().findFirst("approval_2", "typename", "Personal leave").getJSONArray("pics").getString(0);
		// the object store keeps it under /bucket/key, the URL's path
		assertTrue(sServer.getFile(new java.net.URI(pic).getPath()).length > 0);
	}

	/** A photo deleted in the photo viewer leaves the form. */
	@Test
	public void photoDeletedInViewerLeavesTheForm() throws Exception {
		PerspectiveTab2Activity p = openFunction("carol", "carol123", "Approvals", "Leave");
		waitForText(p, p.getString(R.string.ask_leave_fill));
		clickText(p, p.getString(R.string.submit));
		Activity f = nextActivity();
		waitForText(f, "Leave type");
		takePhoto(f);
		tapPhotoCell(f);
		Intent look = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity viewer = waitForActivity(FillPhotoLookActivity.class);
		clickText(viewer, viewer.getString(R.string.delete));
		okDialog();
		viewer.finish();
		ShadowActivity sv = Shadows.shadowOf(viewer);
		Shadows.shadowOf(f).receiveResult(look, sv.getResultCode(), sv.getResultIntent());
		idle(0);
		assertTrue(texts(f).contains("Photos (0/30)"));
	}

	/** Taps the first cell of the photo grid (the add cell when there is no photo yet). */
	static void tapPhotoCell(Activity f) {
		View cell = f.getWindow().getDecorView().findViewById(R.id.ivPic);
		while (!cell.isClickable()) {
			cell = (View)cell.getParent();
		}
		cell.performClick();
		idle(0);
	}

	/** Takes a photo: the camera writes a picture where the form asked. */
	static void takePhoto(Activity f) throws Exception {
		tapPhotoCell(f);
		Intent camera = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.FileOutputStream fos = new java.io.FileOutputStream(out.getPath());
		android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		Shadows.shadowOf(f).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle(0);
	}

	/** The find panel narrows the list (look range "my requests" leaves out Bob's). */
	@Test
	public void findPanelFiltersTheList() throws Exception {
		sServer.store().put("approval_2", new JSONObject("{uid:'2002',uname:'Bob Li',type:'1',typename:'Annual leave',"
				+ "status:'2',editmode:1,time_create:1,time_modified:1,pics:[],explain:'find-me',"
				+ "process_list:[{user:[{id:'2001',name:'Alice Wang'}],status:'2',remark:'',time:0}]}"));
		PerspectiveTab2Activity p = openFunction("alice", "alice123", "Approvals", "Leave");
		waitForText(p, "Annual leave  ");
		clickText(p, p.getString(R.string.find));
		idle(100);
		clickText(p, p.getString(R.string.approval_my_apply));
		Activity find = p.getLocalActivityManager().getActivity(Find2Activity.class.getName());
		clickText(find.getWindow().getDecorView(), p.getString(R.string.ok));
		final Activity list = p.getCurrentActivity();
		waitFor("Bob's request left out", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !texts(list).contains("find-me");
			}
		});
		assertFalse(p.getSlidingMenu().isMenuShowing());
	}

	/** A form field the company does not use is left out of the detail too. */
	@Test
	public void unusedFieldIsHiddenOnTheDetail() throws Exception {
		JSONObject explain = sServer.store().get("ext_fields", "ap2_explain");
		String id = sServer.store().put("approval_2", new JSONObject("{uid:'2002',uname:'Bob Li',type:'1',typename:'Annual leave',"
				+ "status:'2',editmode:1,time_create:1,time_modified:1,pics:[],explain:'hide-me',"
				+ "process_list:[{user:[{id:'2001',name:'Alice Wang'}],status:'2',remark:'',time:0}]}"));
		explain.put("is_use", false);
		try {
			PerspectiveTab2Activity p = openFunction("alice", "alice123", "Approvals", "Leave");
			clickItem(p, "hide-me");
			Activity d = nextActivity();
			waitForText(d, "hide-me");
			View row = findText(d.getWindow().getDecorView(), "hide-me");
			while (!(row.getParent() instanceof android.widget.AdapterView)) {
				row = (View)row.getParent();
			}
			assertEquals(0, row.getHeight());
		} finally {
			explain.put("is_use", true);
			sServer.store().delete("approval_2", id);
		}
	}

	/** A new form takes the device's position, shows where it is and sends it. */
	@Test
	public void formSendsTheDevicePosition() throws Exception {
		Activity fill = openTaskForm();
		waitForText(fill, "中山北路");
		chooseWorker(fill);
		((TextView)fill.getWindow().getDecorView().findViewById(R.id.et)).setText("Meet at the square");
		clickText(fill, fill.getString(R.string.submit));
		waitForFinish(fill);
		JSONObject task = sServer.store().findFirst("tasks", "content", "Meet at the square");
		assertEquals(30.2772, task.getDouble("lat"), 1e-6);
		assertTrue(task.getString("location").contains("中山北路"));
	}

	/** A voice clip held and recorded in a form is uploaded and sent with it. */
	@Test
	public void recordedVoiceIsSentWithTheForm() throws Exception {
		Activity fill = openTaskForm();
		View talk = fill.getWindow().getDecorView().findViewById(R.id.viewPressTalk);
		touch(talk, MotionEvent.ACTION_DOWN);
		idle(100);
		// the microphone's two seconds (AMR: a header, then 20 ms frames of 32 bytes)
		java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(
				RuntimeEnvironment.getApplication().getExternalCacheDir(), "record.amr"));
		out.write("#!AMR\n".getBytes("US-ASCII"));
		for (int i = 0; i < 100; i++) {
			byte[] frame = new byte[32];
			frame[0] = 0x3C;
			out.write(frame);
		}
		out.close();
		for (int i = 0; i < 12; i++) {
			Thread.sleep(100);
			idle(100);
		}
		touch(talk, MotionEvent.ACTION_UP);
		waitForText(fill, fill.getString(R.string.delete));
		chooseWorker(fill);
		((TextView)fill.getWindow().getDecorView().findViewById(R.id.et)).setText("Listen to this");
		clickText(fill, fill.getString(R.string.submit));
		waitForFinish(fill);
		JSONObject voice = sServer.store().findFirst("tasks", "content", "Listen to this").getJSONObject("voice");
		assertEquals(2, voice.getInt("time"));
		assertTrue(sServer.getFile(new java.net.URI(voice.getString("url")).getPath()).length > 0);
	}

	static void touch(View v, int action) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		idle(0);
	}

	/** The task form, as the chat's send panel opens it for a leader, at the square (西湖文化广场). */
	static Activity openTaskForm() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		Bundle b = new Bundle();
		b.putInt("view_type", 1);
		FunUtils.launchFillActivity(main, "21", b);
		Activity fill = nextActivity();
		idle(100);
		locate(fill, 30.2772, 120.1641);
		return fill;
	}

	/** The worker, as the person picker hands back Carol. */
	static void chooseWorker(Activity fill) {
		clickText(fill, fill.getString(R.string.task_worker));
		ArrayList<BaseUser> users = new ArrayList<BaseUser>();
		users.add(new BaseUser("2003"));
		Shadows.shadowOf(fill).receiveResult(Shadows.shadowOf(fill).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("result", new DataContext("2003", "Carol Zhao", users)));
	}

	/** The device's position, as the location service reports it. */
	static void locate(Activity a, double lat, double lng) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		Shadows.shadowOf((android.location.LocationManager)a.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Builds and shows the screen the app started last, keeping its controller. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> nextController() throws Exception {
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return (ActivityController<Activity>)Robolectric.buildActivity(
				Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	/** Picks the type, the time (now) and the approver (the leader, Alice) of a leave request. */
	static void fillLeave(Activity f, String leaveType) throws Exception {
		clickText(f, "Leave type");
		pick(f, ChooseItemActivity.class, leaveType);
		clickText(f, "Leave time");
		for (int i = 0; i < 4; i++) {
			okDialog();
		}
		clickText(f, "添加Approver");
		pick(f, LeaderActivity.class, "Alice Wang");
	}

	static boolean submitEnabled(Activity f) {
		View v = findText(f.getWindow().getDecorView(), f.getString(R.string.submit));
		while (!v.isClickable()) {
			v = (View)v.getParent();
		}
		return v.isEnabled();
	}

	/** Types into the edit box of the row with the label. */
	static void typeInRow(Activity f, String label, String text) {
		View row = findText(f.getWindow().getDecorView(), label);
		while (row.findViewById(R.id.etInfo) == null) {
			row = (View)row.getParent();
		}
		clickText(f, label);
		((TextView)row.findViewById(R.id.etInfo)).setText(text);
		idle(0);
	}

	/** Confirms the dialog shown last (a picker's or the app's yes/no dialog). */
	static void okDialog() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof android.app.AlertDialog) {
			((android.app.AlertDialog)d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			d.findViewById(R.id.btnOK).performClick();
		}
		idle(0);
	}

	/** The picker the screen opened: taps the item, and hands its result back to the screen. */
	public static <T extends Activity> T pick(Activity from, Class<T> cls, String item) throws Exception {
		Intent request = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		T picker = waitForActivity(cls);
		waitForText(picker, item);
		clickItem(picker, item);
		ShadowActivity sa = Shadows.shadowOf(picker);
		assertTrue(picker.isFinishing());
		Shadows.shadowOf(from).receiveResult(request, sa.getResultCode(), sa.getResultIntent());
		idle(0);
		return picker;
	}

	/** Logs in, opens the Functions tab, the folder and the function; returns its screen. */
	static PerspectiveTab2Activity openFunction(String user, String pwd, String folder, String fun) throws Exception {
		MainActivity main = login(user, pwd, MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_function));
		clickItem(main, folder);
		clickItem(main, fun);
		return waitForActivity(PerspectiveTab2Activity.class);
	}
}
