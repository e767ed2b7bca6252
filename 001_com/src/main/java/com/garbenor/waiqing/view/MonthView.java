/*
 * Shows one month as a grid of up to six Monday-first week rows of seven day cells, and lets the
 * user collapse it to just the row of the selected day by dragging or flinging vertically. setDate
 * fills and tags the cells and works out how far the rows must slide so only the selected row
 * stays. Clicks then move the selected date and restyle the cells through updateTextColor.
 * Collapsing uses negative padding: the week container's top padding shifts rows up, and this
 * view's bottom padding trims the rest; touch moves or a Scroller stepped from run drive both. The
 * layout must supply viewWeek, and setDate must run before clicks or restyling, since those read
 * mDate and the cell tags.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements Runnable for the collapse and expand animation, where each frame posts this view
 * again until the Scroller finishes; the click listener is set on every visible day cell.
 */
public class MonthView extends LinearLayout implements Runnable,View.OnClickListener{
	
	/**
	 * Scratch calendar reused by setDate, onClick and updateTextColor; its value means nothing
	 * between calls.
	 */
	private Calendar mCalendarTemp = Calendar.getInstance();
	
	/**
	 * Holds six week rows, each with seven day cells that contain a tvDay text and an ivDot image.
	 */
	private ViewGroup mWeekViewGroup;
	
	/**
	 * Animates both paddings at once: the x coordinate carries the top padding and the y
	 * coordinate the bottom padding.
	 */
	private Scroller mScroller;
	private int mTouchSlot;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private VelocityTracker mVelocityTracker;
	
	/**
	 * Most negative paddings, reached when fully collapsed; setDate and updateTextColor(false)
	 * derive them from the selected row.
	 */
	private int mMinPaddingTop;
	private int mMinPaddingBottom;
	
	/**
	 * When false, touch events are not handled here and canCollapse always answers false.
	 */
	private boolean mCanCollapse = true;
	private boolean mShowSelect = true; 
	private int mSelectColor;
	private int mNormalColor;
	private int mNotInCurrentMonthColor;
	
	private int mSelectBg;
	private int mTodayBg;
	
	private int mDotSelectBg;
	private int mDotBg;
	
	/**
	 * mCheckTouch is true while the drag direction is undecided, mHandleTouch once a vertical drag
	 * is owned, and mIsInTouch while a finger is down, which blocks both animations.
	 */
	private boolean mCheckTouch;
	private boolean mHandleTouch;
	private boolean mIsInTouch;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	
	/**
	 * Selected date; onClick changes this same Date object through setTime rather than replacing
	 * it.
	 */
	private Date mDate;
	
	private OnWeekViewUpdater mOnWeekViewUpdater;
	private OnDayViewUpdater mOnDayViewUpdater;
	private OnCollapseListener mOnCollapseListener;
	private OnDayClickListener mOnDayClickListener;
	
	/**
	 * Clicks on days before the day of this time are ignored, and cells at or before it are greyed
	 * unless they are today.
	 */
	private long mMinTime;
	
	public MonthView(Context context) {
		super(context);
		init();
	}
	
	public MonthView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	private void init(){
		// With a null attribute set only the theme's values are read, so each lookup falls back to
		// the default given beside it when the theme has none.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(null, R.styleable.CalendarMonthWeekView, 0, 0);
		
		mNormalColor = a.getColor(R.styleable.CalendarMonthWeekView_normalTextColor,
				getResources().getColor(R.color.normal_black));
		mSelectColor = a.getColor(R.styleable.CalendarMonthWeekView_selectTextColor,
				getResources().getColor(R.color.white));
		mNotInCurrentMonthColor = a.getColor(R.styleable.CalendarMonthWeekView_notInMonthColor,
				getResources().getColor(R.color.light_gray_for_hint));
		
		mTodayBg = a.getResourceId(R.styleable.CalendarMonthWeekView_todayBg,
				R.drawable.calendar_today_bg);
		mSelectBg = a.getResourceId(R.styleable.CalendarMonthWeekView_selectBg,
				R.drawable.calendar_select_bg);
		
		mDotBg = a.getResourceId(R.styleable.CalendarMonthWeekView_dotBg,
				R.drawable.shape_dot_gray);
		mDotSelectBg = a.getResourceId(R.styleable.CalendarMonthWeekView_dotSelectBg,
				R.drawable.shape_dot_gray);
		
		// The TypedArray must be recycled once all values are read.
		a.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up here, after inflation, because the children do not exist in the constructors;
		// setDate and all padding logic need this container.
		mWeekViewGroup = (ViewGroup)findViewById(R.id.viewWeek);
		
		ViewConfiguration config = ViewConfiguration.get(getContext());
		mTouchSlot = config.getScaledTouchSlop();
		mMinimumVelocity = config.getScaledMinimumFlingVelocity();
		mMaximumVelocity = config.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(getContext());
	}
	
