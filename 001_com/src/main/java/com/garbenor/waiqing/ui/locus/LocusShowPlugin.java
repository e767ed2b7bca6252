package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.ActivityBasePlugin;

import java.util.concurrent.CountDownLatch;

/** Told when the track is reloaded; true when it took the latch and will count it down. */
public interface LocusShowPlugin extends ActivityBasePlugin{
	public boolean onLocusShowRequest(CountDownLatch cdl);
}
