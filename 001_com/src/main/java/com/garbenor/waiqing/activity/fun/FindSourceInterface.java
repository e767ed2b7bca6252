/*
 * Contract for a find screen that holds filter data by item id and pushes it to a receiver.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.DataContext;

import java.util.HashMap;

public interface FindSourceInterface {

	void requestNotifyConditionChanged(FindReceiver fr);
	
	HashMap<String, DataContext> getMapDataContext();
}
