/*
 * Drives the camera zoom from a vertical seek bar, two zoom buttons and pinch gestures, and keeps
 * all three in step with the camera. Buttons and pinch updates only set the seek bar's progress;
 * onProgressChanged then reposts setValue 15 ms later, and setValue pushes that progress to the
 * camera when it differs from the current zoom. After the first such run, each change shows the
 * controls at full opacity and schedules hideSeekBar 3 seconds later, which fades them out over
 * another 3 seconds. The constructor registers for pinch updates, and onAttachActivity injects the
 * views, registers for camera zoom events and sizes the bar from the camera's maximum zoom, so no
 * view is usable before attach.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.gallerio.activity.CoreCameraFocusManager;
import com.gallerio.activity.VedioLiveDebugLog;
import com.gallerio.camera.CoreCamera;
import com.gallerio.camera.PointFocusManager;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AdjustZoomSizePlugin extends ActivityPlugin<Activity> implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, CoreCamera.CoreCameraZoomListene,PointFocusManager.MuiltPointerZoomSizeChangeListener{

	@ViewInject(idString="adjustvolume")
	private VerticalSeekBar seekbar;

	@ViewInject(idString="zoomin")
	private ImageView zoomin;
	
	@ViewInject(idString="zoomout")
	private ImageView zoomout;
	
	private CoreCamera corecamera;
	
	/**
	 * Pixel height of 200 dp, used as the pinch distance that moves the bar by 0.7 of its full
	 * range.
	 */
	private int seekbarheight;
	/**
	 * currentProgress is the progress at the start of a pinch; addProgeress is the offset from
	 * that start, so each Zooming step replaces the offset rather than adding to it.
	 */
	private int addProgeress,currentProgress;
	
	// Fades out the zoom controls and hides them when the fade ends
	private Runnable hideSeekBar = new Runnable() {

		@Override
		public void run() {
			if(hide == null){
				hide = new ValueAnimator();
				hide.setFloatValues(1.0f, 0.0f);
				hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						ViewHelper.setAlpha(seekbar, value);
						ViewHelper.setAlpha(zoomin, value);
						ViewHelper.setAlpha(zoomout, value);
					}
				});
				hide.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						seekbar.setVisibility(View.VISIBLE);
						zoomin.setVisibility(View.VISIBLE);
						zoomout.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						seekbar.setVisibility(View.GONE);
						zoomin.setVisibility(View.GONE);
						zoomout.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				hide.setDuration(3000);
			}
			// Cancelling first restarts the fade from full opacity when one is already running;
			// the cancel callback does nothing, so the views stay visible until the new run ends.
			hide.cancel();
			hide.start();
		}
	};
	/**
	 * Created on the first hide and reused afterwards.
	 */
	private ValueAnimator hide;
	
	public AdjustZoomSizePlugin(CoreCamera corecamera, CoreCameraFocusManager focusmanager) {
		this.corecamera = corecamera;
		// Pinch changes reach this plugin through zoomSizeChange.
		focusmanager.setZoomlistener(this);
	}

	@Override
	protected void onAttachActivity(Activity activity) {
		super.onAttachActivity(activity);
		FinalActivity.initInjectedView(this, activity.getWindow().getDecorView());
		seekbar.setOnSeekBarChangeListener(this);
		corecamera.addCameraZoomListener(this);
		zoomin.setOnClickListener(this);
		zoomout.setOnClickListener(this);
		VedioLiveDebugLog.write("ZoomMax:"+corecamera.getCameraSetting().getZoomMax());
		seekbar.setMax(corecamera.getCameraSetting().getZoomMax());
		// Controls start hidden; the first progress sync from coreCameraZoomInint passes through
		// setValue without showing them, so only later changes reveal them.
		seekbar.setVisibility(View.GONE);
		zoomin.setVisibility(View.GONE);
		zoomout.setVisibility(View.GONE);
		seekbarheight = SystemUtils.dipToPixel(mActivity, 200);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops camera zoom callbacks once the plugin is destroyed.
		corecamera.removeCameraZoomListener(this);
	}

	/**
	 * True until setValue runs once; it limits coreCameraZoomInint to one initial sync and keeps
	 * that sync from showing the controls.
	 */
	private boolean first = true;
	@Override
	public void coreCameraZoomInint(boolean usezoom,int max) {
		if(usezoom){
			if(first){
				seekbar.setMax(max);
				seekbar.setProgress(corecamera.getCameraSetting().currentZoomValue());
			}
		}else{
			seekbar.setVisibility(View.GONE);
			zoomin.setVisibility(View.GONE);
			zoomout.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Removing the pending post before reposting means a burst of changes within 15 ms applies
		// only the last progress.
		seekbar.removeCallbacks(setValue);
		seekbar.postDelayed(setValue, 15);
	}
	
	// Applies the seek bar progress to the camera zoom and shows the controls again
	private Runnable setValue = new Runnable() {
		
		@Override
		public void run() {
			int value = corecamera.getCameraSetting().currentZoomValue();
			int tempvalue = seekbar.getProgress();
			// Skips the camera call when the zoom already matches, as when the progress was just
			// taken from the camera's own value.
			if(tempvalue!=value){
				corecamera.setCameraZoomimmediately(tempvalue);
			}
			if(!first){
				// Stops a running fade so its updates do not overwrite the full alpha set below.
				if(hide!=null){
					hide.cancel();
				}
				seekbar.setVisibility(View.VISIBLE);
				zoomin.setVisibility(View.VISIBLE);
				zoomout.setVisibility(View.VISIBLE);
				ViewHelper.setAlpha(seekbar, 1.0f);
				ViewHelper.setAlpha(zoomin, 1.0f);
				ViewHelper.setAlpha(zoomout, 1.0f);
				seekbar.removeCallbacks(hideSeekBar);
				seekbar.postDelayed(hideSeekBar, 3000);
			}
			first = false;
		}
	};

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		int value = corecamera.getCameraSetting().currentZoomValue();
		if(v==zoomin){
			// Each tap steps by a tenth of the maximum with integer division, and at least 1. For
			// example, a maximum of 30 gives a step of 3, and a maximum below 10 gives a step of 1.
			value+=Math.max(1, corecamera.getCameraSetting().getZoomMax()/10);
		}else if(v==zoomout){
			value-=Math.max(1, corecamera.getCameraSetting().getZoomMax()/10);
		}
		
		// Clamped to 0..max, so a step never leaves the range; with a maximum of 30 and a zoom of
		// 29, zooming in gives 32, which becomes 30. Setting the progress triggers
		// onProgressChanged, and that applies the zoom.
		int vv = Math.max(0, Math.min(value, corecamera.getCameraSetting().getZoomMax()));
		seekbar.setProgress(vv);
	}

	@Override
	public boolean zoomSizeChange(PointFocusManager.ZoomChangeStatus status,int size) {
		switch(status){
		case Start:
			currentProgress = seekbar.getProgress();
			break;
		case Zooming:
			// With a maximum of 30, a bar height of 600 px and a size of 200, the offset is
			// 30*200*0.7/600 = 7; a negative size lowers the progress, and the sum is then clamped
			// to 0..max.
			addProgeress = (int) ((seekbar.getMax()*size*0.7)/seekbarheight);
			int p = Math.max(Math.min(currentProgress+addProgeress,seekbar.getMax()),0);
			seekbar.setProgress(p);
			break;
		case End:
			currentProgress = seekbar.getProgress();
			break;
		}
		return false;
	}

}
