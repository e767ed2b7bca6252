package com.garbenor.core;

/**
 * Hands the progress of an event run inside another on to that outer event.
 */
public class EventProgressDelegate {
	
	private final Event mEvent;
	
	public EventProgressDelegate(Event event){
		mEvent = event;
	}
	
	public void onProgress(int progress){
		mEvent.setProgress(progress);
	}
}
