/*
 * A single shared instance keeps the listeners and registers its receiver for connectivity
 * broadcasts on the application context. It registers when a listener is added while unregistered
 * and unregisters when the last listener leaves; mRegistered prevents double registration or
 * unregistration. Each broadcast goes to notifyNetworkChanged. It checks the active network once
 * and calls onNetworkChanged on every listener, then onNetworkAvailable when connected.
 */
package com.garbenor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the network connection changes, and when one is available. It hears
 * of the system's connectivity broadcasts only while it has listeners.
 */
public class NetworkManager {
	
	public static interface OnNetworkChangeListener{
		public void onNetworkChanged();
		
		public void onNetworkAvailable();
	}
	
	private static NetworkManager sInstance;
	
	/**
	 * Synchronized, so concurrent first calls still make one instance.
	 */
	public static synchronized NetworkManager getInstance(){
		if(sInstance == null){
			sInstance = new NetworkManager();
		}
		return sInstance;
	}
	
	private final List<OnNetworkChangeListener> mListeners = new ArrayList<OnNetworkChangeListener>();
	/**
	 * Tracks the receiver's state, because unregistering a receiver that is not registered throws.
	 */
	private boolean mRegistered;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyNetworkChanged(context);
		}
	};
	
	private NetworkManager(){
	}
	
	public synchronized void addNetworkListener(OnNetworkChangeListener listener){
		// The same listener is kept once, but the receiver check still runs.
		if(!mListeners.contains(listener)){
			mListeners.add(listener);
		}
		if(!mRegistered){
			mRegistered = true;
			XApplication.getApplication().registerReceiver(mReceiver, 
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
	
	public synchronized void removeNetworkListener(OnNetworkChangeListener listener){
		mListeners.remove(listener);
		// Removing a listener that was never added still unregisters when the list is empty.
		if(mListeners.isEmpty() && mRegistered){
			mRegistered = false;
			XApplication.getApplication().unregisterReceiver(mReceiver);
		}
	}
	
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as unavailable.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
	
	/**
	 * Listeners may remove themselves while they are told.
	 */
	void notifyNetworkChanged(Context context){
		List<OnNetworkChangeListener> listeners;
		synchronized (this) {
			// The copy is made under the lock, and the callbacks run outside it, so listeners can
			// add or remove listeners without blocking on this instance.
			listeners = new ArrayList<OnNetworkChangeListener>(mListeners);
		}
		// Checked once per broadcast, so every listener gets the same answer.
		boolean bAvailable = isNetworkAvailable(context);
		for(OnNetworkChangeListener l : listeners){
			l.onNetworkChanged();
			if(bAvailable){
				l.onNetworkAvailable();
			}
		}
	}
}
