/*
 * Draws a radar-style loading animation: a centre background bitmap, a rotating pointer, expanding
 * translucent circles and five small child views started with staggered delays, plus a centred
 * percentage text. onDraw sets up its sizes on the first frame and then asks for a new frame every
 * time, so the view redraws for as long as it is drawn. Circles are painted into an offscreen
 * bitmap at 1/mCircleFactor size and stretched over the view. A Scroller times when each new
 * circle is added. startAnimate and stopAnimate turn the circles on and off, and setProgress
 * animates the text between percentages.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 扫描效果
 *
 */
public class RippleLoadingView extends FrameLayout {

	private List<Circle> mCircles = new ArrayList<Circle>();	// 扫描的圆
	private ValueUpdater mRotateAnimator;// 扫描键的旋转角度
	private Bitmap mCenterBitmap;		// 背景图
	private Matrix mRotateMaxtrix;		// 扫描键的矩阵图
	private Bitmap mRotateBitmap;		// 扫描键
	private Bitmap mCircleBitmap;		// 扫描的圆的图
	private Bitmap mCenterWhiteBitmap;	// 背景键图
	private Canvas mCircleCanvas; 		// 扫描的圆的画布
	private int mCenterX, mCenterY; 	// 中心位置点
	private int mAddCircleDuration = 1200; //添加一个扫描圆的时间（毫秒）
	private Scroller mAddCircleScroller;// 添加一个扫描圆的时间
	private double mCircleMaxRadius;	// 扫描的圆的最大半径
	private Paint mCirclePaint;			// 扫描的圆的画笔(圆)
	private Paint mCircleFillPaint;		// 扫描的圆的画笔（填充）
	private int mCircleFactor = 2;		// 扫描的圆的缩放比例
	private CircleWhiteViewManager circlewhiteview;	// 背景键的特效管理器
	/**
	 * Holds text of the form "N%". Its tag keeps the ValueAnimator that later setProgress calls
	 * reuse.
	 */
	private TextView progress;
	/**
	 * Circles are only updated and drawn while this is true.
	 */
	private boolean animatestarted;
	
