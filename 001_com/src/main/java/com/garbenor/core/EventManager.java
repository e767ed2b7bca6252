package com.garbenor.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs events by the runner registered for their code and reports each finished event to the
 * listeners of its code and to the event's own listeners. pushEvent runs on a worker thread (notices,
 * events whose code has no runner, one at a time in the order pushed), runEvent on the calling
 * thread. Integer codes are keyed by their decimal string.
 */
public class EventManager {
	
	public interface OnEventRunner{
		public void onEventRun(Event event) throws Exception;
	}
	
	public interface OnEventListener{
		public void onEventRunEnd(Event event);
	}
	
	private final Map<String, OnEventRunner> mMapCodeToRunner = new HashMap<String, OnEventRunner>();
	private final Map<String, List<OnEventListener>> mMapCodeToListeners = new HashMap<String, List<OnEventListener>>();
	private final List<Event> mRunningEvents = new ArrayList<Event>();
	
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/** One thread at most, so that the listeners hear of notices in the order they were pushed. */
	private final ExecutorService mNoticeExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	public void registerEventRunner(int eventCode,OnEventRunner runner){
		registerEventRunner(String.valueOf(eventCode), runner);
	}
	
	/**
	 * The runner runs the events of the code from now on, in place of the one registered before.
	 */
	public void registerEventRunner(String eventCode,OnEventRunner runner){
		synchronized (mMapCodeToRunner) {
			mMapCodeToRunner.put(eventCode, runner);
		}
	}
	
	public void removeEventRunner(int eventCode,OnEventRunner runner){
		removeEventRunner(String.valueOf(eventCode), runner);
	}
	
	/**
	 * Removes the runner of the code, if it is still the one registered.
	 */
	public void removeEventRunner(String eventCode,OnEventRunner runner){
		synchronized (mMapCodeToRunner) {
			if(mMapCodeToRunner.get(eventCode) == runner){
				mMapCodeToRunner.remove(eventCode);
			}
		}
	}
	
	public void addEventListener(int eventCode,OnEventListener listener){
		addEventListener(String.valueOf(eventCode), listener);
	}
	
	public void addEventListener(String eventCode,OnEventListener listener){
		synchronized (mMapCodeToListeners) {
			List<OnEventListener> listeners = mMapCodeToListeners.get(eventCode);
			if(listeners == null){
				listeners = new CopyOnWriteArrayList<OnEventListener>();
				mMapCodeToListeners.put(eventCode, listeners);
			}
			if(!listeners.contains(listener)){
				listeners.add(listener);
			}
		}
	}
	
	public void removeEventListener(int eventCode,OnEventListener listener){
		removeEventListener(String.valueOf(eventCode), listener);
	}
	
	public void removeEventListener(String eventCode,OnEventListener listener){
		synchronized (mMapCodeToListeners) {
			List<OnEventListener> listeners = mMapCodeToListeners.get(eventCode);
			if(listeners != null){
				listeners.remove(listener);
			}
		}
	}
	
	protected List<OnEventListener> getEventListeners(String eventCode){
		synchronized (mMapCodeToListeners) {
			List<OnEventListener> listeners = mMapCodeToListeners.get(eventCode);
			if(listeners == null){
				return Collections.emptyList();
			}
			return new ArrayList<OnEventListener>(listeners);
		}
	}
	
	public Event pushEvent(int eventCode,Object... params){
		return pushEventEx(String.valueOf(eventCode), null, params);
	}
	
	public Event pushEvent(String eventCode,Object... params){
		return pushEventEx(eventCode, null, params);
	}
	
	public Event pushEventEx(int eventCode,OnEventListener listener,Object... params){
		return pushEventEx(String.valueOf(eventCode), listener, params);
	}
	
	/**
	 * Runs the event on a worker thread; the listener, when given, hears of this event only.
	 */
	public Event pushEventEx(String eventCode,OnEventListener listener,Object... params){
		final Event event = new Event(eventCode, params);
		if(listener != null){
			event.addEventListener(listener);
		}
		addRunningEvent(event);
		boolean bNotice;
		synchronized (mMapCodeToRunner) {
			bNotice = !mMapCodeToRunner.containsKey(eventCode);
		}
		(bNotice ? mNoticeExecutor : mExecutor).execute(new Runnable() {
			@Override
			public void run() {
				processEvent(event);
			}
		});
		return event;
	}
	