	public void setCanCollapse(boolean bCanCollapse){
		mCanCollapse = bCanCollapse;
	}
	
	public void setShowSelect(boolean bShow){
		mShowSelect = bShow;
	}

	public void setOnCollapseListener(OnCollapseListener l){
    	mOnCollapseListener = l;
    }
	
	public void setOnDayViewUpdater(OnDayViewUpdater updater){
		mOnDayViewUpdater = updater;
	}
	
	public void setOnWeekViewUpdater(OnWeekViewUpdater updater){
		mOnWeekViewUpdater = updater;
	}
	
	public void setOnDayClickListener(OnDayClickListener l){
		mOnDayClickListener = l;
	}
	
	public void setMinTime(long time){
		mMinTime = time;
	}
	
	public void setDate(Date date){
		mDate = date;
		Calendar cal = mCalendarTemp;
		// Today is taken from XApplication.getFixSystemTime, not from the device clock directly.
		Calendar calToday = DateUtils.ThreadLocalCalendar2.get();
		calToday.setTimeInMillis(XApplication.getFixSystemTime());
		
		int todayYear = calToday.get(Calendar.YEAR);
		int todayMonth = calToday.get(Calendar.MONTH);
		int todayDay = calToday.get(Calendar.DAY_OF_MONTH);
		
		cal.setTime(date);
		WUtils.setZeroClock(cal);
		int curMonth = cal.get(Calendar.MONTH);
		int curYear = cal.get(Calendar.YEAR);
		int curWeek = 0;
		int curDay = cal.get(Calendar.DAY_OF_MONTH);
		
		// Steps back from the 1st to the Monday of its week; Sunday is moved to 8 so it counts as
		// the last day. Example: 1st on Wednesday (4) adds -2; 1st on Sunday (8) adds -6; 1st on
		// Monday adds 0.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		if(firstDayOfWeek==Calendar.SUNDAY){
			firstDayOfWeek += 7;
		}
		cal.add(Calendar.DAY_OF_MONTH, -firstDayOfWeek + Calendar.MONDAY);
		
