package com.garbenor.waiqing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.garbenor.waiqing.AppTestCase;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J07: web pages of the company server; tel: links dial; only the own host gets a POST. */
public class WebPageTest extends AppTestCase {

	@Test
	public void functionMarketLoadsTheServersPageAndItsPhoneLinkDials() throws Exception {
		MainActivity main = login("bob", "bob123", MainActivity.class);
		clickText(main, main.getString(R.string.main_tab_more));
		click(main.getCurrentTabActivity(), "viewMarket");
		WebViewActivity web = waitForActivity(WebViewActivity.class);
		WebView wv = (WebView)view(web, "wb");
		assertEquals(System.getProperty("waiqing.server") + "/web/market?user=2002", shadowOf(wv).getLastLoadedUrl());
		assertEquals(web.getString(R.string.more_function_market), texts(web).get(0));

		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:01060000001");
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:01060000001"), dial.getData());
	}

	@Test
	public void aPostPageOfAnotherHostIsLoadedByGet() throws Exception {
		login("bob", "bob123", MainActivity.class);
		final String url = "http://localhost:1/page?a=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtras(WebViewActivity.buildLaunchBundle(url, true));
		final WebView wv = (WebView)view(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get(), "wb");
		waitFor("GET of " + url, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return url.equals(shadowOf(wv).getLastLoadedUrl());
			}
		});
	}
}
