/*
 * A vertical floating menu. A controller view from the inflated layout toggles a column of menu
 * icons, rotating the controller 45 degrees and sliding the column along Y. Each added Menu gets a
 * view tagged with it, and clicks on those views go to the OnMenuClickedListener. The slide
 * animations are rebuilt on every add because their distance is the measured height. Until the
 * first menu is added, only the rotation runs.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.garbenor.waiqing_xunfang.R;

public class ExpendMenuView extends LinearLayout implements View.OnClickListener{

	boolean mIsOpen;
	View mViewController;
	LinearLayout mLayoutMenus;
	ObjectAnimator mOpenAnima,mCloseAnima;
	ObjectAnimator mRotateShow,mRotateHide;
	/**
	 * Ids already added, so each id gets a view only once.
	 */
	SparseIntArray mAddedMenuId = new SparseIntArray();
	
	OnMenuClickedListener mOnMenuClickedListener;
	
	public ExpendMenuView(Context context) {
		super(context);
		init(context);
	}
	
	public ExpendMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.xunfang_layout_expendmenu, this);
		mViewController = findViewById(R.id.ivController);
		mViewController.setOnClickListener(this);
		// A hardware layer for the view that the rotation animates.
		ViewCompat.setLayerType(mViewController, ViewCompat.LAYER_TYPE_HARDWARE, null);
		
		mLayoutMenus = (LinearLayout) findViewById(R.id.layoutMenu);
		// Invisible rather than gone, so the column still counts when the view is measured for the
		// slide distance.
		mLayoutMenus.setVisibility(View.INVISIBLE);
	}
	
	protected View onCreateController(Context context){
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(com.garbenor.waiqing_core.R.drawable.gen_table_add);
		return imageView;
	}
	
	@Override
	public void onClick(View v) {
		// The controller toggles the column; any other clicked view is a menu view.
		if(v == mViewController){
			if(mIsOpen){
				close();
			}else{
				open();
			}
		}else{
			if(mOnMenuClickedListener != null){
				Object tag = v.getTag();
				if(tag != null && tag instanceof Menu){
					mOnMenuClickedListener.onMenuClicked(this, (Menu) tag);
				}
			}
		}
	}

	public void setOnMenuClickedListener(OnMenuClickedListener onMenuClickedListener) {
		this.mOnMenuClickedListener = onMenuClickedListener;
	}

	public void addMenu(int id){
		addMenu(new Menu(id));
	}
	
	public void addMenu(int id,int pos){
		addMenu(new Menu(id),pos);
	}
	
	public void addMenu(Menu menu){
		addMenu(menu, -1);
	}
	
	public void addMenu(Menu menu,int pos){
		// A missing key reads as 0, so only ids not yet stored pass; adding the same id again does
		// nothing.
		if(mAddedMenuId.get(menu.getId()) == 0){
			mAddedMenuId.put(menu.getId(), menu.getId());
			View v = onCreateMenuView(getContext(),menu);
			v.setOnClickListener(this);
			v.setTag(menu);
			// A pos of -1 appends at the end.
			mLayoutMenus.addView(v,pos);
			
			// Unspecified specs give the full natural height. With 300 px, open slides
			// translationY from 300 to 0 and close from 0 to 300.
			int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measure(width, height);// 测量上面布局，以便运动布局
			mOpenAnima = ObjectAnimator.ofFloat(mLayoutMenus, "translationY",
					new float[] { (float) getMeasuredHeight(), 0 });
			mOpenAnima.setDuration(200L);
			mOpenAnima.setInterpolator(new AccelerateInterpolator());
			mCloseAnima = ObjectAnimator.ofFloat(mLayoutMenus, "translationY",
					new float[] { 0, (float) getMeasuredHeight() });
			mCloseAnima.setDuration(200L);
			mCloseAnima.setInterpolator(new AccelerateInterpolator());
			
		}
	}
	
	protected View onCreateMenuView(Context context,Menu menu){
		ImageView iv = new ImageView(context);
		// The menu id doubles as the drawable resource for its icon.
		iv.setImageResource(menu.getId());
		return iv;
	}
	
	public void open(){
		// close never hides the column again; only the translation moves it away.
		mLayoutMenus.setVisibility(View.VISIBLE);
		// Built once on first open and reused.
		if(mRotateShow == null){
			mRotateShow = ObjectAnimator.ofFloat(mViewController,"rotation", 0f,45f).setDuration(200);
		}
		mRotateShow.start();
		// Null until the first menu has been added.
		if(mOpenAnima != null){
			mOpenAnima.start();
		}
		mIsOpen = true;
	}
	
	public void close(){
		if(mRotateHide == null){
			mRotateHide = ObjectAnimator.ofFloat(mViewController,"rotation", 45f,0f).setDuration(200);
		}
		mRotateHide.start();
		if(mCloseAnima != null){
			mCloseAnima.start();
		}
		mIsOpen = false;
	}
	
	public boolean isOpen(){
		return mIsOpen;
	}

	public static class Menu{
		int mId;
		public Menu(int id) {
			mId = id;
		}
		
		public int getId(){
			return mId;
		}
	}
	
	public interface OnMenuClickedListener{
		public void onMenuClicked(ExpendMenuView emv,Menu menu);
	}
}