	public RippleLoadingView(Context context,LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute looktype) {
		super(context);
		init(context,looktype);
		setClickable(true);
	}
	/**
	 * 
	 * @param context
	 * @param looktype 加载界面的样式属性
	 */
	private void init(Context context,LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute looktype) {
		mCenterBitmap = BitmapFactory.decodeResource(getResources(),
				looktype.radar_bg);
		mCenterWhiteBitmap = BitmapFactory.decodeResource(getResources(),
				looktype.radar_btn);
		mRotateBitmap = BitmapFactory.decodeResource(getResources(),
				looktype.radar_pointer);
		// The small child views are sized from the background bitmap's width, so that bitmap must
		// be decoded before this line.
		circlewhiteview = new CircleWhiteViewManager(this,mCenterBitmap.getWidth());
		progress = new TextView(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
		lp.gravity = Gravity.CENTER;
		progress.setLayoutParams(lp);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 19sp.
		progress.setTextSize(2, 19);
		progress.setTextColor(looktype.mainColor);
		addView(progress);
		// setProgress reads its starting value by parsing this text after removing "%", so the
		// text must start as a number.
		progress.setText("0%");
		mRotateMaxtrix = new Matrix();
		// The pointer turns 0.12 degrees per millisecond with no acceleration, which makes one
		// full turn every 3000 ms.
		mRotateAnimator = new ValueUpdater(0, 0.12f, 0);
		mAddCircleScroller = new Scroller(getContext());

		mCirclePaint = new Paint(Paint.DITHER_FLAG);
		mCirclePaint.setDither(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		// The circle bitmap is stretched by mCircleFactor when drawn, so this halved stroke shows
		// up as about 1dp on screen.
		mCirclePaint.setStrokeWidth(SystemUtils.dipToPixel(getContext(),
				1f / mCircleFactor));
		mCirclePaint.setColor(looktype.mainColor);
		mCirclePaint.setAntiAlias(true);

		mCircleFillPaint = new Paint(Paint.DITHER_FLAG);
		mCircleFillPaint.setDither(true);
		mCircleFillPaint.setStyle(Paint.Style.FILL);
		mCircleFillPaint.setColor(looktype.mainColor);
		mCircleFillPaint.setAntiAlias(true);

		// The canvas has no bitmap yet; onDraw attaches one once the view size is known.
		mCircleCanvas = new Canvas();
	}
	
	/**
	 * Restarts the delayed child view animations and turns the circles on.
	 */
	public void startAnimate(){
		circlewhiteview.start();
		animatestarted=true;
	}
	
	public void stopAnimate(){
		// Aborting the scroller and clearing the circles makes the next start add a fresh circle
		// on its first frame.
		circlewhiteview.stop();
		animatestarted=false;
		mAddCircleScroller.abortAnimation();
		mCircles.clear();
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero centre marks the first frame. Here the size is read and the half-size circle
		// bitmap is created. The child views also start here, even without startAnimate.
		if (mCenterX == 0) {
			mCenterX = getWidth() / 2;
			mCenterY = getHeight() / 2;
			mCircleBitmap = Bitmap.createBitmap(getWidth() / mCircleFactor,
					getHeight() / mCircleFactor, Bitmap.Config.ARGB_8888);
			mCircleCanvas.setBitmap(mCircleBitmap);
			circlewhiteview.start();
		}

			int centerSize = mCenterBitmap.getWidth() / 2;
			canvas.drawBitmap(mCenterBitmap, mCenterX - centerSize, mCenterY
					- mCenterBitmap.getHeight() / 2, null);

			mRotateMaxtrix.reset();
			mRotateMaxtrix.postTranslate(mCenterX - mRotateBitmap.getWidth()
					/ 2, mCenterY - mRotateBitmap.getHeight() / 2);
			// Rotation is about the bitmap's own centre and is applied before the translation, so
			// the pointer spins in place at the view centre.
			mRotateMaxtrix.preRotate(mRotateAnimator.update(), mRotateBitmap
					.getWidth() / 2, mRotateBitmap.getHeight() / 2);
			// 在底层画扫描圆
			handleCircles(canvas, (int) (centerSize / 2.2));
			// The pointer and the white button are drawn after the circles, so they sit above
			// them.
			canvas.drawBitmap(mRotateBitmap, mRotateMaxtrix, null);
			canvas.drawBitmap(mCenterWhiteBitmap, mCenterX - centerSize, mCenterY
					- mCenterWhiteBitmap.getHeight() / 2, null);
		// A new frame is always requested, which keeps the pointer and the circles moving.
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * 
	 * @param canvas
	 * @param initialRadius 半径
	 */
	private void handleCircles(Canvas canvas, int initialRadius) {
		if(animatestarted){
			Iterator<Circle> iterator = mCircles.iterator();
			// The offscreen bitmap is wiped each frame, so only the current radii are drawn.
			mCircleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			while (iterator.hasNext()) {
				Circle circle = iterator.next();
				float radius = circle.radiusUpdater.update();
				// A circle is dropped once its radius reaches the view diagonal.
				if (radius >= mCircleMaxRadius) {
					iterator.remove();
					continue;
				}

				// Opacity falls from 40 at the centre to 0 at the edge. For example, with a
				// maximum radius of 1000 and a radius of 500, the alpha is 20.
				int alpha = (int) ((mCircleMaxRadius - radius) / mCircleMaxRadius * 40);
				mCircleFillPaint.setAlpha(alpha);
				mCircleCanvas.drawCircle(mCenterX / mCircleFactor, mCenterY
						/ mCircleFactor, radius / mCircleFactor, mCircleFillPaint);
				mCircleCanvas.drawCircle(mCenterX / mCircleFactor, mCenterY
						/ mCircleFactor, radius / mCircleFactor, mCirclePaint);
			}
			canvas.drawBitmap(mCircleBitmap, null, new Rect(0, 0, getWidth(),
					getHeight()), null);
			// This returns false once the previous 1200 ms timer has ended, or if none has run
			// yet, so one circle is added every 1200 ms.
			if (!mAddCircleScroller.computeScrollOffset()) {
				if (mCircleMaxRadius == 0) {
					// The maximum radius is the view diagonal, computed once. For example, a
					// 600x800 view gives 1000.
					mCircleMaxRadius = Math.sqrt(Math.pow(getWidth(), 2)
							+ Math.pow(getHeight(), 2));
				}
				// 添加一个扫描圆
				float totalTime = 3f * mAddCircleDuration;
				// Example with a diagonal of 1000 and an initial radius of 100: totalTime is 3600
				// ms, maxSpeed is 600/3600 ≈ 0.167 px/ms, the starting speed is 1% of that, and
				// the acceleration is 0.167 × 1.5 / 3600 ≈ 0.0000694 px/ms².
				float maxSpeed = (float) ((mCircleMaxRadius * 0.7 - initialRadius) / totalTime);
				float maxSpeedDuration = 1.5f;
				float addspeed = (float) (maxSpeed
						* maxSpeedDuration / totalTime);

				Circle circle = new Circle();
				circle.radiusUpdater = new ValueUpdater(initialRadius,
						maxSpeed * 0.01f, addspeed );
				mCircles.add(circle);
				// The scroll covers zero distance and serves only as a 1200 ms timer.
				mAddCircleScroller.startScroll(0, 0, 0, 0,
						mAddCircleDuration);
			}
		}
	}
	
	public void setProgress(int p){
		com.nineoldandroids.animation.ValueAnimator va = (com.nineoldandroids.animation.ValueAnimator) progress.getTag();
		if(va!=null){//取消之前的动画，以最后一次为准
			va.cancel();
		}
		int end=p;
		// Animation starts from the number now shown, even if an earlier animation was cancelled
		// halfway.
		int start=Integer.valueOf(progress.getText().toString().replace("%",""));
		// A target of 0, or a target equal to the shown value, is set at once with no animation.
		if(end==0||start==end){
			progress.setText(p+"%");
			return;
		}
		if(va==null){
			// The animator is created only once. It is stored in the text view's tag and reused by
			// later calls.
			va = ValueAnimator.ofInt(0,0);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
					progress.setText((Integer)animation.getAnimatedValue()+"%");
				}
			});
		}
		va.setIntValues(start, end);
		// Each percent takes 50 ms, capped at 800 ms. For example, 10 to 30 would take 1000 ms, so
		// it is capped at 800.
		int time=Math.abs(end-start)*50;
		if(time>800){
			time=800;
		}
		va.setDuration(time);
		va.setInterpolator(new DecelerateInterpolator());
		va.start();
		progress.setTag(va);
	}

