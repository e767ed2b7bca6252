/*
 * Runs at most one IState at a time for a LocateService. The constructor queues the initial state
 * as the destination, make() switches the machine on, start() enters the queued state and stop()
 * exits the current one. States are created by id on first use and cached, so each id keeps one
 * instance across cycles. After cleanup() stops and switches the machine off, start and stop
 * return at once.
 */
package com.garbenor.waiqing.locate.sm;

import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.locate.LocateService;

import java.util.HashMap;

public class XBStateMachine 
{
	static final String STATE_DUMB = "dumb";
	static final String STATE_PASSIVE = "passive";
	static final String STATE_HIGH_ACCURACY = "highAccuracy";
	static final String STATE_BALANCED_ACCURACY = "balancedAccuracy";
	
	private LocateService mLocateService;
	private String mInitialStateId = STATE_HIGH_ACCURACY;
	private IState mCurrentState;
    private IState mDestState;
    private HashMap<String, IState> mMapStateIds = new HashMap<String, IState>();
    private boolean mIsON;
    
    protected XBStateMachine(LocateService context)
    {
    	mLocateService = context;
    	// Runs before init(), so the high-accuracy state is already queued when make() returns.
    	transitionTo(mInitialStateId);
    }
    
    public static XBStateMachine make(LocateService context)
    {
    	XBStateMachine sm = new XBStateMachine(context);
    	sm.init();
    	
    	return sm;
    }
    
    /**
     * Perform any initialization.
     *
     * May be overridden with initial states, etc.
     */
    public void init()
    {
    	mIsON = true;
    }
    
    public void cleanup()
    {
    	stop();
    	mIsON = false;
    }
    
    public void start() 
    {
    	if (mIsON == false) return;
    	if (mDestState == null) return;
    	
		XApplication.getLogger().warning("[az] - start");
		// The queued state becomes current and the queue is emptied, so a second start() without a
		// new transitionTo does nothing.
		mCurrentState = mDestState;
		mDestState = null;
		mCurrentState.enter();
	}
	
    public void stop() 
    {
    	if (mIsON == false || mCurrentState == null) return;
		
    	XApplication.getLogger().warning("[az] - stop");
    	// Exit runs while the state is still current; HighAccuracyState.exit calls transitionTo
    	// here, queuing itself again for the next start.
    	mCurrentState.exit();
    	mCurrentState = null;
	}
	
	protected IState getStateById(String id)
	{
		IState state = null;
		// Both branches build a HighAccuracyState named STATE_HIGH_ACCURACY, so every id yields
		// that state type.
		if (TextUtils.equals(id, STATE_HIGH_ACCURACY))
		{
			state = new HighAccuracyState(this, STATE_HIGH_ACCURACY);
		}
		else
		{
			state = new HighAccuracyState(this, STATE_HIGH_ACCURACY);
		}
		return state;
	}
	
	LocateService getLocateService() 
	{
		return mLocateService;
	}
	/**
     * Sets the state that is entered on the next start,
     * creating and caching it on first use.
     *
     * @param destStateId id of the destination state
     */
    void transitionTo(String destStateId) {
    	IState destState = mMapStateIds.get(destStateId);
    	if (destState == null) {
    		destState = getStateById(destStateId);
    		mMapStateIds.put(destStateId, destState);
    	}
       mDestState = destState;
    }
}