	/**
	 * Pushes the event unless an event of this code with equal params is running; returns the
	 * running one then.
	 */
	public Event pushEventCheckRunning(int eventCode,Object... params){
		return pushEventCheckRunning(String.valueOf(eventCode), params);
	}
	
	public Event pushEventCheckRunning(String eventCode,Object... params){
		Event running = findRunningEvent(eventCode, params);
		if(running != null){
			return running;
		}
		return pushEvent(eventCode, params);
	}
	
	public boolean isEventRunning(int eventCode,Object... params){
		return isEventRunning(String.valueOf(eventCode), params);
	}
	
	public boolean isEventRunning(String eventCode,Object... params){
		return findRunningEvent(eventCode, params) != null;
	}
	
		private Event findRunningEvent(String eventCode,Object[] params){
		synchronized (mRunningEvents) {
			for(Event e : mRunningEvents){
				if(e.isSame(eventCode, params)){
					return e;
				}
			}
		}
		return null;
	}
	
	public Event runEvent(int eventCode,Object... params){
		return runEvent(String.valueOf(eventCode), params);
	}
	
	/**
	 * Runs the event on the calling thread and returns it when done.
	 */
	public Event runEvent(String eventCode,Object... params){
		Event event = new Event(eventCode, params);
		addRunningEvent(event);
		processEvent(event);
		return event;
	}
	
	public Event runEventEx(int eventCode,EventDelegateCanceller canceller,EventProgressDelegate progress,Object... params){
		return runEventEx(String.valueOf(eventCode), canceller, progress, params);
	}
	
	/**
	 * Runs the event on the calling thread as a part of another event: cancelling that event
	 * cancels this one, and this one's progress is reported on it.
	 */
	public Event runEventEx(String eventCode,EventDelegateCanceller canceller,EventProgressDelegate progress,Object... params){
		Event event = new Event(eventCode, params);
		if(progress != null){
			event.setProgressDelegate(progress);
		}
		if(canceller != null){
			canceller.attach(event);
		}
		addRunningEvent(event);
		try{
			processEvent(event);
		}finally{
			if(canceller != null){
				canceller.detach();
			}
		}
		return event;
	}
	
	public void cancelEvent(Event event){
		if(event != null){
			event.cancel();
		}
	}
	
	public void cancelRunningEvent(int eventCode){
		cancelRunningEvent(String.valueOf(eventCode));
	}
	
	/**
	 * Cancels every running event of the code.
	 */
	public void cancelRunningEvent(String eventCode){
		List<Event> events = new ArrayList<Event>();
		synchronized (mRunningEvents) {
			for(Event e : mRunningEvents){
				if(e.isEventCode(eventCode)){
					events.add(e);
				}
			}
		}
		for(Event e : events){
			e.cancel();
		}
	}
	
	private void addRunningEvent(Event event){
		synchronized (mRunningEvents) {
			mRunningEvents.add(event);
		}
	}
	
	/**
	 * Runs the event by the runner of its code; the runner's exception fails the event. An event
	 * with no runner is a notice and counts as a success. The listeners are told afterwards.
	 */
	protected void processEvent(Event event){
		OnEventRunner runner;
		synchronized (mMapCodeToRunner) {
			runner = mMapCodeToRunner.get(event.getStringCode());
		}
		if(runner == null){
			event.setSuccess(true);
		}else if(!event.isCancel()){
			try{
				runner.onEventRun(event);
			}catch(Exception e){
				event.setSuccess(false);
				event.setFailException(e);
				if(!event.isCancel()){
					XApplication.getLogger().warning("event " + event.getStringCode() + " failed: " + e);
				}
			}
		}
		if(event.isCancel()){
			event.setSuccess(false);
		}
		synchronized (mRunningEvents) {
			mRunningEvents.remove(event);
		}
		onEventRunEnd(event);
	}
	
	/**
	 * Tells the listeners of the event's code, then the event's own listeners.
	 */
	protected void onEventRunEnd(Event event){
		notifyEventRunEnd(event);
	}
	
	protected final void notifyEventRunEnd(Event event){
		for(OnEventListener l : getEventListeners(event.getStringCode())){
			l.onEventRunEnd(event);
		}
		for(OnEventListener l : event.getEventListeners()){
			l.onEventRunEnd(event);
		}
	}
}
