/*
 * Drives approval requests of four kinds through the UI as different users, checking the test
 * server's approval_<kind> records: 2 is used for leave, 3 for travel, 6 for expense and 7 for
 * reimbursement. Requests are created either on the fill screen or by posting straight to the
 * server, then opened from the function tab's list. mTab keeps that list between steps, so a later
 * openList can log the previous user out. Helpers click by visible text, pick items in the screens
 * the app opens and hand their results back by hand. Each test starts with no approval records.
 */
package com.garbenor.waiqing.ui.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.PerspectiveTabActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing_core.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Requests of the four approval kinds through their approver chain. */
public class ApprovalTest extends AppTestCase {

	/**
	 * The list's tab activity from the latest openList; non-null also means a user is still logged
	 * in from an earlier step.
	 */
	private PerspectiveTabActivity mTab;

	@Before
	public void clearRequests() {
		// The four kinds' ids; each stored record is deleted by its id.
		for (String fun : new String[]{"2", "3", "6", "7"}) {
			for (JSONObject jo : sServer.store().list("approval_" + fun)) {
				sServer.store().delete("approval_" + fun, jo.optString("id"));
			}
		}
	}

	@Test
	public void j25SubmitLeaveWithApprover() throws Exception {
		Activity fill = openFill("bob", "Leave");
		choose(fill, "Leave type", "Sick leave");
		clickText(fill, "Leave time");
		// Start then end of the leave, each picked as a date dialog followed by a time dialog.
		pickTime(2026, 11, 20, 9);
		pickTime(2026, 11, 21, 18);
		typeIn(fill, "Reason", "flu");
		// Submit stays disabled until an approver is chosen.
		assertFalse("no approver yet", submitButton(fill).isEnabled());
		// The approver row's label is the add string followed by Approver.
		choose(fill, fill.getString(R.string.add) + "Approver", "Alice Wang");
		submit(fill);
		JSONObject rec = only("2");
		assertEquals("Sick leave", rec.getString("typename"));
		assertEquals("flu", rec.getString("explain"));
		// The first step of the process list names user 2001, the approver picked.
		assertEquals("2001", chain(rec).getJSONObject(0).getJSONArray("user").getJSONObject(0).getString("id"));
		shows(getString(R.string.approval_wait_approval));
	}

	@Test
	public void j26ListsByLookType() throws Exception {
		// One request each way, 2002 to 2001 and 2001 to 2002, so the viewing user is both an
		// approver and an applicant.
		post("/leave/add", "2002", "type_id=1&start_time=1797757200&end_time=1797876000&approval_id=2001&approval_name=Alice+Wang");
		post("/leave/add", "2001", "type_id=3&start_time=1797757200&end_time=1797876000&approval_id=2002&approval_name=Bob+Li");
		openList("alice", "Leave");
		// List rows read as the type name followed by two spaces.
		shows("Annual leave  ");
		shows("Personal leave  ");
		// My-approval keeps the request waiting on this user and drops their own; my-apply
		// reverses that.
		filter(getString(R.string.approval_my_approval));
		only("Annual leave  ", "Personal leave  ");
		filter(getString(R.string.approval_my_apply));
		only("Personal leave  ", "Annual leave  ");
	}

	/** A manager's staff filter (the view type carried on to the list) picks one person. */
	@Test
	public void managerFiltersTheListByAStaffMember() throws Exception {
		// Both requests go to approver 2001, from two different staff members.
		post("/leave/add", "2002", "type_id=1&start_time=1797757200&end_time=1797876000&approval_id=2001&approval_name=Alice+Wang");
		post("/leave/add", "2003", "type_id=3&start_time=1797757200&end_time=1797876000&approval_id=2001&approval_name=Alice+Wang");
		openList("alice", "Leave");
		shows("Personal leave  ");
		clickText(mTab, getString(R.string.find));
		idle(100);
		clickText(mTab, getString(R.string.all));
		// panelRow finds the row two positions below the employee label and taps its select text,
		// which starts the person picker.
		clickText(panelRow(getString(R.string.employee), 2), getString(R.string.select));
		// Picks the staff member in the started picker; only that person's request should stay
		// listed.
		pickInFindPanel(mTab, "Sales", "Bob Li");
		clickText(mTab, getString(R.string.ok));
		only("Annual leave  ", "Personal leave  ");
	}

