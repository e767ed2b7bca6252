package com.garbenor.core.http;

import com.garbenor.core.ActivityBasePlugin;

import java.util.concurrent.CountDownLatch;

/**
 * A plugin that may hold a request back until it counts the latch down.
 */
public interface CountDownLatchActivityPlugin extends ActivityBasePlugin {
	/**
	 * @return false when the plugin does not take part; it must not count the latch down then
	 */
	public boolean onRequestCountDownLatch(CountDownLatch cdl);
}
