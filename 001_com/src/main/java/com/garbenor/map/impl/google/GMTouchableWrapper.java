/*
 * Frame layout that reports drag motions passing through it to a listener without taking them from
 * its child views. Only ACTION_MOVE reaches the listener, and every event still goes to the normal
 * dispatch.
 */
package com.garbenor.map.impl.google;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GMTouchableWrapper extends FrameLayout {

	private NonConsumingTouchListener mListener;
	
    public GMTouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	switch (ev.getAction()) { 
	    	case MotionEvent.ACTION_MOVE:
	    		if(mListener!=null)
	    			mListener.onTouch(ev);
	    		break;
    	} 
    	// The listener's return value is ignored, so it cannot stop an event from reaching the
    	// children.
    	return super.dispatchTouchEvent(ev);
    }
    
    public void setNonConsumingTouchListener(NonConsumingTouchListener listener){
    	mListener=listener;
    }
    
    public interface NonConsumingTouchListener{
    	public boolean onTouch(MotionEvent ev);
    }
    
    
}
