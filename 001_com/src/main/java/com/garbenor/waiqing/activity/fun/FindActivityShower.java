/*
 * Hosts a find screen as the behind view of a sliding menu inside an ActivityGroup.
 * showFindActivity records the group's current activity, passes its FindReceiver's filter data to
 * the new screen, starts the screen under a new id and opens the menu. Closing the menu, by the
 * user or through findFinish, triggers onClosed. onClosed has the find screen push its conditions
 * to the receiver and restarts the recorded activity.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class FindActivityShower implements SlidingMenu.OnClosedListener{

	private FindIntentListener mListener;
	private ActivityGroup mActivity;
	private SlidingActivityHelper mSlidingHelper;
	private Activity mCurrentActivity;
	/**
	 * Id of the running find screen in the local activity manager. The previous screen is
	 * destroyed before the next one starts.
	 */
	private String mLastFindActivityId;
	
	public FindActivityShower(ActivityGroup activity,SlidingActivityHelper sm){
		mActivity = activity;
		mSlidingHelper = sm;
		mSlidingHelper.getSlidingMenu().setOnClosedListener(this);
	}
	
	public FindActivityShower setFindIntentListener(FindIntentListener l){
		mListener = l;
		return this;
	}
	
	public void showFindActivity(Class<?> cls,Bundle b){
		mCurrentActivity = mActivity.getCurrentActivity();
		ActivityGroup activity = mActivity;
		Intent i = new Intent(activity,cls);
		if(b != null){
			i.putExtras(b);
		}
		FindReceiver fr = getCurrentActivityFindReceiver();
		if(fr != null){
			// Items without current data are stored with a null value.
			HashMap<String, DataContext> dcs = new HashMap<String, DataContext>();
			for(FilterItem fi : fr.getAllFilterItems()){
				dcs.put(fi.getId(), fi.getCurrentFilterData());
			}
			i.putExtra("data", dcs);
		}
		if(mListener != null){
			mListener.onInitFindActivityIntent(i);
		}
		ActivityLaunchManager.getInstance().onStartActivity(i, activity);
		// Filled in only after the listener and the launch manager have handled the intent, so a
		// fun_id either of them set is kept.
		if(TextUtils.isEmpty(i.getStringExtra("fun_id"))){
			i.putExtra("fun_id", WUtils.getFunId(activity));
		}
		if(!TextUtils.isEmpty(mLastFindActivityId)){
			WUtils.destroy(activity, mLastFindActivityId);
		}
		mLastFindActivityId = WUtils.getActivityId(i);
		mSlidingHelper.setBehindContentView(activity.getLocalActivityManager().startActivity(mLastFindActivityId,
				i).getDecorView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mSlidingHelper.getSlidingMenu().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mSlidingHelper.getSlidingMenu().showMenu();
			}
		}, 20);
	}
	
	@Override
	public void onClosed() {
		internalFindFinish();
	}
	
	/**
	 * Only closes the menu. The finishing work runs in onClosed.
	 */
	public void findFinish(){
		mSlidingHelper.getSlidingMenu().showContent();
	}
	
	private void internalFindFinish(){
		notifyConditionChanged();
		if(mCurrentActivity != null){
			// Started again under its class name with its own intent, so the recorded activity
			// becomes current again.
			mActivity.getLocalActivityManager().startActivity(mCurrentActivity.getClass().getName(),
					mCurrentActivity.getIntent());
		}
	}
	
	public void notifyConditionChanged(){
		// Returns without effect when no find screen is running, when that screen is not a
		// FindSourceInterface, or when no receiver is found.
		Activity findActivity = mActivity.getLocalActivityManager().getActivity(mLastFindActivityId);
		if(findActivity != null){
			if(findActivity instanceof FindSourceInterface){
				FindSourceInterface fs = (FindSourceInterface) findActivity;
				FindReceiver fr = getCurrentActivityFindReceiver();
				if(fr != null){
					fs.requestNotifyConditionChanged(fr);
				}
			}
		}
	}
	
	private FindReceiver getCurrentActivityFindReceiver(){
		FindReceiver fr = null;
		if(mCurrentActivity != null){
			Activity a = mCurrentActivity;
			// Only one level of group nesting is unwrapped.
			if(a instanceof ActivityGroup){
				a = ((ActivityGroup) a).getCurrentActivity();
			}
			fr = getFindReceiver(a);
		}
		return fr;
	}
	
	private FindReceiver getFindReceiver(Activity activity){
		FindReceiver fr = null;
		// An activity that is not itself a receiver can still carry one as a plugin when it is a
		// BaseActivity; any other activity yields null.
		if(activity instanceof FindReceiver){
			fr = (FindReceiver) activity;
		}else if(activity instanceof BaseActivity){
			BaseActivity ba = (BaseActivity) activity;
			fr = WUtils.getSinglePlugin(ba, FindReceiver.class);
		}
		return fr;
	}
	
	public static interface FindIntentListener{
		public void onInitFindActivityIntent(Intent intent);
	}
}
