package com.garbenor.waiqing.addressbooks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity;
import com.garbenor.waiqing_core.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The address book lists, searches and adds a contact from the org tree. */
public class AddressBookTest extends AppTestCase {

	@Test
	public void addressBookListsSearchesAndAddsAContactFromTheOrg() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_address_book));
		final Activity adb = main.getCurrentTabActivity();
		clickText(adb, main.getString(R.string.search));
		final InternalAddressBooksSearchActivity search = waitForActivity(InternalAddressBooksSearchActivity.class);
		type(search, "etSearch", "bob");
		waitFor("Bob found", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(search).contains("Bob Li");
			}
		});
		// The second search must drop Bob from the results; idle(100) gives the list time to
		// update.
		type(search, "etSearch", "carol");
		idle(100);
		assertFalse(texts(search).contains("Bob Li"));

		// alice's stored record; the add is checked through its contacts array.
		final JSONObject alice = sServer.store().get("users", "2001");
		try {
			clickText(adb, main.getString(R.string.add_contact));
			AddContactFromOrgActivity org = waitForActivity(AddContactFromOrgActivity.class);
			// Opens the Service department so that its users, Carol among them, are listed.
			clickItem(org, "Service");
			waitFor("the Service users", () -> texts(org).contains("Carol Zhao"));
			// Taps the control beside Carol's name to select her before the OK button confirms.
			clickBeside(org, "Carol Zhao");
			click(org, "btnOK");
			waitFor("Carol added", new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// 2003 is Carol's user id.
					return alice.getJSONArray("contacts").toString().contains("2003");
				}
			});
			// the list shows the new contact
			clickItem(adb, "Carol Zhao");
			waitForActivity(UserDetailActivity.class);
		} finally {
			// Restores the single contact 2002 even on failure, so other tests see the starting
			// contact list.
			alice.put("contacts", new JSONArray().put("2002"));
		}
	}

	/** After a user change on the phone, the groups screen lists the new user's department. */
	@Test
	public void orgGroupsAreTheNewUsersAfterAUserChange() throws Exception {
		login("alice", "alice123", MainActivity.class);
		// Waits until the roster holds alice's department, Sales, so the first user's groups are
		// loaded before the logout.
		waitFor("Alice's department", () -> RosterServicePlugin.getInterface().getFriends().toString().contains("Sales"));
		WQApplication.logout();
		// Drops screens started during alice's session so the next login does not pick them up.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		MainActivity main = login("carol", "carol123", MainActivity.class);
		waitForIm();
		clickText(main, main.getString(R.string.main_tab_address_book));
		clickGroupsRow(main.getCurrentTabActivity().getWindow().getDecorView());
		Activity groups = waitForActivity(IMGroupActivity.class);
		waitForText(groups, "Service");
		// Sales must be gone, so the groups of the earlier user are not kept after the change.
		assertFalse(texts(groups).contains("Sales"));
	}

	/** Taps the "Groups" row (the list's section header shows the same word). */
	private static void clickGroupsRow(View v) {
		// Matches the row by its adapter item's id "group", because the section header shows the
		// same word as the row.
		if (v instanceof ListView && ((ListView)v).getAdapter() != null) {
			ListView lv = (ListView)v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				Object item = lv.getAdapter().getItem(i);
				if (item instanceof InternalAddressBooksActivity.Adb && "group".equals(((InternalAddressBooksActivity.Adb)item).getId())) {
					lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				}
			}
		}
		// Walks the whole view tree, so every matching row in every list gets clicked, not only
		// the first.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			clickGroupsRow(((ViewGroup)v).getChildAt(i));
		}
	}
}
