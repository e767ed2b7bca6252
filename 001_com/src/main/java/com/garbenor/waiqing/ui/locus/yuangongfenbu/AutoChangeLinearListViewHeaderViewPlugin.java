/*
 * Sets the top padding of the activity's LinearListView (id llv) when loading stops: 50dp when the
 * listener says the list should sit higher, 5dp otherwise. onAttachActivity must run first so llv
 * is found, and setMarginListener must supply a listener or stopping does nothing. Starting a load
 * changes nothing.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;

import com.linearlistview.LinearListView;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class AutoChangeLinearListViewHeaderViewPlugin extends ActivityPlugin<BaseActivity> implements LookSubordinatePlugin.LookSubordinateViewAnimateListener{
	@Override
	public void startLoadingProgressAnimate() {
			
	}
	
	private AutoChangeLinearListViewListener listener;
	/**
	 * Checks the activity first, then its parent activity; if neither implements the listener
	 * interface, the field keeps its previous value. Returns this so the call can be chained.
	 */
	public AutoChangeLinearListViewHeaderViewPlugin setMarginListener(Activity regist){
		if(regist instanceof AutoChangeLinearListViewHeaderViewPlugin.AutoChangeLinearListViewListener){
			listener = (AutoChangeLinearListViewHeaderViewPlugin.AutoChangeLinearListViewListener)regist;
		}
		else if(regist.getParent() != null && regist.getParent() instanceof AutoChangeLinearListViewHeaderViewPlugin.AutoChangeLinearListViewListener){
			listener = (AutoChangeLinearListViewHeaderViewPlugin.AutoChangeLinearListViewListener)regist.getParent();
		}
		return this;
	}
	
	public interface AutoChangeLinearListViewListener{
		public boolean whetherHigherListView();
	}
	
	LinearListView llv;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		llv = (LinearListView)activity.findViewById(R.id.llv);
	}

	@Override
	public void stopLoadingProgressAnimate() {
		if(listener != null){
			llv.setPadding(llv.getPaddingLeft(), listener.whetherHigherListView()?SystemUtils.dipToPixel(mActivity, 50):SystemUtils.dipToPixel(mActivity, 5),llv.getPaddingRight(), llv.getPaddingBottom());
		}
	}
}
