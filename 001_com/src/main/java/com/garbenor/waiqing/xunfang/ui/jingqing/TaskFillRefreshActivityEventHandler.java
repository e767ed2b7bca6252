/*
 * Reacts to refresh events for JingQing items, matched by "alarm_id". An event whose HashMap
 * parameter lacks "id" raises the item's task count by one. It then redraws the whole list, or
 * only the controller view when setJQController was called.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.waiqing.ui.ItemRefreshActivityEventHandler;

import java.util.HashMap;

public class TaskFillRefreshActivityEventHandler extends ItemRefreshActivityEventHandler<JingQing>{
	
	public TaskFillRefreshActivityEventHandler(SetBaseAdapter<JingQing> adapter){
		super(adapter);
		setIdHttpKey("alarm_id");
	}

	View mJQControllerView;
	JQController mJQController;
	
	public TaskFillRefreshActivityEventHandler setJQController(View jqView,JQController jqController){
		this.mJQController = jqController;
		mJQControllerView = jqView;
		return this;
	}
	
	@Override
	protected void onRefresh(JingQing item, Event event) {
		// Events whose parameter map contains "id" leave the count unchanged.
		if(!event.findParam(HashMap.class).containsKey("id")){
		    item.task_num ++;
            if(mJQController == null){
                mAdapter.notifyDataSetChanged();
            }else{
                mJQController.setView(mJQControllerView, item);
            }
		}
	}
}
