package org.jivesoftware.smack.sm;

import java.util.concurrent.ThreadFactory;

/**
 * Replacement (stubs/) for the forked Smack client: names the daemon threads of stream
 * management's executors.
 */
public class SmackExecutorThreadFactory implements ThreadFactory {

	private final String mName;
	private int mCount;

	public SmackExecutorThreadFactory(String name) {
		mName = name;
	}

	@Override
	public synchronized Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "Smack " + mName + " " + (mCount++));
		thread.setDaemon(true);
		return thread;
	}
}
