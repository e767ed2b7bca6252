/*
 * Tests of tasks from both sides: leaders give, edit, comment on, check and delete them, and
 * workers open and report on them. Most tests first seed tasks, reports or comments with post
 * calls, giving the acting user's id: 2001 for alice, 2002 for bob, 2003 for carol. They then log
 * in and drive TaskFillActivity, TaskDetailActivity, TaskReportFillActivity or
 * XFTaskDetailTabActivity, and check the server store's tasks, task_reports, task_comments and
 * task_notices. Forms wait for a location fix before sending, so submissions are polled with
 * idle(1000) until the form finishes. openTasks reaches TaskTabActivity from the function grid and
 * waits until its list is loaded.
 */
package com.garbenor.waiqing.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.im.MessageNotifyManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.StartActivity;
import com.garbenor.waiqing.activity.fun.FunctionFormsTest;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ChatTest;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.approval.ApprovalTest;
import com.garbenor.waiqing.ui.workreport.WorkReportTest;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.xunfang.ui.xftask.XFTaskDetailTabActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Tasks given, listed, opened, reported on and commented. */
public class TaskTest extends AppTestCase {

	@Test
	public void leaderGivesTaskToWorker() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		// from the send panel of the chat with Bob
		BaseChatActivity chat = ChatTest.openChat(main, "Bob Li");
		// The chat's add button opens the send panel, and its task item opens the task form.
		click(chat, "btnAdd");
		clickItem(chat, chat.getString(R.string.task_assigned));
		final TaskFillActivity fill = waitForActivity(TaskFillActivity.class);
		waitForText(fill, fill.getString(R.string.task_worker));
		// Content alone, with no worker, must leave submit disabled. The content is then cleared,
		// so the next check covers a worker alone.
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("Visit Acme on Friday");
		// no worker chosen yet
		assertFalse(fill.getTabButtonAdapter().isItemEnable("tab_submit"));
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("");
		clickText(fill, fill.getString(R.string.task_worker));
		// the person picker's answer (OrgActivity), bob chosen
		ArrayList<BaseUser> users = new ArrayList<BaseUser>();
		BaseUser bob = new BaseUser("2002");
		bob.setName("Bob Li");
		users.add(bob);
		// The picker was started for a result, and the test answers it with a DataContext holding
		// bob as if he had been chosen.
		ShadowActivity.IntentForResult pick = shadowOf(fill).getNextStartedActivityForResult();
		shadowOf(fill).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", new DataContext("2002", "Bob Li", users)));
		waitForText(fill, "Bob Li");
		// neither photos nor content: nothing to send
		assertFalse(fill.getTabButtonAdapter().isItemEnable("tab_submit"));
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("Visit Acme on Friday");
		clickText(fill, fill.getString(R.string.submit));
		// no fix comes: after its wait for a location the form is sent without one
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				idle(1000);
				return fill.isFinishing();
			}
		});
		JSONObject task = sServer.store().findFirst("tasks", "content", "Visit Acme on Friday");
		// The task is stored with its creator alice (2001) and bob as its only worker.
		assertEquals("2001", task.getString("uid"));
		assertEquals("[\"2002\"]", task.getJSONArray("workers").toString());
	}

	@Test
	public void workerSeesTaskAndOpensIt() throws Exception {
		String id = post("/hold/task/add", "2001", "uid=2003&content=Fix+the+printer").getString("id");
		final TaskTabActivity tab = openTasks("carol", "carol123");
		final Activity list = tab.getCurrentActivity();
		waitForText(list, "Fix the printer");
		clickText(list, "Fix the printer");
		final Activity detail = waitForActivity(XFTaskDetailTabActivity.class);
		waitForText(detail, "Fix the printer");
		// Opening the detail marks the task viewed by carol alone.
		assertEquals("[\"2003\"]", sServer.store().get("tasks", id).getJSONArray("viewed").toString());
	}

	@Test
	public void workerReportsOnTask() throws Exception {
		String id = post("/hold/task/add", "2001", "uid=2002&content=Count+the+stock").getString("id");
		MainActivity main = login("bob", "bob123", MainActivity.class);
		// as the task's messages and the track screen open it
		FunUtils.launchDetailActivity(main, "21", id);
		final TaskDetailActivity detail = waitForActivity(TaskDetailActivity.class);
		waitForText(detail, "Count the stock");
		// The click is limited to the assigned-to-me area, so it finds that area's report button.
		clickText(detail.findViewById(R.id.viewAssignMe), detail.getString(R.string.task_report));
		final TaskReportFillActivity fill = waitForActivity(TaskReportFillActivity.class);
		waitForText(fill, fill.getString(R.string.submit));
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("120 boxes counted");
		clickText(fill, fill.getString(R.string.submit));
		waitFor("the report shown", () -> {
			idle(1000); // the wait for a location fix
			return texts(detail).contains("120 boxes counted");
		});
		assertEquals("2002", sServer.store().findFirst("task_reports", "content", "120 boxes counted").getString("uid"));
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void leaderCommentsOnReportAndDeletesTask() throws Exception {
		// The task has two workers. Bob reports and carol does not, so later the detail shows one
		// worker who has not viewed it.
		String id = post("/hold/task/add", "2001", "uid=2002,2003&content=Paint+the+gate").getString("id");
		post("/hold/task/addsummarize", "2002", "task_id=" + id + "&content=Gate+painted");
		MainActivity main = login("alice", "alice123", MainActivity.class);
		FunUtils.launchDetailActivity(main, "21", id);
		final TaskDetailActivity detail = waitForActivity(TaskDetailActivity.class);
		waitForText(detail, "Gate painted");
		clickText(detail, detail.getString(R.string.reply));
		WorkReportTest.edit(view(detail, "viewVoiceTextEdit")).setText("Nice work");
		click(detail, "btnSend");
		// The comment count in the detail rises to one.
		waitForText(detail, "评论(1)");
		JSONObject c = sServer.store().findFirst("task_comments", "content", "Nice work");
		assertEquals("2001", c.getString("uid"));
		// carol has not looked at it yet: she is reminded
		clickText(detail, detail.getString(R.string.task_no_view) + " 1");
		waitForText(detail, "Carol Zhao");
		clickText(detail, detail.getString(R.string.workreport_remind));
		clickInDialog(detail.getString(R.string.yes));
		waitFor("reminded", new Callable<Boolean>() {
			public Boolean call() {
				return !sServer.store().find("task_notices", "uid", "2003").isEmpty();
			}
		});
		// a chat with her, back, and a pull to refresh: the detail reads its own reply again
		clickText(detail, detail.getString(R.string.send_short_message));
		// The chat started from the detail is taken as a controller, backed out of and destroyed,
		// so the detail becomes current again.
		ActivityController<Activity> chat = FunctionFormsTest.nextController();
		chat.get().onBackPressed();
		chat.pause().stop().destroy();
		// The refresh is started inside awaitEvent so the test waits for the Task_Detail reply it
		// causes.
		awaitEvent(TaskURL.Task_Detail, () -> {
			detail.startRefresh();
			return null;
		});
		waitForText(detail, "Paint the gate");
		clickText(detail, detail.getString(R.string.delete));
		clickInDialog(detail.getString(R.string.ok));
		waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// Deleting removes the task record from the store.
		assertEquals(null, sServer.store().get("tasks", id));
	}

	@Test
	public void leaderEditsTask() throws Exception {
		// The task is seeded with a voice clip so that the edit can show the clip being removed.
		String id = post("/hold/task/add", "2001", "uid=2003&content=Sweep+the+yard&voice=" + clip()).getString("id");
		MainActivity main = login("alice", "alice123", MainActivity.class);
		FunUtils.launchDetailActivity(main, "21", id);
		TaskDetailActivity detail = waitForActivity(TaskDetailActivity.class);
		waitForText(detail, "Sweep the yard");
		clickText(detail, detail.getString(R.string.modify));
		final TaskFillActivity fill = waitForActivity(TaskFillActivity.class);
		waitForText(fill, "Carol Zhao");
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("Sweep the yard twice");
		click(fill, "tvDelete"); // the clip goes
		clickText(fill, fill.getString(R.string.submit));
		waitFor("saved", () -> {
			idle(1000);
			return fill.isFinishing();
		});
		assertEquals("Sweep the yard twice", sServer.store().get("tasks", id).getString("content"));
		assertFalse(sServer.store().get("tasks", id).has("voice"));
	}

	/** A voice clip as the server keeps it, URL-encoded for a form. */
	static String clip() throws Exception {
		// JSON holding the clip's URL on the test server and a length of 3, URL-encoded so it fits
		// a form body.
		return URLEncoder.encode(new JSONObject().put("url", System.getProperty("waiqing.server") + "/files/clip.amr").put("time", 3).toString(), "UTF-8");
	}

	@Test
	public void workerModifiesReport() throws Exception {
		String id = post("/hold/task/add", "2001", "uid=2002&content=Count+the+chairs").getString("id");
		// The report carries a location and a voice clip. After the edit both must be kept and
		// only the content changed.
		String rid = post("/hold/task/addsummarize", "2002", "task_id=" + id + "&content=40+chairs&location=Hall+A&lat=39.9&lng=116.4&voice=" + clip()).getString("id");
		MainActivity main = login("bob", "bob123", MainActivity.class);
		FunUtils.launchDetailActivity(main, "21", id);
		TaskDetailActivity detail = waitForActivity(TaskDetailActivity.class);
		waitForText(detail, "40 chairs");
		clickText(detail, detail.getString(R.string.task_edit_report));
		final TaskReportFillActivity fill = waitForActivity(TaskReportFillActivity.class);
		waitForText(fill, "40 chairs"); // the report fills the form
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("42 chairs");
		clickText(fill, fill.getString(R.string.submit));
		waitFor("saved", () -> {
			idle(1000);
			return fill.isFinishing();
		});
		// Still one report for the task: editing replaced the report rather than adding one.
		assertEquals(1, sServer.store().find("task_reports", "task_id", id).size());
		JSONObject tr = sServer.store().get("task_reports", rid);
		assertEquals("42 chairs", tr.getString("content"));
		assertEquals("Hall A", tr.getString("location"));
		assertEquals(3, tr.getJSONObject("voice").getInt("time"));
	}

	@Test
	public void workerReportsFromTaskList() throws Exception {
		post("/hold/task/add", "2001", "uid=2002&content=Water+the+plants");
		TaskTabActivity tab = openTasks("bob", "bob123");
		Activity list = tab.getCurrentActivity();
		waitForText(list, "Water the plants");
		clickText(list, "Water the plants");
		final XFTaskDetailTabActivity detail = waitForActivity(XFTaskDetailTabActivity.class);
		waitForText(detail, detail.getString(R.string.task_report));
		// the call button dials the creator
		clickText(detail, detail.getString(R.string.phone));
		// The first item of the call dialog dials the creator's number.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("tel:13800000001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		clickText(detail, detail.getString(R.string.task_report));
		final TaskReportFillActivity fill = waitForActivity(TaskReportFillActivity.class);
		waitForText(fill, fill.getString(R.string.submit));
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("Plants watered");
		clickText(fill, fill.getString(R.string.submit));
		waitFor("saved", () -> {
			idle(1000);
			return fill.isFinishing();
		});
		assertEquals("2002", sServer.store().findFirst("task_reports", "content", "Plants watered").getString("uid"));
		// reported: the bar goes
		waitFor("no second report", () -> !texts(detail).contains(detail.getString(R.string.task_report)));
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void rejectedReportIsRedoneAndCheckedAgain() throws Exception {
		String id = post("/hold/task/add", "2001", "uid=2002&content=Fix+the+door").getString("id");
		String first = post("/hold/task/addsummarize", "2002", "task_id=" + id + "&content=Door+fixed&voice=" + clip()).getString("id");
		// Status 3 with a remark sends the first report back. Status 2 later marks approval.
		post("/mission/report/check", "2001", "id=" + first + "&status=3&remark=Still+squeaks");
		// the sent-back report's row opens the form again
		Activity list = openTasks("bob", "bob123").getCurrentActivity();
		waitForText(list, "Fix the door");
		clickText(list, "Fix the door");
		final TaskReportFillActivity fill = waitForActivity(TaskReportFillActivity.class);
		waitForText(fill, "Door fixed"); // the sent-back report fills the form
		WorkReportTest.edit(fill.getWindow().getDecorView()).setText("Door oiled");
		clickText(fill, fill.getString(R.string.submit));
		waitFor("redone", () -> {
			idle(1000);
			return fill.isFinishing();
		});
		WQApplication.logout();
		list = openTasks("alice", "alice123").getCurrentActivity();
		waitForText(list, "Fix the door");
		clickText(list, "Fix the door");
		XFTaskDetailTabActivity detail = waitForActivity(XFTaskDetailTabActivity.class);
		waitForText(detail, "Door oiled");
		// The detail counts two submissions by bob.
		waitForText(detail, detail.getString(R.string.xunfang_task_submittimes, "Bob Li", 2));
		// the progress unfolds
		((View) ((ViewGroup) view(detail, "viewContent")).getChildAt(0).findViewById(R.id.imArrow).getParent()).performClick();
		waitForText(detail, "Alice Wang sent the report back");
		waitForText(detail, detail.getString(R.string.task_xunfang_jq_son) + ": " + id);
		clickText(detail, detail.getString(R.string.xunfang_task_pass_btn));
		final String latest = sServer.store().findFirst("task_reports", "content", "Door oiled").getString("id");
		// The redone report keeps the first report's voice clip, length 3, though the form only
		// changed the text.
		assertEquals(3, sServer.store().get("task_reports", latest).getJSONObject("voice").getInt("time"));
		waitFor("approved", () -> sServer.store().get("task_reports", latest).optInt("status") == 2);
	}

	@Test
	public void creatorRowNamesEveryWorkerAndCardLeavesTaskUnseen() throws Exception {
		// The task ends one day from now. The time is in seconds, as the card's formatted time
		// expects.
		long end = System.currentTimeMillis() / 1000 + 86400;
		String id = post("/hold/task/add", "2001", "uid=2002,2003&content=Move+the+desks&end_time=" + end).getString("id");
		Activity list = openTasks("alice", "alice123").getCurrentActivity();
		// The creator's row names "wo" as the assigner and both workers joined by 、.
		waitForText(list, list.getString(R.string.xunfang_task_appointto, list.getString(com.garbenor.waiqing.R.string.wo), "Bob Li、Carol Zhao"));
		WQApplication.logout();
		MainActivity main = login("bob", "bob123", MainActivity.class);
		// the messages tab reads the card as it came
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.message));
		waitForText(main, "[" + main.getString(R.string.task_name) + "]Move the desks,"
				+ DateFormatUtils.formatCharacterYMdHm(end) + " " + main.getString(R.string.prev_finish));
		// as the task's own screens open the chat with its creator
		ActivityType.launchChatActivity(main, 1, "2001", "Alice Wang");
		BaseChatActivity chat = waitForActivity(BaseChatActivity.class);
		waitForText(chat, chat.getString(R.string.task_not_see));
		// Neither the card nor the chat with the creator marks the task viewed.
		assertEquals(0, sServer.store().get("tasks", id).getJSONArray("viewed").length());
	}

	@Test
	public void commentOnReportNotifiesItsWriter() throws Exception {
		String id = post("/hold/task/add", "2001", "uid=2002&content=Clean+the+van").getString("id");
		String rid = post("/hold/task/addsummarize", "2002", "task_id=" + id + "&content=Van+cleaned").getString("id");
		login("bob", "bob123", MainActivity.class);
		// The comment is posted only once bob's IM is ready, so its notice can reach the unread
		// count of function "21".
		waitForIm();
		post("/hold/task/addsummacomm", "2001", "summa_id=" + rid + "&content=Shiny");
		waitFor("unread tasks", () -> WQApplication.getFunctionUnread("21") > 0);
	}

	/**
	 * A reply to her report shows among the task list's latest comments and opens its task,
	 * while her chat with Alice stays open under a main screen that a notification's tap opened.
	 */
	@Test
	public void workerSeesLatestRepliesAndOpensTheirTask() throws Exception {
		String id = post("/hold/task/add", "2001", "uid=2003&content=Sweep+the+yard").getString("id");
		String report = post("/hold/task/addsummarize", "2003", "task_id=" + id + "&content=Yard+swept").getString("id");
		post("/hold/task/addsummacomm", "2001", "summa_id=" + report + "&content=Well+done");
		// the task's card came in her chat with Alice: she opens it
		MainActivity main = login("carol", "carol123", MainActivity.class);
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.message));
		clickItem(main.getCurrentTabActivity(), "Alice Wang");
		waitForActivity(BaseChatActivity.class);
		// the card's notification, tapped, starts the app anew over the open chat
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent is sent and starts StartActivity. Idling its
		// RemainTime lets it pass on to MainActivity.
		shadowOf(nm).getNotification(MessageNotifyManager.NOTIFICATION_ID).contentIntent.send();
		waitForActivity(StartActivity.class);
		idle(StartActivity.RemainTime);
		TaskTabActivity tab = openTasks(waitForActivity(MainActivity.class));
		clickText(tab, tab.getString(R.string.latest_comments));
		Activity replies = waitForActivity(TaskCommentActivity.class);
		clickItem(replies, "Well done");
		waitForText(waitForActivity(TaskDetailActivity.class), "Sweep the yard");
	}

	/** The find panel picks the tasks of one assigner. */
	@Test
	public void leaderFindsTheTasksOfOneAssigner() throws Exception {
		// Carol is given one task by alice and one by bob, so each filter shows exactly one of
		// them.
		post("/hold/task/add", "2001", "uid=2003&content=Fix+the+printer");
		post("/hold/task/add", "2002", "uid=2003&content=Order+paper");
		final TaskTabActivity tab = openTasks("alice", "alice123");
		waitForText(tab.getCurrentActivity(), "Fix the printer");
		clickText(tab, tab.getString(R.string.find));
		idle(100);
		clickText(tab, tab.getString(R.string.task_people_zhipai));
		// Bob is picked as assigner from the Sales group in the find panel.
		ApprovalTest.pickInFindPanel(tab, "Sales", "Bob Li");
		clickText(tab, tab.getString(R.string.ok));
		waitFor("Bob's task alone", () -> texts(tab).contains("Order paper") && !texts(tab).contains("Fix the printer"));
		clickText(tab, tab.getString(R.string.find));
		idle(100);
		// The ningde filter keeps only alice's own task, and sub_staff keeps her staff's task.
		clickText(tab, tab.getString(R.string.ningde));
		clickText(tab, tab.getString(R.string.ok));
		waitFor("her own task alone", () -> texts(tab).contains("Fix the printer") && !texts(tab).contains("Order paper"));
		clickText(tab, tab.getString(R.string.find));
		idle(100);
		clickText(tab, tab.getString(R.string.sub_staff));
		clickText(tab, tab.getString(R.string.ok));
		waitFor("her staff's task alone", () -> texts(tab).contains("Order paper") && !texts(tab).contains("Fix the printer"));
	}

	static TaskTabActivity openTasks(String user, String pwd) throws Exception {
		// Logs in and then opens the task list.
		return openTasks(login(user, pwd, MainActivity.class));
	}

	static TaskTabActivity openTasks(MainActivity main) throws Exception {
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(main, "Tasks");
		final TaskTabActivity tab = waitForActivity(TaskTabActivity.class);
		// The tab's list exists only once it has a current activity, so the test waits for it
		// before returning.
		waitFor("list", new Callable<Boolean>() {
			public Boolean call() {
				return tab.getCurrentActivity() != null;
			}
		});
		return tab;
	}
}
