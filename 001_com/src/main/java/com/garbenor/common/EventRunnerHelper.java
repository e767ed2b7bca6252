/*
 * Registers event runners with the shared AndroidEventManager singleton and remembers each
 * code-to-runner pair, so that destory can later remove every remembered pair from that manager.
 */
package com.garbenor.common;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventManager;

import java.util.HashMap;
import java.util.Map;

public class EventRunnerHelper {
	
	/**
	 * Keyed by code string, so registering again under the same code replaces the earlier runner
	 * here. destory then removes only the latest one.
	 */
	private HashMap<String, EventManager.OnEventRunner> mMapCodeToRunners = new HashMap<String, EventManager.OnEventRunner>();
	
	public void managerRegisterRunner(int eventCode,EventManager.OnEventRunner runner){
		managerRegisterRunner(String.valueOf(eventCode), runner);
	}
	
	public void managerRegisterRunner(String code,EventManager.OnEventRunner runner){
		AndroidEventManager.getInstance().registerEventRunner(code, runner);
		mMapCodeToRunners.put(code, runner);
	}
	
	public void destory(){
		AndroidEventManager eventManager = AndroidEventManager.getInstance();
		for(Map.Entry<String, EventManager.OnEventRunner> e:mMapCodeToRunners.entrySet()){
			eventManager.removeEventRunner(e.getKey(), e.getValue());
		}
	}
}
