package com.garbenor.waiqing.addressbooks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J34: the address book lists, searches and adds a contact from the org tree. */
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
		type(search, "etSearch", "carol");
		idle(100);
		assertFalse(texts(search).contains("Bob Li"));

		final JSONObject alice = sServer.store().get("users", "2001");
		try {
			clickText(adb, main.getString(R.string.add_contact));
			AddContactFromOrgActivity org = waitForActivity(AddContactFromOrgActivity.class);
			clickItem(org, "Service");
			waitFor("the Service users", () -> texts(org).contains("Carol Zhao"));
			clickBeside(org, "Carol Zhao");
			click(org, "btnOK");
			waitFor("Carol added", new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return alice.getJSONArray("contacts").toString().contains("2003");
				}
			});
			// the list shows the new contact
			clickItem(adb, "Carol Zhao");
			waitForActivity(UserDetailActivity.class);
		} finally {
			alice.put("contacts", new JSONArray().put("2002"));
		}
	}
}