		ViewGroup weekGroup = mWeekViewGroup;
		// Six rows cover the worst case: a 31-day month starting on Sunday needs rows for days 1,
		// 2-8, 9-15, 16-22, 23-29 and 30-31.
		for(int index=0;index<6;++index){
			ViewGroup weekView = (ViewGroup)weekGroup.getChildAt(index);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			if(mOnWeekViewUpdater!=null){
				mOnWeekViewUpdater.onUpdateWeekView(cal.getTimeInMillis(), weekView);
			}
			// A row is shown unless its Monday lies in a later month; a row starting on the 1st of
			// the next month is hidden.
			if(year<curYear || year==curYear && month<=curMonth){
				weekView.setVisibility(View.VISIBLE);
				for(int i=0;i<7;++i){
					DayInfo di = new DayInfo();
					di.mTime = cal.getTimeInMillis();
					View v = weekView.getChildAt(i);
					v.setOnClickListener(this);
					TextView tv = (TextView)v.findViewById(R.id.tvDay);
					int day = cal.get(Calendar.DAY_OF_MONTH);
					tv.setText(String.valueOf(day));
					
					// Year and month are refreshed after each step, so a row spanning two months
					// colours each cell by its own month.
					final boolean bMonthEqual = year==curYear && month==curMonth;
					if(bMonthEqual){
						tv.setTextColor(mNormalColor);
					}else{
						tv.setTextColor(mNotInCurrentMonthColor);
					}
					// Only a cell inside the shown month can be selected, so the same day number
					// in an adjacent month is not marked.
					final boolean bSelect = bMonthEqual && curDay == day;
					final boolean bToday = todayYear == year && todayMonth == month
							&& todayDay == day;
					if(mShowSelect){
						if(bSelect){
							tv.setBackgroundResource(mSelectBg);
							tv.setTextColor(mSelectColor);
						}else if(bToday){
							tv.setBackgroundResource(mTodayBg);
						}else{
							tv.setBackgroundResource(0);
						}
					}else{
						tv.setBackgroundResource(0);
					}
					
					ImageView viewDot = (ImageView)v.findViewById(R.id.ivDot);
					viewDot.setImageResource(bSelect ? mDotSelectBg : mDotBg);
					if(bSelect){
						// Records the row of the selected cell; it stays 0 if no cell matches.
						curWeek = index;
					}
					// The tag is the only link from a cell back to its date, read by onClick and
					// updateTextColor.
					v.setTag(R.id.tvDay, di);	
					// Runs after the colours are set so greying overrides them, including the
					// selected colour.
					checkMinTime(tv, di.mTime, bToday);
					// Called last so the updater can override the default styling.
					if(mOnDayViewUpdater!=null){
						mOnDayViewUpdater.onUpdateDayView(cal.getTimeInMillis(), v);
					}
					cal.add(Calendar.DAY_OF_MONTH, 1);
					year = cal.get(Calendar.YEAR);
					month = cal.get(Calendar.MONTH);
				}
			}else{
				weekView.setVisibility(View.GONE);
				// Hidden rows still advance seven days so cal stays aligned with the row index.
				cal.add(Calendar.DAY_OF_MONTH, 7);
			}
		}
		// Example with 40dp at density 2 (80px) and curWeek 2: top becomes -160 and bottom -240,
		// leaving only row 2 visible.
		mMinPaddingTop = calculateMinPaddingTop(curWeek);
		mMinPaddingBottom = calculateMinPaddingBottom(curWeek);
	}
	
	/**
	 * Assumes each week row is 40dp tall; the result is the height of the rows above the selected
	 * one, negated.
	 */
	public int calculateMinPaddingTop(int curWeek){
		return -SystemUtils.dipToPixel(getContext(), 40) * curWeek;
	}
	
	public int calculateMinPaddingBottom(int curWeek){
		return -SystemUtils.dipToPixel(getContext(), 40)*(5-curWeek);
	}
	
	@Override
	public void onClick(View v) {
		// Compares the clicked day with the day of mMinTime, so any day on or after that day
		// counts, whatever its time.
		DayInfo di = (DayInfo)v.getTag(R.id.tvDay);
		Calendar cal = DateUtils.ThreadLocalCalendar.get();
		cal.setTimeInMillis(mMinTime);
		WUtils.setZeroClock(cal);
		if(di.mTime>=cal.getTimeInMillis()){
			mCalendarTemp.setTime(mDate);
			cal.setTimeInMillis(di.mTime);
			if(mCalendarTemp.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
					&&mCalendarTemp.get(Calendar.MONTH) == cal.get(Calendar.MONTH)){
				mDate.setTime(di.mTime);
			}else if(mCalendarTemp.compareTo(cal)>0){
				cal.add(Calendar.MONTH, 1);
				mDate.setTime(cal.getTimeInMillis());
			}else{
				cal.add(Calendar.MONTH, -1);
				mDate.setTime(cal.getTimeInMillis());
			}
			if(mShowSelect){
				updateTextColor(isCollapse());
			}
			if(mOnDayClickListener!=null){
				// The listener receives the clicked cell's own time, not the adjusted mDate.
				mOnDayClickListener.onDayClicked(di.mTime);
			}
		}
	}
	
	public int getMinPaddingTop(){
		return mMinPaddingTop;
	}
	
	public int getMinPaddingBottom(){
		return mMinPaddingBottom;
	}
    
	public long getTime(){
		return mDate.getTime();
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCanCollapse) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleTouchDown(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once the move is a vertical drag, intercepting takes the gesture from the
                    // day cells so later moves come to onTouchEvent.
                    if (handleTouchMove(ev)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleTouchCancel(ev);
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanCollapse) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true keeps the rest of the gesture coming here when no day cell
                    // took the down event.
                    return handleTouchDown(event);
                case MotionEvent.ACTION_MOVE:
                    return handleTouchMove(event);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleTouchCancel(event);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
    
    public boolean handleTouchDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mLastY = mDownY;
        mHandleTouch = false;
        mCheckTouch = true;
        mIsInTouch = true;
        // Stops any running animation so the drag starts from the current paddings.
        mScroller.forceFinished(true);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(event);
        return true;
    }
    
    public boolean handleTouchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean bRet = false;
        mVelocityTracker.addMovement(event);
        // Each padding moves by the finger's step since the last event; a padding stops moving
        // once it passes its limit, but one step may overshoot it.
        if (mHandleTouch) {
            float disY = y - mLastY;
            // Dragging down expands: only paddings still below 0 grow.
            if (disY > 0) {
                int paddingTop = mWeekViewGroup.getPaddingTop();
                if (paddingTop < 0) {
                    paddingTop += disY;
                }
                int paddingBottom = getCurPaddingBottom();
                if (paddingBottom < 0) {
                    paddingBottom += disY;
                }
                setPadding(paddingTop, paddingBottom);
                if (mOnCollapseListener != null) {
                    mOnCollapseListener.onPaddingChanged(paddingTop, paddingBottom);
                }
            } else {
                // Dragging up collapses: only paddings still above their minimum shrink, so the
                // top stops first when the selected row is near the top.
                int paddingTop = mWeekViewGroup.getPaddingTop();
                if (paddingTop > mMinPaddingTop) {
                    paddingTop += disY;
                }
                int paddingBottom = getCurPaddingBottom();
                if (paddingBottom > mMinPaddingBottom) {
                    paddingBottom += disY;
                }
                setPadding(paddingTop, paddingBottom);
                if (mOnCollapseListener != null) {
                    mOnCollapseListener.onPaddingChanged(paddingTop, paddingBottom);
                }
            }
            bRet = true;
        } else if (mCheckTouch) {
            float disY = Math.abs(y - mDownY);
            float disX = Math.abs(x - mDownX);
            if (disY > mTouchSlot || disX > mTouchSlot) {
                if (disY > Math.abs(x - mDownX)) {
                    mHandleTouch = true;
                    bRet = true;
                } else {
                    mCheckTouch = false;
                }
            }
        }
        // Updated on every move so the next step is measured from here, even before the drag is
        // owned.
        mLastY = y;
        return bRet;
    }
    
    public void handleTouchCancel(MotionEvent event) {
        // Cleared first because both animation methods refuse to start while a finger is down.
        mIsInTouch = false;
        if (mHandleTouch) {
            // Velocity is in pixels per second, capped at the system maximum; a positive value
            // means a downward fling.
            mVelocityTracker.computeCurrentVelocity(1000,mMaximumVelocity);
            if (Math.abs(mVelocityTracker.getYVelocity()) > mMinimumVelocity) {
                if (mVelocityTracker.getYVelocity() > 0) {
                    expandWithAnim();
                } else {
                    collapseWithAnim();
                }
            } else {
                // Without a fling, the half-way point decides. Example: minimum top -240 and top
                // -150, which is below -120, so it collapses; when the top is 0 the bottom padding
                // is compared instead.
                int paddingBottom = getCurPaddingBottom();
                boolean bCollapse = false;
                int paddingTop = mWeekViewGroup.getPaddingTop();
                if (paddingTop < 0) {
                    bCollapse = paddingTop < mMinPaddingTop / 2;
                } else if (paddingBottom < 0) {
                    bCollapse = paddingBottom < mMinPaddingBottom / 2;
                }
                if (bCollapse) {
                    collapseWithAnim();
                } else {
                    expandWithAnim();
                }
            }
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    
    /**
     * Restyles the cells as collapsed even when the paddings are already at their minimum; the
     * listener is told only if the paddings changed.
     */
    public void collapse(boolean bNotify) {
        updateTextColor(true);
        if (canCollapse()) {
            setPadding(mMinPaddingTop, mMinPaddingBottom);
            if (bNotify) {
                if (mOnCollapseListener != null) {
                	mOnCollapseListener.onViewChanged(true);
                	mOnCollapseListener.onPaddingChanged(mMinPaddingTop, mMinPaddingBottom);
                }
            }
        }
    }
    
    /**
     * Negative top padding on the container lifts the rows; negative bottom padding on this view
     * trims the space below.
     */
    protected void setPadding(int paddingTop, int paddingBottom) {
        mWeekViewGroup.setPadding(0, paddingTop, 0, 0);
        setPadding(0, 0, 0, paddingBottom);
    }
    
    public void collapseWithAnim() {
        if (canCollapse() && !mIsInTouch) {
            // Scrolls from the current paddings to the minimum ones; run then applies each frame.
            mScroller.startScroll(mWeekViewGroup.getPaddingTop(), getCurPaddingBottom(),
                    mMinPaddingTop - mWeekViewGroup.getPaddingTop(),
                    mMinPaddingBottom - getCurPaddingBottom());
            ViewCompat.postOnAnimation(this, this);
        }
    }
    
    /**
     * True only when collapsing is enabled and at least one padding is not yet at its minimum.
     */
    protected boolean canCollapse() {
        return mCanCollapse && (mWeekViewGroup.getPaddingTop() != mMinPaddingTop
                || getCurPaddingBottom() != mMinPaddingBottom);
    }
    
    protected int getCurPaddingBottom() {
        return getPaddingBottom();
    }
    
    /**
     * Expanding ignores mCanCollapse and only checks that some padding is not 0.
     */
    public void expand(boolean bNotify) {
        if (canExpand()) {
            setPadding(0, 0);
            if (bNotify) {
                if (mOnCollapseListener != null) {
                	mOnCollapseListener.onViewChanged(false);
                	mOnCollapseListener.onPaddingChanged(0, 0);
                }
            }
        }
    }
    
    public void expandWithAnim() {
        if (canExpand() && !mIsInTouch) {
            mScroller.startScroll(mWeekViewGroup.getPaddingTop(), getCurPaddingBottom(), 0 - mWeekViewGroup.getPaddingTop(), 0 - getCurPaddingBottom());
            ViewCompat.postOnAnimation(this, this);
        }
    }
    
    protected boolean canExpand() {
        return  getCurPaddingBottom() != 0
                || mWeekViewGroup.getPaddingTop() != 0;
    }
    
    /**
     * Counts as collapsed as soon as either padding is negative, including part-way through a
     * drag.
     */
    public boolean isCollapse() {
        return  mWeekViewGroup.getPaddingTop() < 0 || getCurPaddingBottom() < 0;
    }
    
    /**
     * Relies on the DayInfo tags set by setDate, so setDate must have run first.
     */
    protected void updateTextColor(boolean bCollapse) {
        long curTime = getTime();
        if (bCollapse) {
        	ViewGroup weekGroup = mWeekViewGroup;
			for(int index=0;index<6;++index){
				ViewGroup weekView = (ViewGroup)weekGroup.getChildAt(index);
				// Stops at the first hidden row; hidden rows only follow visible ones.
				if(weekView.getVisibility()!=View.VISIBLE){
					return;
				}
				for(int i=0;i<7;++i){
					View v = weekView.getChildAt(i);
					DayInfo di = (DayInfo)v.getTag(R.id.tvDay);
		            TextView tv = (TextView)v.findViewById(R.id.tvDay);
		            ImageView dot = (ImageView)v.findViewById(R.id.ivDot);
		            // Collapsed rows use the normal colour for every cell regardless of month, and
		            // days before mMinTime are not greyed here.
		            if (DateUtils.isDateDayEqual(di.mTime, curTime)) {
		            	tv.setBackgroundResource(mSelectBg);
		                tv.setTextColor(mSelectColor);
		                dot.setImageResource(mDotSelectBg);
		            } else if (DateUtils.isDateDayEqual(XApplication.getFixSystemTime(), di.mTime)) {
		            	tv.setBackgroundResource(mTodayBg);
		                tv.setTextColor(mNormalColor);
		                dot.setImageResource(mDotBg);
		            } else {
		            	tv.setBackgroundResource(0);
		            	tv.setTextColor(mNormalColor);
		            	dot.setImageResource(mDotBg);
		            }
		            if(mOnDayViewUpdater!=null){
		            	mOnDayViewUpdater.onUpdateDayView(di.mTime, v);
		            }
				}
			}
        }else{
        	ViewGroup weekGroup = mWeekViewGroup;
			for(int index=0;index<6;++index){
				ViewGroup weekView = (ViewGroup)weekGroup.getChildAt(index);
				if(weekView.getVisibility()!=View.VISIBLE){
					break;
				}
				for(int i=0;i<7;++i){
					View v = weekView.getChildAt(i);
					DayInfo di = (DayInfo)v.getTag(R.id.tvDay);
		            TextView tv = (TextView)v.findViewById(R.id.tvDay);
		            ImageView dot = (ImageView)v.findViewById(R.id.ivDot);
					boolean bSelect = DateUtils.isDateDayEqual(di.mTime, curTime);
		            boolean bToday = DateUtils.isDateDayEqual(XApplication.getFixSystemTime(), di.mTime);
		            if (bSelect) {
		            	tv.setBackgroundResource(mSelectBg);
		                tv.setTextColor(mSelectColor);
		                dot.setImageResource(mDotSelectBg);
		            } else if (bToday) {
		            	tv.setBackgroundResource(mTodayBg);
		                tv.setTextColor(mNormalColor);
		                dot.setImageResource(mDotBg);
		            } else {
		            	// Neither selected nor today: text is dimmed when the cell lies outside
		            	// the month of mDate.
		            	Calendar cal = mCalendarTemp;
		                cal.setTimeInMillis(di.mTime);
		                
		                Calendar cal1 = DateUtils.ThreadLocalCalendar.get();
		                cal1.setTimeInMillis(curTime);
		                if (cal.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) 
		                		&& cal.get(Calendar.MONTH) == cal1.get(Calendar.MONTH)) {
		                    tv.setTextColor(mNormalColor);
		                } else {
		                    tv.setTextColor(mNotInCurrentMonthColor);
		                }
		            	tv.setBackgroundResource(0);
		            	dot.setImageResource(mDotBg);
		            }
		            // Keeps the collapse target on the row of the current selection, which onClick
		            // may have moved.
		            if(bSelect){
		            	mMinPaddingTop = calculateMinPaddingTop(index);
		            	mMinPaddingBottom = calculateMinPaddingBottom(index);
		            }
		            checkMinTime(tv, di.mTime, bToday);
		            if(mOnDayViewUpdater!=null){
		            	mOnDayViewUpdater.onUpdateDayView(di.mTime, v);
		            }
				}
			}
        }
    }
    
    /**
     * Compares the cell's time with the raw mMinTime, so the day holding mMinTime is greyed when
     * that time falls after the cell's time.
     */
    protected void checkMinTime(TextView tv,long time,boolean bToday){
    	if(!bToday && time <= mMinTime){
    		tv.setTextColor(mNotInCurrentMonthColor);
    	}
    }
    
    @Override
    public void run() {
        // Each frame applies the Scroller's current x and y as top and bottom padding and posts
        // the next frame.
        if (mScroller.computeScrollOffset()) {
            setPadding(mScroller.getCurrX(), mScroller.getCurrY());
            if (mOnCollapseListener != null) {
            	mOnCollapseListener.onPaddingChanged(mScroller.getCurrX(), mScroller.getCurrY());
            }
            ViewCompat.postOnAnimation(this, this);
        } else {
            // Runs once, when the scroll finishes: rows get the colours of the final state and the
            // listener learns that state.
            boolean bCollapse = isCollapse();
            updateTextColor(bCollapse);
            if (mOnCollapseListener != null) {
            	mOnCollapseListener.onViewChanged(bCollapse);
            }
        }
    }
	
	/**
	 * Called for every row, hidden ones included, with the time of the row's Monday.
	 */
	public interface OnWeekViewUpdater{
		public void onUpdateWeekView(long time,View weekView);
	}
	
	/**
	 * Called after the default styling of a cell, so changes made here win.
	 */
	public interface OnDayViewUpdater{
		public void onUpdateDayView(long time,View dayView);
	}
	
	/**
	 * onPaddingChanged follows every drag step and animation frame; onViewChanged reports the
	 * final state.
	 */
	public interface OnCollapseListener{
		public void onPaddingChanged(int paddingTop, int paddingBottom);
        public void onViewChanged(boolean isCollapsed);
	}
	
	public interface OnDayClickListener{
		public void onDayClicked(long time);
	}
	
	/**
	 * Tag stored on each day cell holding the cell's time as taken from the calendar in setDate.
	 */
	private static class DayInfo{
		public long mTime;
	}
}
