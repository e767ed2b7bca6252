package com.garbenor.waiqing.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.ChatTest;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.approval.ApprovalTest;
import com.garbenor.waiqing.ui.workreport.WorkReportTest;
import com.garbenor.waiqing.xunfang.ui.xftask.XFTaskDetailTabActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** J22-J24: tasks given, listed, opened, reported on and commented. */
public class TaskTest extends AppTestCase {

	@Test
	public void leaderGivesTaskToWorker() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		// from the send panel of the chat with Bob
		BaseChatActivity chat = ChatTest.openChat(main, "Bob Li");
		click(chat, "btnAdd");
		clickItem(chat, chat.getString(R.string.task_assigned));
		final TaskFillActivity fill = waitForActivity(TaskFillActivity.class);
		waitForText(fill, fill.getString(R.string.task_worker));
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
		assertEquals("2001", task.getString("uid"));
		assertEquals("[\"2002\"]", task.getJSONArray("workers").toString());
	}

	@Test
	public void workerSeesTaskAndOpensIt() throws Exception {
		post("/hold/task/add", "2001", "uid=2003&content=Fix+the+printer");
		final TaskTabActivity tab = openTasks("carol", "carol123");
		final Activity list = tab.getCurrentActivity();
		waitForText(list, "Fix the printer");
		clickText(list, "Fix the printer");
		final Activity detail = waitForActivity(XFTaskDetailTabActivity.class);
		waitForText(detail, "Fix the printer");
	}

	@Test
	public void workerReportsOnTask() throws Exception {
		String id = post("/hold/task/add", "2001", "uid=2002&content=Count+the+stock").getString("id");
		MainActivity main = login("bob", "bob123", MainActivity.class);
		// as the task's messages and the track screen open it
		FunUtils.launchDetailActivity(main, "21", id);
		final TaskDetailActivity detail = waitForActivity(TaskDetailActivity.class);
		waitForText(detail, "Count the stock");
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
		String id = post("/hold/task/add", "2001", "uid=2002,2003&content=Paint+the+gate").getString("id");
		post("/hold/task/addsummarize", "2002", "task_id=" + id + "&content=Gate+painted");
		MainActivity main = login("alice", "alice123", MainActivity.class);
		FunUtils.launchDetailActivity(main, "21", id);
		final TaskDetailActivity detail = waitForActivity(TaskDetailActivity.class);
		waitForText(detail, "Gate painted");
		clickText(detail, detail.getString(R.string.reply));
		WorkReportTest.edit(view(detail, "viewVoiceTextEdit")).setText("Nice work");
		click(detail, "btnSend");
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
		clickText(detail, detail.getString(R.string.delete));
		clickInDialog(detail.getString(R.string.ok));
		waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(null, sServer.store().get("tasks", id));
	}

	/** J09, J23: the find panel picks the tasks of one assigner. */
	@Test
	public void leaderFindsTheTasksOfOneAssigner() throws Exception {
		post("/hold/task/add", "2001", "uid=2003&content=Fix+the+printer");
		post("/hold/task/add", "2002", "uid=2003&content=Order+paper");
		final TaskTabActivity tab = openTasks("alice", "alice123");
		waitForText(tab.getCurrentActivity(), "Fix the printer");
		clickText(tab, tab.getString(R.string.find));
		idle(100);
		clickText(tab, tab.getString(R.string.task_people_zhipai));
		ShadowActivity.IntentForResult pick = shadowOf(tab).getNextStartedActivityForResult();
		final Activity picker = Robolectric.buildActivity(OrgActivity.class, pick.intent).setup().get();
		clickItem(picker, "Sales");
		waitFor("the Sales users", () -> texts(picker).contains("Bob Li"));
		clickBeside(picker, "Bob Li");
		click(picker, "btnOK");
		ApprovalTest.resultToFindPanel(tab, pick, picker);
		clickText(tab, tab.getString(R.string.ok));
		waitFor("Bob's task alone", () -> texts(tab).contains("Order paper") && !texts(tab).contains("Fix the printer"));
	}

	static TaskTabActivity openTasks(String user, String pwd) throws Exception {
		MainActivity main = login(user, pwd, MainActivity.class);
		clickText(main, main.getString(com.garbenor.waiqing_core.R.string.main_tab_function));
		clickItem(main, "Tasks");
		final TaskTabActivity tab = waitForActivity(TaskTabActivity.class);
		waitFor("list", new Callable<Boolean>() {
			public Boolean call() {
				return tab.getCurrentActivity() != null;
			}
		});
		return tab;
	}
}
