package com.garbenor.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One run of an event code: the params it was pushed with, the values its runner returns, and
 * whether it succeeded. Integer codes are kept as their decimal string, so 42 and "42" name the
 * same code.
 */
public class Event {
	
	/**
	 * Called when the event is cancelled, e.g. to abort the request it is running.
	 */
	public interface Canceller{
		public void cancel();
	}
	
	private final String mStringCode;
	private final Object[] mParams;
	private final List<Object> mReturnParams = new ArrayList<Object>();
	
	private volatile boolean mSuccess;
	private volatile boolean mCancel;
	private Exception mFailException;
	private int mProgress;
	
	private Canceller mCanceller;
	private EventProgressDelegate mProgressDelegate;
	
	private List<EventManager.OnEventListener> mListeners;
	
	public Event(int eventCode,Object... params){
		this(String.valueOf(eventCode), params);
	}
	
	public Event(String eventCode,Object... params){
		mStringCode = eventCode;
		mParams = params == null ? new Object[0] : params;
	}
	
	/**
	 * The code as a number, or -1 when the code is not a number (such as an URL path).
	 */
	public int getEventCode(){
		try{
			return Integer.parseInt(mStringCode);
		}catch(NumberFormatException e){
			return -1;
		}
	}
	
	public String getStringCode(){
		return mStringCode;
	}
	
	public boolean isEventCode(String code){
		return mStringCode.equals(code);
	}
	
	public boolean isEventCode(int code){
		return mStringCode.equals(String.valueOf(code));
	}
	
		public Object getParamAtIndex(int index){
		if(index >= 0 && index < mParams.length){
			return mParams[index];
		}
		return null;
	}
	
	/**
	 * The first param that is an instance of c, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findParam(Class<T> c){
		for(Object o : mParams){
			if(c.isInstance(o)){
				return (T)o;
			}
		}
		return null;
	}
	
	public void addReturnParam(Object obj){
		synchronized (mReturnParams) {
			mReturnParams.add(obj);
		}
	}
	
	public Object getReturnParamAtIndex(int index){
		synchronized (mReturnParams) {
			if(index >= 0 && index < mReturnParams.size()){
				return mReturnParams.get(index);
			}
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T findReturnParam(Class<T> c){
		synchronized (mReturnParams) {
			for(Object o : mReturnParams){
				if(c.isInstance(o)){
					return (T)o;
				}
			}
		}
		return null;
	}
	
		public boolean isSuccess(){
		return mSuccess;
	}
	
	public void setSuccess(boolean success){
		mSuccess = success;
	}
	
	public Exception getFailException(){
		return mFailException;
	}
	
	public void setFailException(Exception e){
		mFailException = e;
	}
	
	/**
	 * The message of the exception the run failed with, or null.
	 */
	public String getFailMessage(){
		if(mFailException == null){
			return null;
		}
		String msg = mFailException.getMessage();
		return msg == null ? mFailException.toString() : msg;
	}
	
	public boolean isCancel(){
		return mCancel;
	}
	
	/**
	 * Marks the event cancelled and calls its canceller once.
	 */
	public void cancel(){
		Canceller c;
		synchronized (this) {
			if(mCancel){
				return;
			}
			mCancel = true;
			c = mCanceller;
		}
		if(c != null){
			c.cancel();
		}
	}
	
	/**
	 * Sets what a cancel does; when the event is cancelled already it is called at once.
	 */
	public void setCanceller(Canceller canceller){
		boolean cancelNow;
		synchronized (this) {
			mCanceller = canceller;
			cancelNow = mCancel;
		}
		if(cancelNow && canceller != null){
			canceller.cancel();
		}
	}
	
	void setProgressDelegate(EventProgressDelegate delegate){
		mProgressDelegate = delegate;
	}
	
	public int getProgress(){
		return mProgress;
	}
	
	public void setProgress(int progress){
		mProgress = progress;
		if(mProgressDelegate != null){
			mProgressDelegate.onProgress(progress);
		}
	}
	
	/**
	 * The listener is told once, on the main thread, when this event has run.
	 */
	public synchronized Event addEventListener(EventManager.OnEventListener listener){
		if(mListeners == null){
			mListeners = new ArrayList<EventManager.OnEventListener>();
		}
		mListeners.add(listener);
		return this;
	}
	
	public synchronized void removeEventListener(EventManager.OnEventListener listener){
		if(mListeners != null){
			mListeners.remove(listener);
		}
	}
	
	synchronized List<EventManager.OnEventListener> getEventListeners(){
		if(mListeners == null){
			return Collections.emptyList();
		}
		return new ArrayList<EventManager.OnEventListener>(mListeners);
	}
	
	/**
	 * Same code and equal params.
	 */
	public boolean isSame(String code,Object[] params){
		return mStringCode.equals(code) && Arrays.equals(mParams, params == null ? new Object[0] : params);
	}
	
	@Override
	public String toString() {
		return "Event[" + mStringCode + "," + Arrays.toString(mParams) + ",success=" + mSuccess + "]";
	}
}
