/*
 * Runs the location-request phase of XBStateMachine. Entering asks the LocateService for updates
 * and arms a delayed stop. Exiting removes the updates, re-queues this state and schedules the
 * next start after the service's repeat interval.
 */
package com.garbenor.waiqing.locate.sm;

import android.os.Looper;

import com.garbenor.core.XApplication;

public class HighAccuracyState extends XBState {

	public HighAccuracyState(XBStateMachine sm, String name) {
		super(sm, name);
	}

	@Override
	public void enter() {
		super.enter();
		XApplication.getLogger().warning("[az] onEnter isMainThread = " 
				+ (Thread.currentThread() == Looper.getMainLooper().getThread()));
		//setup high accuracy location updates
		mSm.getLocateService()
				.requestLocaitonUpdates(1, 5000, 5);
		
		// Arms the stop that exit() later cancels; if the state leaves earlier, exit() still
		// cancels it.
		mSm.getLocateService().scheduleStateMachineActionStop(40000);
	}

	@Override
	public void exit() {
		XApplication.getLogger().warning("[az] onExit isMainThread = " 
				+ (Thread.currentThread() == Looper.getMainLooper().getThread()));
		long nInterval = mSm.getLocateService().getHighAccuracyRepeatInterval();
		
		mSm.getLocateService().removeLocationUpdates();
        // Queues this same state as the destination so a later start() re-enters it; start()
        // returns early while no destination is queued.
        mSm.transitionTo(XBStateMachine.STATE_HIGH_ACCURACY);
        mSm.getLocateService().cancelStateMachineActionStop();
        // The interval was read before the updates were removed, and the pending stop is cancelled
        // before the next start is scheduled.
        mSm.getLocateService().scheduleStateMachineActionStart(nInterval);
		super.exit();
	}
}