	@Test
	public void j27PassOnRefuseThenOwnerDeletes() throws Exception {
		post("/leave/add", "2002", "type_id=1&start_time=1797757200&end_time=1797876000&approval_id=2001&approval_name=Alice+Wang");
		Activity detail = openDetail("alice", "Leave", "Annual leave  ");
		// Agreeing while naming 2003 as the next approver adds a second step to the chain.
		passOn(detail, "2003", "Carol Zhao");
		waitFor("passed on", () -> chain(only("2")).length() == 2);

		detail = openDetail("carol", "Leave", "Annual leave  ");
		clickText(detail, getString(R.string.approval_disagree));
		confirm();
		// A refusal leaves status 3 on the record.
		waitFor("refused", () -> "3".equals(only("2").getString("status")));

		detail = openDetail("bob", "Leave", "Annual leave  ");
		// The applicant's list shows the refused state, and the owner can still delete the
		// request.
		assertTrue(texts(list()).contains(getString(R.string.approval_refuse)));
		clickText(detail, getString(R.string.delete));
		confirm();
		// Deleting leaves the leave store empty.
		waitFor("deleted", () -> sServer.store().list("approval_2").isEmpty());
	}

	@Test
	public void travelNeedsItsTimeAndTheOwnerModifiesARefusedOne() throws Exception {
		post("/travel/add", "2002", "type_id=11&start_time=1797757200&end_time=1797876000&approval_id=2001&approval_name=Alice+Wang");
		// The approver refuses with type=2 before the applicant opens it, giving a refused request
		// to modify.
		post("/travel/approve", "2001", "id=" + only("3").getString("id") + "&type=2&approve_remark=no");
		Activity detail = openDetail("bob", "Travel", "Client visit  ");
		clickText(detail, getString(R.string.modify));
		final Activity fill = nextActivity();
		// The modify screen opens prefilled with the old type name.
		waitFor("prefilled", () -> texts(fill).contains("Client visit"));
		choose(fill, "Travel type", "Training");
		choose(fill, fill.getString(R.string.add) + "Approver", "Alice Wang");
		submit(fill);
		JSONObject rec = only("3");
		assertEquals("Training", rec.getString("typename"));
		// After resubmitting, the record and its first step both read status 2.
		assertEquals("2", rec.getString("status"));
		assertEquals("2", chain(rec).getJSONObject(0).getString("status"));

		Activity add = openFill("bob", "Travel");
		choose(add, "Travel type", "Training");
		choose(add, add.getString(R.string.add) + "Approver", "Alice Wang");
		// A new travel request with type and approver but no time cannot be submitted.
		assertFalse("no travel time yet", submitButton(add).isEnabled());
	}

	@Test
	public void expensePassedOnThenEndedByTheSameApproverIsPassedAndClosed() throws Exception {
		Activity fill = openFill("bob", "Expense");
		choose(fill, "Expense type", "Marketing");
		typeIn(fill, "Amount", "120.5");
		choose(fill, fill.getString(R.string.add) + "Approver", "Alice Wang");
		submit(fill);
		// cost is stored as text here, so it is parsed before comparing within 0.001.
		assertEquals(120.5, Double.parseDouble(only("6").getString("cost")), 0.001);

		// The row shows the type, two spaces and the amount with two decimals.
		Activity detail = openDetail("alice", "Expense", "Marketing  ¥ 120.50");
		passOn(detail, "2003", "Carol Zhao");
		final Activity shown = detail;
		waitFor("passed on", () -> texts(shown).contains(getString(R.string.modify)));
		// Passing on makes the chain two steps long.
		assertEquals(2, chain(only("6")).length());
		// the route is hers to change while Carol has not acted: she ends it instead
		clickText(detail, getString(R.string.modify));
		// Modifying the route offers to end the process; ok and the confirmation then end it with
		// this approver's agreement.
		clickInDialog(getString(R.string.approval_process_end));
		clickInDialog(getString(R.string.ok));
		confirm();
		// Status 1 marks the request passed, and the chain drops back to one step.
		waitFor("passed", () -> "1".equals(only("6").getString("status")));
		assertEquals(1, chain(only("6")).length());

		detail = openDetail("bob", "Expense", "Marketing  ¥ 120.50");
		assertTrue(texts(list()).contains(getString(R.string.approval_passed)));
		// A passed request offers its owner neither delete nor modify.
		assertFalse(texts(detail).contains(getString(R.string.delete)));
		assertFalse(texts(detail).contains(getString(R.string.modify)));
	}

