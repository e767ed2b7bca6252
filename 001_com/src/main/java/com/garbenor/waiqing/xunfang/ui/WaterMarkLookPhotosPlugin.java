/*
 * Shows the camera activity's saved photos in a ViewPager that zooms in and out over the activity,
 * with a separate dark title bar holding a page counter and a delete button. The path list
 * mSaveSuccessPics backs the adapter; show and hide animate the pager and are ignored while either
 * is still running, which mPageIsAnimating tracks. Taps seen in dispatchTouchEvent fade the title
 * in or out, and a confirmed delete removes the current path, tells the activity and then hides or
 * rebuilds the pager. onAttachActivity has to run before the other methods, since it creates the
 * pager, adapter and title.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.test.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XScreenFactory;
import com.garbenor.core.bmp.XBitmapDisplayer;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.WUtils;

import java.util.LinkedList;
import java.util.List;

public class WaterMarkLookPhotosPlugin extends ActivityPlugin<XFCameraActivity> implements
		ViewPager.OnPageChangeListener,View.OnClickListener{
	/**
	 * Placeholder resource for loading, empty and failed images; read only when onAttachActivity
	 * builds mOptions, so changing it later has no effect.
	 */
	public static int DefaultPicResId = 0;
	protected ViewPager mViewPager;
	protected PagerAdapter mAdapter;
	/**
	 * Photo paths in page order; both the adapter count and the counter title come from its size.
	 */
	protected List<String> mSaveSuccessPics = new LinkedList<String>();
	protected ActivityScreen mBaseScreen;
	protected String mPicEnter;
	protected GestureDetector mGestureDetector;
	protected DisplayImageOptions mOptions;
	/**
	 * Guards the title fade, so a tap during a running 500 ms fade is ignored.
	 */
	protected boolean mIsAnimating;
	/**
	 * Set while show or hide animates; cleared by the animation update at its final value.
	 */
	protected boolean mPageIsAnimating;
	
	public void replaceAllSavedPics(List<String> pics){
		// The adapter is not notified here; show refreshes it before displaying.
		mSaveSuccessPics.clear();
		mSaveSuccessPics.addAll(pics);
	}
	
	public void addSavedPics(String pic){
		mSaveSuccessPics.add(pic);
		// Uses mAdapter, so this is only valid after attach.
		mAdapter.notifyDataSetChanged();
	}
	
	public void show(String pic) {
		// Calls made during a running show or hide are dropped, not queued.
		if(!mPageIsAnimating){
			mPageIsAnimating = true;
			if(getViewTitle() != null){
				// The title starts transparent but visible, so the first tap fades it in.
				ViewHelper.setAlpha(getViewTitle(), 0);
				getViewTitle().setVisibility(View.VISIBLE);
			}
			mViewPager.setVisibility(View.VISIBLE);
			// Refreshed before reading the count so a replaced list is paged correctly.
			mAdapter.notifyDataSetChanged();
			mPicEnter = pic;
			if(mAdapter.getCount() > 0){
				onInitPage();
			}
			// Zoom pivot: horizontally half the width of rlleft, vertically the screen height less
			// 15 dp and half the width of thumbphoto, so scaling grows from that point.
			ViewHelper.setPivotX(mViewPager, mActivity.findViewById(R.id.rlleft).getWidth()/2);
			ViewHelper.setPivotY(mViewPager, 
					WQApplication.getScreenHeight() - SystemUtils.dipToPixel(mActivity,15) - mActivity.findViewById(com.garbenor.library.R.id.thumbphoto).getWidth()/2);
			// Scale and alpha rise together from 0 to 1 over 300 ms.
			ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){  
		        @Override  
		        public void onAnimationUpdate(ValueAnimator animation) {  
		            Float value = (Float) animation.getAnimatedValue();  
		            ViewHelper.setScaleX(mViewPager, value);
		            ViewHelper.setScaleY(mViewPager, value);
		            ViewHelper.setAlpha(mViewPager, value);
		            if(value >= 1){
						mPageIsAnimating = false;
					}
		        }  
		    });  
			animator.setDuration(300);
			animator.start();
		}
	}
	
	public void hide(){
		if(!mPageIsAnimating){
			if(getViewTitle() != null){
				ViewHelper.setAlpha(getViewTitle(), 0);
				// The title is hidden at once rather than faded with the pager.
				getViewTitle().setVisibility(View.GONE);
			}
			ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){  
		        @Override  
		        public void onAnimationUpdate(ValueAnimator animation) {  
		            Float value = (Float) animation.getAnimatedValue();  
		            ViewHelper.setScaleX(mViewPager, value);
		            ViewHelper.setScaleY(mViewPager, value);
		            ViewHelper.setAlpha(mViewPager, value);
		            // Only at the final value is the pager set GONE and the guard released.
		            if(value <= 0){
						mViewPager.setVisibility(View.GONE);
						mPageIsAnimating = false;
					}
		        }  
		    });  
			animator.setDuration(300);
			animator.start();
		}
	}
	
	public int getVisible(){
		return mViewPager.getVisibility();
	}
	@Override
	protected void onAttachActivity(XFCameraActivity activity) {
		super.onAttachActivity(activity);
		onInitDisplayOptions();
		BaseActivity.BaseAttribute ba = new BaseActivity.BaseAttribute();
		ba.mAddBackButton = true;
		// Wraps the activity with a back-button screen to get the separate title bar; its delete
		// text button calls onClick.
		mBaseScreen = XScreenFactory.wrap(activity, ba);
		mBaseScreen.initTitle();
		mBaseScreen.addTextButtonInTitleRight(com.garbenor.waiqing.ui.daka.R.string.delete).setOnClickListener(this);
		Drawable bg = activity.getResources().getDrawable(com.garbenor.waiqing_xunfang.R.drawable.nav_bg_darkblue);
		WUtils.setViewBackground(mBaseScreen.getViewTitle(), bg);
		mBaseScreen.getTextViewTitle().setTextColor(Color.WHITE);
		
		mViewPager = (ViewPager)activity.findViewById(com.garbenor.waiqing_xunfang.R.id.pager);
		// Pager and title stay hidden until show is called.
		mViewPager.setVisibility(View.GONE);
		mAdapter = onCreatePagerAdapter();
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mAdapter);
		if(getViewTitle() != null){
			ViewHelper.setAlpha(getViewTitle(), 0);
			getViewTitle().setVisibility(View.GONE);
		}
		mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View v = getViewTitle();
		        if(v != null){
        			// Taps are ignored while a fade runs or the pager is not visible.
        			if(mIsAnimating || getVisible() != View.VISIBLE){
            			return false;
            		}
        			// An exactly opaque title fades out and any other alpha fades in; e.g. a title
        			// left at 0 by show fades to 1.
        			if(ViewHelper.getAlpha(v) == 1.0f){
        				//nineoldandroids
        				ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0);
        				animator.addListener(new Animator.AnimatorListener(){
							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								mIsAnimating = false;
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationStart(Animator animation) {
							}
        				});
        				animator.setDuration(500);
        				animator.start();
            			mIsAnimating = true;
            		}else{
            			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0, 1.0f);
            			animator.addListener(new Animator.AnimatorListener(){
							@Override
							public void onAnimationCancel(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								mIsAnimating = false;
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationStart(Animator animation) {
							}
        				});
            			animator.setDuration(500);
        				animator.start();
            			mIsAnimating = true;
            		}
        		}
			
				return super.onSingleTapUp(e);
			}
			
		});
	}
	
	protected void onInitDisplayOptions() {
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(DefaultPicResId)
        .showImageForEmptyUri(DefaultPicResId).showImageOnFail(DefaultPicResId)
        .imageScaleType(ImageScaleType.NONE)
        .cacheInMemory(true).cacheOnDisc(true)
        .displayer(new XBitmapDisplayer()).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	protected PagerAdapter onCreatePagerAdapter(){
		return new MyAdapter();
	}
	
	public RelativeLayout getViewTitle(){
		return mBaseScreen.getViewTitle();
	}
	
	public TextView getTextViewTitle(){
		return mBaseScreen.getTextViewTitle();
	}

	protected void onInitPage() {
		String pic = mPicEnter;
		// An empty path, a path not in the list, or one at index 0 only sets the counter for page
		// 0; a later index moves the pager, and the counter is then left to the page-change
		// callback.
		if(TextUtils.isEmpty(pic)){
			onPageSelected(0);
		}else{
			int index =mSaveSuccessPics.indexOf(pic);
			if(index > 0){
				mViewPager.setCurrentItem(index);
			}else{
				onPageSelected(0);
			}
		}
	}

	public View onCreateTitleBackButton() {
		ImageView iv = new ImageView(mActivity);
		iv.setImageResource(com.garbenor.waiqing_core.R.drawable.nav_image_back);
		return iv;
	}

	/**
	 * Removes one occurrence of path from the list and asks the activity to delete the photo.
	 */
	public void deletePhoto(String path){
		mSaveSuccessPics.remove(path);
		((XFCameraActivity)mActivity).deletePhoto(path);	
	}
	
	@Override
	public void onClick(View v) {
			// Deletion runs only when the user confirms with the positive button.
			mBaseScreen.showYesNoDialog(com.garbenor.waiqing.ui.daka.R.string.dialog_delete_photo_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						int curItem = mViewPager.getCurrentItem();
						// Takes the path shown on the current page; deletePhoto then hands it to
						// the activity.
						String path = mSaveSuccessPics.remove(curItem);
						deletePhoto(path);
						if(mSaveSuccessPics.size() <= 0){
							hide();
						}else{
							// Detaching and reattaching the adapter rebuilds every page so the
							// deleted photo disappears.
							mViewPager.setAdapter(null);
							mViewPager.setAdapter(mAdapter);
							// Clamps to the new last page, e.g. deleting index 2 of 3 photos
							// leaves 2 and moves to index 1.
							if(curItem >= mAdapter.getCount()){
								curItem = mAdapter.getCount() - 1;
							}
							mViewPager.setCurrentItem(curItem);
							// Updates the counter directly, since the total changed even when the
							// page index did not.
							onPageSelected(curItem);
						}
					}
				}
			});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the tap detector, and the superclass result is returned so normal
		// handling continues.
		if(mGestureDetector != null){
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int index) {
		// The counter is one-based: index 2 of 5 pages reads 3/5.
		getTextViewTitle().setText(new StringBuilder().append(index + 1).append("/").append(mAdapter.getCount()).toString());
	}
	
	private class MyAdapter extends CommonPagerAdapter{
		@Override
		protected View getView(View convertView, int position, ViewGroup parent) {
			// A fresh page view is inflated each time without using convertView; the progress view
			// is hidden and the path loaded into the image with mOptions.
			View view = SystemUtils.inflate(parent.getContext(), com.garbenor.waiqing_xunfang.R.layout.xunfang_adapter_watermarklook_item);
			ImageView iv = (ImageView) view.findViewById(com.garbenor.waiqing.ui.daka.R.id.ivPhoto);
			String p = mSaveSuccessPics.get(position);
			view.findViewById(com.garbenor.waiqing.ui.daka.R.id.pb).setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			XApplication.getImageLoader().displayImage(p,
					iv, mOptions);
			return view;
		}

		@Override
		public int getCount() {
			return mSaveSuccessPics.size();
		}
		
		@Override
	    public int getItemPosition(Object object){
	          // POSITION_NONE makes the pager drop and recreate every page on
	          // notifyDataSetChanged, so list changes show up.
	          return POSITION_NONE;
	    }
	}
	
}
