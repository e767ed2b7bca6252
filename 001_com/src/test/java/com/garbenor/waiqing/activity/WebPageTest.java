package com.garbenor.waiqing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.ui.daka.CheckInRecordTabActivity;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Web pages of the company server; tel: links dial, xbwq:// links go to the app; only the own host gets a POST. */
public class WebPageTest extends AppTestCase {

	@Test
	public void functionMarketLoadsTheServersPageAndTakesItsPhoneAndAppLinks() throws Exception {
		MainActivity main = login("bob", "bob123", MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_more));
		click(main.getCurrentTabActivity(), "viewMarket");
		WebViewActivity web = waitForActivity(WebViewActivity.class);
		WebView wv = (WebView)view(web, "wb");
		// user=2002 is bob's id, taken from the login.
		assertEquals(System.getProperty("waiqing.server") + "/web/market?user=2002", shadowOf(wv).getLastLoadedUrl());
		assertEquals(web.getString(R.string.more_function_market), texts(web).get(0));

		// The client is called as a tapped link would call it; here only the started dial intent
		// is checked.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:01060000001");
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:01060000001"), dial.getData());

		// an app link goes to the function's manager, and the web view leaves it
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "xbwq://navigate.native.attendance_detail"));
		assertEquals(CheckInRecordTabActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** A page the server's address was POSTed to is POSTed again on refresh. */
	@Test
	public void refreshPostsAPostedPageAgain() throws Exception {
		final List<String> posted = new ArrayList<String>();
		// Registered before login so the first post of the manage page is caught; it records the
		// first return parameter of each post_url_handle event.
		AndroidEventManager.getInstance().addEventListener("post_url_handle", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				posted.add((String)event.getReturnParamAtIndex(0));
			}
		});
		MainActivity main = login("alice", "alice123", MainActivity.class);
		clickText(main, main.getString(R.string.offline_manage));
		final String page = System.getProperty("waiqing.server") + "/web/manage";
		waitFor("the page posted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return posted.contains(page);
			}
		});
		// Cleared so that the second wait passes only on a post made after the refresh.
		posted.clear();
		((WebViewActivity)main.getCurrentTabActivity()).refresh();
		waitFor("the page posted again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return posted.contains(page);
			}
		});
	}

	@Test
	public void aPostPageOfAnotherHostIsLoadedByGet() throws Exception {
		login("bob", "bob123", MainActivity.class);
		// Port 1 on localhost is a different host from the server, so the POST flag in the launch
		// bundle must not be honoured.
		final String url = "http://localhost:1/page?a=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtras(WebViewActivity.buildLaunchBundle(url, true));
		final WebView wv = (WebView)view(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get(), "wb");
		waitFor("GET of " + url, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test passes once this exact URL is the web view's last loaded URL.
				return url.equals(shadowOf(wv).getLastLoadedUrl());
			}
		});
	}
}
