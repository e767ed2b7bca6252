package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_xunfang.R;

public class JingQingNewsMorePlugin extends ActivityPlugin<BaseActivity> implements JQController.JQControllerUIUpdateInterrupt{
	
	private View mViewNewsController;
	private JQController mJqController;
	
	private int offsety = 0;
	
	public JingQingNewsMorePlugin(int offset){
		offsety = offset;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mViewNewsController = SystemUtils.inflate(activity, R.layout.xunfang_jq_morecontroller);
		mViewNewsController.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		activity.addContentView(mViewNewsController, params);
		
		if(activity.getClass() == JingQingActivity.class){
			offsety = offsety + WUtils.dipToPixel(46);
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hideView();
	}
	
	public void setJQController(JQController jqController){
		mJqController = jqController;
		mJqController.setIconVirticalLayout(true);
		mJqController.setInterruptUpdateUi(this);
		mJqController.plugin = this;
	}
	
	@Override
	public View interruptUpdateUI(JQControlBtnBuilder b, JQController jq) {
		View viewControl = SystemUtils.inflate(mActivity, R.layout.xunfang_jq_control_moreview);
		viewControl.setOnClickListener(jq);
		b.mView = viewControl;
		TextView tv = (TextView) viewControl.findViewById(R.id.tv);
		tv.setText(b.mName);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, interruptGetIcon(b.mIcon), 0, 0);
		tv.setTag(b);
		return viewControl;
	}

	@Override
	public int interruptGetIcon(int icon) {
		if(icon == R.drawable.gen_icon_order_flag){
			return R.drawable.case_btn_order;
		}else if(icon == R.drawable.gen_icon_bubble_gray){
			return R.drawable.case_btn_reply;
		}else if(icon == com.garbenor.waiqing.ui.task.R.drawable.gen_add_track_photo){
			return R.drawable.case_btn_camera;
		}
		return 0;
	}

	@Override
	public int interruptGetColor(int color) {
		return com.garbenor.waiqing.ui.daka.R.color.white;
	}

	public void showView(View touchView,JingQing item){
		if(mJqController != null){
			mJqController.setView(mViewNewsController, item);
			
			Rect r = new Rect();
			int[] location = new int[2];
			touchView.getGlobalVisibleRect(r);
			touchView.getLocationOnScreen(location);
			r.offsetTo(location[0], location[1]);
			
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mViewNewsController.getLayoutParams();
			mViewNewsController.measure(View.MeasureSpec.makeMeasureSpec(WQApplication.getScreenWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int height = mViewNewsController.getMeasuredHeight();
			
			
			p.topMargin = r.top - height - WUtils.dipToPixel(15) - offsety;
			p.leftMargin = 0;
			p.width = WQApplication.getScreenWidth();
			
			mViewNewsController.setLayoutParams(p);
		}
		
	}
	
	public void hideView(){
		mViewNewsController.setVisibility(View.GONE);
	}

	
	public boolean isOutSide(MotionEvent ev){
		if(mViewNewsController != null && mViewNewsController.getVisibility() == View.VISIBLE){
			int x = (int) ev.getRawX();
			int y = (int) ev.getRawY();

			Rect r = new Rect();
			int[] location = new int[2];
			mViewNewsController.getGlobalVisibleRect(r);
			mViewNewsController.getLocationOnScreen(location);
			r.offsetTo(location[0], location[1]);
			
			return !r.contains(x, y);
			
			
		}
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(isOutSide(ev)){
			hideView();
			return true;
		}
		return false;
	}

}
