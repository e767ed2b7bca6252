/*
 * Gives each latch plugin of the activity one count of a shared latch to release, or returns null
 * when the activity has none.
 */
package com.garbenor.core.http;

import com.garbenor.core.BaseActivity;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

public class CountDownLatchUtils {
	
	public static CountDownLatch buildCountDownLatch(BaseActivity activity){
		CountDownLatch cdl = null;
		Collection<CountDownLatchActivityPlugin> lsps = activity.getPlugins(CountDownLatchActivityPlugin.class);
		if(lsps.size() > 0){
			cdl = new CountDownLatch(lsps.size());
			for(CountDownLatchActivityPlugin lsp:lsps){
				// A plugin that returns false never counts down itself, so its count is released
				// here and the latch never waits on it.
				if(!lsp.onRequestCountDownLatch(cdl)){
					cdl.countDown();
				}
			}
		}
		return cdl;
	}
}
