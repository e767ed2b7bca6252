/*
 * Reacts to the end of an activity event by either merging the returned item into the list or
 * reloading it. On success, an item of the configured class found among the return params is
 * placed at position 0 of the adapter (updated or inserted). A successful event with no such item
 * starts a full pull-to-refresh instead. Failed events are ignored.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

public class AddOrRefreshActivityEventHandler<T> implements BaseActivity.ActivityEventHandler{

    private PullToRefreshPlugin<?> mPullToRefreshPlugin;
    
    private Class<T> mItemClass;
    
    private SetBaseAdapter<T> mAdapter;
    
    public AddOrRefreshActivityEventHandler(PullToRefreshPlugin<?> pullToRefreshPlugin,SetBaseAdapter<T> adapter,Class<T> itemClass){
        mPullToRefreshPlugin = pullToRefreshPlugin;
        mItemClass = itemClass;
        mAdapter = adapter;
    }
    
    @Override
    public void onHandleEventEnd(Event event, BaseActivity activity) {
        if(event.isSuccess()){
            // The item class given to the constructor selects which return param counts as the
            // list item.
            T t = event.findReturnParam(mItemClass);
            if(t == null){
                mPullToRefreshPlugin.startRefresh();
            }else{
                mAdapter.updateOrInsertItem(0, t);
            }
        }
    }
}
