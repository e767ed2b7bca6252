/*
 * Base state that keeps the owning machine and its name; enter and exit do nothing, so subclasses
 * override only what they need.
 */
package com.garbenor.waiqing.locate.sm;

public class XBState implements IState {
	
	protected XBStateMachine mSm;
    protected String mName;

    public XBState(XBStateMachine sm, String name) {
    	mSm = sm;
    	mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

	@Override
	public void enter() {
	}

	@Override
	public void exit() {
	}
}