	/**
	 * Moves a value over real time with a speed and an acceleration, both in milliseconds. It is
	 * used for both the pointer angle and the circle radii.
	 */
	private static class ValueUpdater {
		float value;
		float valueDisByMills;
		float accelerated;
		long lastTime;

		public ValueUpdater(float initial, float aValueDisByMills,
				float anAccelerated) {
			value = initial;
			valueDisByMills = aValueDisByMills;
			accelerated = anAccelerated;
		}

		public float update() {
			// A lastTime of 0 means no call yet. The first call only records the time and returns
			// the initial value.
			if (lastTime == 0) {
				lastTime = SystemClock.elapsedRealtime();
				return value;
			}
			long nowTime = SystemClock.elapsedRealtime();
			long dis = nowTime - lastTime;
			lastTime = nowTime;

			// Speed is updated before the value. For example, a 16 ms frame adds 16 × acceleration
			// to the speed, then moves the value by 16 × the new speed.
			valueDisByMills += dis * accelerated;
			value += dis * valueDisByMills;
			return value;
		}
	}
	/**
	 * 用来记录半径
	 *
	 */
	private static class Circle {
		ValueUpdater radiusUpdater;	// 半径
	}
	
	/**
	 * Places five small views around the centre at margins proportional to the background width,
	 * and starts or stops them together.
	 */
	private class CircleWhiteViewManager {
		private List<CircleWhiteView> whiteviews = new ArrayList<CircleWhiteView>();

		public CircleWhiteViewManager(FrameLayout parentview,int citclesize) {
			// For example, with a width of 170 the first view gets a bottom margin of 60 and a
			// right margin of 34.
			addWhiteView(parentview,citclesize*6/17,citclesize/5,citclesize);
			addWhiteView(parentview,0,-citclesize*6/19,citclesize);
			addWhiteView(parentview,-citclesize/5,citclesize/3,citclesize);
			addWhiteView(parentview,-citclesize/5,-citclesize*3/19,citclesize);
			addWhiteView(parentview,citclesize/3,-citclesize/6,citclesize);
		}

		protected void addWhiteView(FrameLayout parentview,int bottommargin,int rightmargin,int citclesize){
			CircleWhiteView whiteview = new CircleWhiteView(parentview.getContext());
			// Each view is a square one fifth of the background width.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(citclesize / 5, citclesize / 5);
			lp.gravity = Gravity.CENTER;
			lp.bottomMargin=bottommargin;
			lp.rightMargin=rightmargin;
			whiteview.setLayoutParams(lp);
			parentview.addView(whiteview);
			whiteviews.add(whiteview);
		}

		public void start() {
			// The views start 450 ms apart: at 0, 450, 900, 1350 and 1800 ms.
			int delaytime = 0;
			for (CircleWhiteView whiteview : whiteviews) {
				whiteview.startDelay(delaytime);
				delaytime += 450;
			}
		}

		public void stop() {
			for (CircleWhiteView whiteview : whiteviews) {
				whiteview.stop();
			}
		}
	}
}
