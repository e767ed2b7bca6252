package com.garbenor.waiqing;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command (not a test; the normal test run leaves it out): starts the server
 * and IM stand-ins, launches StartActivity under Robolectric and prints the screen it reaches.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() {
		System.out.println("server stand-in: " + System.getProperty("waiqing.server"));
		Activity screen = startApp();
		System.out.println("screen: " + screen.getClass().getName());
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
