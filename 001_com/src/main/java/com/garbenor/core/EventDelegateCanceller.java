package com.garbenor.core;

/**
 * Ties an event run inside another to that outer event: cancelling the outer event cancels the
 * inner one.
 */
public class EventDelegateCanceller implements Event.Canceller{
	
	private final Event mOuterEvent;
	private Event mInnerEvent;
	
	public EventDelegateCanceller(Event outerEvent){
		mOuterEvent = outerEvent;
	}
	
	void attach(Event innerEvent){
		mInnerEvent = innerEvent;
		mOuterEvent.setCanceller(this);
	}
	
	void detach(){
		mOuterEvent.setCanceller(null);
	}

	@Override
	public void cancel() {
		if(mInnerEvent != null){
			mInnerEvent.cancel();
		}
	}
}
