/*
 * Shows a dimmed list overlay just below an anchor view, with a 200 ms scale-in from the top and a
 * matching scale-out. The first showOrHide builds the overlay and adds it to the activity's
 * content; later calls toggle it. Visibility-change and selection listeners share one PluginHelper
 * and are picked out by type when notified. A new selection is stored in the adapter, reported to
 * every OnMenuInfoSelectListener, and then closes the menu.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.PluginHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.AdjustHeightListView;

public class TitleMenuViewShower implements OnClickListener,OnItemClickListener{

	private SetBaseAdapter<MenuInfo> mAdapter;
	private View mViewMenu;
	private ListView mListView;
	
	/**
	 * Holds both listener kinds, fetched by interface type when notifying.
	 */
	private PluginHelper<Object> mPluginHelper = new PluginHelper<Object>();
	
	public interface MenuViewVisibleListener{
		public void onMenuViewVisibleChanged(boolean visible);
	}
	
	public TitleMenuViewShower(SetBaseAdapter<MenuInfo> adapter){
		mAdapter = adapter;
	}
	
	public TitleMenuViewShower addMenuViewVisibleListener(MenuViewVisibleListener l){
		mPluginHelper.addManager(l);
		return this;
	}
	
	public TitleMenuViewShower addOnMenuInfoSelectListener(OnMenuInfoSelectListener l){
		mPluginHelper.addManager(l);
		return this;
	}
	
	public void showOrHide(View anchorView){
		if(mViewMenu == null){
			// The anchor's context must be an Activity, or this cast fails.
			Activity activity = (Activity) anchorView.getContext();
			
			FrameLayout fl = new FrameLayout(activity);
			fl.setBackgroundColor(0x7d000000);

			AdjustHeightListView listview = new AdjustHeightListView(activity);
			listview.setMaxHeight(SystemUtils.dipToPixel(activity, 290));
			WUtils.initListView(listview);
			listview.setOnItemClickListener(this);
			mListView = listview;
			fl.addView(listview, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT));

			listview.setAdapter(mAdapter);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.TOP;
			Rect r = new Rect();
			anchorView.getGlobalVisibleRect(r);
			Rect rParent = new Rect();
			activity.findViewById(android.R.id.content).getGlobalVisibleRect(rParent);
			
			// Places the overlay top at the anchor's bottom edge in content coordinates: an anchor
			// bottom of 200 px on screen and a content top of 75 px give a margin of 125.
			lp.topMargin = r.bottom - rParent.top;
			fl.setOnClickListener(this);
			activity.addContentView(fl, lp);
			// Raises the overlay above content added earlier.
			fl.bringToFront();
			mViewMenu = fl;
			
			notifyMenuViewVisibleChange(true);
			startShowAnim();
		}else{
			if(mViewMenu.getVisibility() == View.VISIBLE){
				hide();
			}else{
				mViewMenu.setVisibility(View.VISIBLE);
				notifyMenuViewVisibleChange(true);
				startShowAnim();
			}
		}
	}
	
	private void notifyMenuViewVisibleChange(boolean visible){
		for(MenuViewVisibleListener l : mPluginHelper.getManagers(MenuViewVisibleListener.class)){
			l.onMenuViewVisibleChanged(visible);
		}
	}
	
	private void startShowAnim(){
		// A zero pivot makes the list grow and shrink from its top edge.
		ViewHelper.setPivotY(mListView, 0f);
		ObjectAnimator.ofFloat(mListView, "scaleY", 0.1f,1f)
			.setDuration(200).start();
	}
	
	private void startHideAnim(){
		ViewHelper.setPivotY(mListView, 0f);
		// Starts from the current scale so a hide during the show animation shrinks from where it
		// is.
		ValueAnimator va = ObjectAnimator.ofFloat(mListView, "scaleY", 
				ViewHelper.getScaleY(mListView),0f)
			.setDuration(200);
		va.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The overlay is hidden only once the shrink finishes, so the list animates out
				// before the overlay disappears.
				mViewMenu.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		va.start();
	}
	
	@Override
	public void onClick(View v) {
		// Only taps on the dimmed area close the menu.
		if(mViewMenu == v){
			hide();
		}
	}
	
	/**
	 * Requires showOrHide to have built the overlay first; does nothing when already hidden.
	 */
	public void hide(){
		if(mViewMenu.getVisibility() == View.VISIBLE){
			notifyMenuViewVisibleChange(false);
			startHideAnim();
		}
	}
	
	public SetBaseAdapter<MenuInfo> getMenuAdapter(){
		return mAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof MenuInfo){
			MenuInfo mi = (MenuInfo)obj;
			// Tapping the selected entry leaves the menu open and notifies no one.
			if(!mi.equals(mAdapter.getSelectItem())){
				mAdapter.setSelectItem(mi);
				for(OnMenuInfoSelectListener l : mPluginHelper.getManagers(OnMenuInfoSelectListener.class)){
					l.onMenuInfoSelected(mi);
				}
				hide();
			}
		}
	}
}
