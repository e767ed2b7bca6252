/*
 * Runs the registered interceptors in order before a request. Each interceptor that handles the
 * event must call continueExecute or interruptExecute, possibly from another thread. Meanwhile
 * startIntercept blocks on mSync until that callback arrives or the wait times out. The first
 * interruption ends the chain.
 */
package com.garbenor.core.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpEventInterceptHandler {
	
	public interface HttpEventIntercepter{
		/**
		 * 处理拦截，在该方法内若可以继续请求，请务必回调continueExecute(HttpEventIntercepter hei)
		 * 否则，请务必回调interruptExecute(HttpEventIntercepter hei)
		 * @return 若该拦截器不处理返回false，否则返回true
		 */
		public boolean onIntercept();
	}
	
	private boolean mSuccess = true;
	private List<HttpEventIntercepter> mIntercepters = new ArrayList<HttpEventIntercepter>();
	private long mWaitTime;
	private Object mSync = new Object();
	private Exception mException;
	private boolean mNotified;
	
	public void setWaitTime(long time){
		mWaitTime = time;
	}
	
	public void addIntercepter(HttpEventIntercepter hei){
		mIntercepters.add(hei);
	}
	
	public void continueExecute(HttpEventIntercepter hei){
		mSuccess = true;
		synchronized (mSync) {
			mNotified = true;
			mSync.notify();
		}
	}
	
	public void interruptExecute(HttpEventIntercepter hei){
		mSuccess = false;
		synchronized (mSync) {
			mNotified = true;
			mSync.notify();
		}
	}
	
	public boolean startIntercept(){
		boolean result = true;
		for(HttpEventIntercepter lint:mIntercepters){
			// Both flags are reset for each interceptor. Starting mSuccess at false means that a
			// wait which times out with no callback counts as an interruption.
			mSuccess = false;
			mNotified = false;
			if(lint.onIntercept() == false){
				mSuccess = true;
			}else{
				//process
				synchronized (mSync) {
					try{
						// A callback made inside onIntercept sets mNotified before this point, so
						// waiting is skipped rather than lasting until the timeout.
						if(mNotified){
							// the callback has already arrived, no wait needed
						}else if(mWaitTime > 0){
							// If the wait ends by timeout with no callback, mSuccess stays false
							// and the loop breaks.
							mSync.wait(mWaitTime);
						}else{
							mSync.wait(10*60*1000);//10分钟超时时间
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(mSuccess == false){
					break;
				}
			}
		}
		// Returns true when an interceptor interrupted or timed out, and false when every handling
		// interceptor continued.
		result = !mSuccess;
		return result;
	}
	
	public Exception getException(){
		return mException;
	}
	
	public List<HttpEventIntercepter> getIntecepters(){
		return Collections.unmodifiableList(mIntercepters);
	}
}
