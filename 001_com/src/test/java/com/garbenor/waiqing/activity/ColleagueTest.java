/*
 * Logs in as alice, opens Bob Li from the address book, checks that his profile shows his name,
 * department and phone, then taps the control beside the add-contact label and waits until alice's
 * stored contact list is empty.
 */
package com.garbenor.waiqing.activity;

import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A colleague's profile from the address book; the my-contacts switch. */
public class ColleagueTest extends AppTestCase {

	@Test
	public void profileShowsTheColleagueAndTheSwitchRemovesHimFromMyContacts() throws Exception {
		MainActivity main = login("alice", "alice123", MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_address_book));
		clickItem(main.getCurrentTabActivity(), "Bob Li");
		final UserDetailActivity ud = waitForActivity(UserDetailActivity.class);
		waitFor("profile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(ud).containsAll(Arrays.asList("Bob Li", "Sales-Sales", "13800000002"));
			}
		});
		// The stored user 2001; the wait below reads its contacts array again on every check.
		final JSONObject alice = sServer.store().get("users", "2001");
		try {
			clickBeside(ud, ud.getString(R.string.user_detail_add_adb));
			waitFor("contact removed", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return alice.optJSONArray("contacts").length() == 0;
				}
			});
		} finally {
			// Puts 2002 back even when the test fails, so later tests that share the static server
			// still find Bob as alice's contact.
			alice.put("contacts", new JSONArray().put("2002"));
		}
	}
}