	@Test
	public void reimbursementSendsItsLinesAndTheApproverSeesTheTotal() throws Exception {
		Activity fill = openFill("bob", "Reimbursement");
		choose(fill, getString(R.string.reimbursement_type), "Meals");
		typeIn(fill, getString(R.string.reimbursement_quota), "10.1");
		choose(fill, fill.getString(R.string.add) + "Approver", "Alice Wang");
		submit(fill);
		JSONObject rec = only("7");
		// Each reimbursement line sits in the data array with its own type name.
		assertEquals("Meals", rec.getJSONArray("data").getJSONObject(0).getString("typename"));
		// Here cost is stored as a number, while cost_total keeps the text.
		assertEquals(10.1, rec.getDouble("cost"), 0.001);
		assertEquals("10.1", rec.getString("cost_total")); // the total as typed
		// The approver's detail shows the total with two decimals.
		assertTrue(texts(openDetail("alice", "Reimbursement", "Meals")).contains("¥10.10"));
	}

	/** In the person picker the find panel opened, picks the user of the department; the result goes back to the panel, the group's child that asked for it. */
	public static void pickInFindPanel(ActivityGroup group, String dept, final String user) throws Exception {
		// The find panel's request is taken from the group's shadow, and the picker is built from
		// its intent.
		ShadowActivity.IntentForResult request = shadowOf(group).getNextStartedActivityForResult();
		final Activity picker = Robolectric.buildActivity(OrgActivity.class, request.intent).setup().get();
		clickItem(picker, dept);
		waitFor("the " + dept + " users", () -> texts(picker).contains(user));
		clickBeside(picker, user);
		click(picker, "btnOK");
		// The result goes straight to the Find2Activity child, found in the group's local activity
		// manager by class name; onActivityResult is called reflectively with the request code and
		// the picker's result code and intent.
		ReflectionHelpers.callInstanceMethod(group.getLocalActivityManager().getActivity(Find2Activity.class.getName()), "onActivityResult",
				ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, shadowOf(picker).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(picker).getResultIntent()));
		idle(10);
	}

	/** The find panel's row that stands the given count of rows below the row with the text. */
	private View panelRow(String text, int below) {
		return panelRow(mTab.getWindow().getDecorView(), text, below);
	}

	/**
	 * Depth-first search: in a ListView, rows are built from the adapter rather than the visible
	 * children. The first row containing the text gives the row below positions later, and i +
	 * below < count keeps that row in range. For example, a label at index 3 with below 2 returns
	 * adapter view 5.
	 */
	private static View panelRow(View v, String text, int below) {
		if (v instanceof ListView) {
			ListAdapter a = ((ListView)v).getAdapter();
			for (int i = 0; a != null && i + below < a.getCount(); i++) {
				if (texts(a.getView(i, null, (ListView)v)).toString().contains(text)) {
					return a.getView(i + below, null, (ListView)v);
				}
			}
		}
		// Otherwise, or with no match, each child is searched in order and the first hit is
		// returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View row = panelRow(((ViewGroup)v).getChildAt(i), text, below);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	// --- steps a user takes ---

	private void openList(String user, String fun) throws Exception {
		// A previous openList left a user logged in; logging out and clearing the started-activity
		// queue lets the next login and nextActivity start clean.
		if (mTab != null) {
			WQApplication.logout();
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		}
		// Each test user's password is the user name plus 123.
		MainActivity main = login(user, user + "123", MainActivity.class);
		clickText(main, getString(R.string.main_tab_function));
		Activity functions = main.getCurrentTabActivity();
		// Approvals is one item in the function tab and the kind another, clicked in turn.
		clickItem(functions, "Approvals");
		clickItem(functions, fun);
		mTab = (PerspectiveTabActivity)nextActivity();
		// The tab activity hosts the list as its current child once it is loaded.
		waitFor("list", () -> mTab.getCurrentActivity() != null);
	}

	private Activity list() {
		return mTab.getCurrentActivity();
	}

	private Activity openFill(String user, String fun) throws Exception {
		openList(user, fun);
		click(list(), "btnFill");
		final Activity fill = nextActivity();
		// The fields are ready once the approver row shows.
		waitFor("fields", () -> texts(fill).contains(fill.getString(R.string.add) + "Approver"));
		return fill;
	}

	private Activity openDetail(String user, String fun, String item) throws Exception {
		openList(user, fun);
		shows(item);
		clickItem(list(), item);
		final Activity detail = nextActivity();
		// The detail is ready once the chat label appears.
		waitFor("detail", () -> texts(detail).contains(getString(R.string.approval_chat)));
		return detail;
	}

	private void shows(final String text) throws Exception {
		waitFor(text, () -> texts(list()).contains(text));
	}

	/** Waits until the reloaded list shows the one and not the other. */
	private void only(final String shown, final String hidden) throws Exception {
		waitFor(shown, () -> texts(list()).contains(shown) && !texts(list()).contains(hidden));
	}

	/** Agrees and names the next approver, picked in the organisation screen the app opens. */
	private static void passOn(Activity detail, String id, String name) {
		clickText(detail, getString(R.string.approval_agree));
		// The arrow in the agree dialog starts the organisation picker for a result, answered here
		// with a DataContext of the id and name.
		ShadowDialog.getLatestDialog().findViewById(R.id.ivChooseArrow).performClick();
		Intent org = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(org, Activity.RESULT_OK, new Intent().putExtra("result", new DataContext(id, name)));
		// ok confirms the agreement with the named next approver.
		clickInDialog(getString(R.string.ok));
	}

	/** Sets the list's look range or status in the filter panel. */
	private void filter(String choice) throws Exception {
		clickText(mTab, getString(R.string.find));
		// The idles give the panel time to open and the list time to reload after ok.
		idle(100);
		clickText(mTab, choice);
		clickText(mTab, getString(R.string.ok));
		idle(100);
	}

	/** Taps the row, picks the item in the screen the app opens and hands its result back. */
	private static void choose(Activity fill, String row, String item) throws Exception {
		clickText(fill, row);
		final Activity picker = nextActivity();
		waitFor(item, () -> texts(picker).contains(item));
		clickItem(picker, item);
		// The fill screen gets the picker's own intent, result code and data, as if the picker had
		// returned.
		shadowOf(fill).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle(10);
	}

	/** The date, then the time dialog the time row opens. */
	private static void pickTime(int year, int month, int day, int hour) {
		// The time row opens a date dialog; confirming it opens the time dialog, which is then the
		// latest dialog.
		net.simonvt.datepicker.DatePickerDialog date = (net.simonvt.datepicker.DatePickerDialog)ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		net.simonvt.timepicker.TimePickerDialog time = (net.simonvt.timepicker.TimePickerDialog)ShadowDialog.getLatestDialog();
		// Minutes are always set to 0.
		time.updateTime(hour, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	/** Taps the row that shows the label and types into the edit box it opens. */
	private static void typeIn(Activity a, String label, String text) {
		clickText(a, label);
		// From the label's text view, climbs parent by parent until a subtree holds an EditText,
		// taken as that row's box.
		View row = find(a.getWindow().getDecorView(), label);
		View edit = null;
		while (edit == null) {
			row = (View)row.getParent();
			edit = find(row, null);
		}
		((EditText)edit).setText(text);
		idle(10);
	}

	private static View submitButton(Activity fill) {
		View v = find(fill.getWindow().getDecorView(), fill.getString(R.string.submit));
		// The submit text sits inside a clickable container; climbs until it is reached.
		while (!v.isClickable()) {
			v = (View)v.getParent();
		}
		return v;
	}

	/** Submits and confirms in the summary dialog; the screen closes once the server took it. */
	private static void submit(final Activity fill) throws Exception {
		submitButton(fill).performClick();
		idle(10);
		// The summary dialog's button also reads submit.
		clickInDialog(fill.getString(R.string.submit));
		// The fill screen finishing is the sign that the server accepted the request.
		waitFor("submitted", () -> fill.isFinishing());
	}

	private static void confirm() {
		clickInDialog(getString(R.string.ok));
		idle(10);
	}

	/** The text view that shows the text, or with none the first edit box. */
	private static View find(View v, String text) {
		// A null text matches the first EditText in depth-first order; otherwise the first
		// TextView whose text is exactly equal.
		if (text == null ? v instanceof EditText : v instanceof TextView && text.equals(((TextView)v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View f = find(((ViewGroup)v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	// --- the server's records ---

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static JSONObject only(String fun) {
		List<JSONObject> l = sServer.store().list("approval_" + fun);
		// Fails unless exactly one record of the kind exists, so a test may hold only one request
		// per kind at a time.
		assertEquals(1, l.size());
		return l.get(0);
	}

	private static JSONArray chain(JSONObject rec) throws Exception {
		// process_list holds the approver steps, each with its user array and status.
		return rec.getJSONArray("process_list");
	}
}
