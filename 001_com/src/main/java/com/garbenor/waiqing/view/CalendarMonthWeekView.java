/*
 * A horizontally paged calendar that shows one week per page when collapsed or one month per page
 * when expanded, with every page dated from a single anchor time. MyPagerAdapter gives 200 pages
 * and dates page nPos as mMiddlePageTime shifted by nPos minus 100 weeks or months; resetAdapter
 * rebuilds all pages around a new anchor at page 100. Each MonthView page reports collapse
 * changes, day and week drawing and day clicks back here, and they are passed on to listeners held
 * in mPluginHelper or in single fields. Page selection and day clicks end in notifyTimeChange,
 * which updates the optional date TextView and the time-choose listeners.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.PluginHelper;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.MonthView.OnDayClickListener;
import com.garbenor.waiqing.view.MonthView.OnWeekViewUpdater;
import com.garbenor.waiqing_core.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarMonthWeekView extends ViewPager implements MonthView.OnCollapseListener,
																MonthView.OnDayViewUpdater, 
																MonthView.OnWeekViewUpdater,
																MonthView.OnDayClickListener{
	
	/**
	 * Anchor time for page getCount()/2; getCurrentTime also returns it while the current page has
	 * no view yet.
	 */
	private long mMiddlePageTime = XApplication.getFixSystemTime();
	private TextView mDateTextView;
	private CommonPagerAdapter mAdapter;
	private boolean mIsCollapse = true;
	private boolean mCanCollapse = true;
	private boolean mShowSelect = true;
	private int mMonthHeight;
	private MyOnPageChangeListener mMyOnPageChangeListener;
	private PluginHelper<Object> mPluginHelper = new PluginHelper<Object>();
	private OnPageChangeListener mOnPageChangeListener;
	private OnDayClickListener mOnDayClickListener;
	private OnWeekViewUpdater  mOnWeekViewUpdater;
	private long			   mMinTime;
	
	public CalendarMonthWeekView(Context context){
		super(context);
		init();
	}
	
	public CalendarMonthWeekView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	/**
	 * Starting on page 100 leaves about 100 weeks or months of paging either way before the pager
	 * re-centres. The internal listener goes to super so the overridden setOnPageChangeListener
	 * cannot replace it.
	 */
	public void init(){
		setAdapter(mAdapter = new MyPagerAdapter());
		setCurrentItem(mAdapter.getCount() / 2, false);
		mMonthHeight = WUtils.dipToPixel(240);
		super.setOnPageChangeListener(mMyOnPageChangeListener = new MyOnPageChangeListener());
	}
	
	public CalendarMonthWeekView setDateTextView(TextView textView){
		mDateTextView = textView;
		updateDate();
		return this;
	}
	
	public CalendarMonthWeekView addOnTimeChooseListener(OnTimeChooseListener l){
		mPluginHelper.addManager(l);
		return this;
	}
	
	public CalendarMonthWeekView addOnCollapseChangeListener(OnCollapseChangeListener l){
		mPluginHelper.addManager(l);
		return this;
	}
	
	public CalendarMonthWeekView addOnDayViewUpdater(MonthView.OnDayViewUpdater l){
		mPluginHelper.addManager(l);
		return this;
	}
	
	public CalendarMonthWeekView setOnWeekViewUpdater(MonthView.OnWeekViewUpdater onWeekViewUpdater){
		mOnWeekViewUpdater = onWeekViewUpdater;
		return this;
	}
	
	public CalendarMonthWeekView setOnDayClickListener(MonthView.OnDayClickListener onDayClickListener){
		mOnDayClickListener = onDayClickListener;
		return this;
	}
	
	/**
	 * Only pages that getView builds after this call receive the value; pages already built keep
	 * the old one until the adapter is reset.
	 */
	public CalendarMonthWeekView setMinTime(long min_time){
		mMinTime = WUtils.getDayZeroClockMillis(min_time);
		return this;
	}
	
	public long getMinTime(){
		return mMinTime;
	}
	
	/**
	 * Keeps the caller's listener aside; MyOnPageChangeListener stays attached to the pager and
	 * forwards each callback to it.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener l) {
		mOnPageChangeListener = l;
	}
	
	public void setIsCollapse(boolean bCollapse){
		mIsCollapse = bCollapse;
		resetAdapter();
	}
	
	/**
	 * Like setShowSelect, this reaches only pages that getView creates later, since no rebuild is
	 * triggered here.
	 */
	public void setCanCollapse(boolean bCanCollapse){
		mCanCollapse = bCanCollapse;
	}
	
	public void setShowSelect(boolean bShowSelect){
		mShowSelect = bShowSelect;
    }
    
	/**
	 * One page switching between week and month view changes the mode for the whole pager, so all
	 * pages are rebuilt around the current page's time before the collapse listeners are told.
	 */
	@Override
	public void onViewChanged(boolean bCollapse) {
		mIsCollapse = bCollapse;
		resetAdapter();
		for(OnCollapseChangeListener l : mPluginHelper.getManagers(OnCollapseChangeListener.class)){
			l.onCollapseChanged(bCollapse);
		}
	}

	@Override
	public void onUpdateDayView(long time, View v) {
		for(MonthView.OnDayViewUpdater ldv : mPluginHelper.getManagers(MonthView.OnDayViewUpdater.class)){
			ldv.onUpdateDayView(time, v);
		}
	}

	@Override
	public void onUpdateWeekView(long time, View v) {
		if (mOnWeekViewUpdater != null) {
			mOnWeekViewUpdater.onUpdateWeekView(time, v);
		}
	}

	/**
	 * With a day-click listener set, the click is handed over and nothing else happens. Otherwise
	 * a day outside the current page's month either re-anchors the pager (week mode) or loads the
	 * neighbour pages and scrolls one page toward it (month mode). A day in the same month only
	 * redates the neighbours and moves the anchor.
	 */
	@Override
	public void onDayClicked(long time) {
		if (mOnDayClickListener == null) {
			Calendar calendar = DateUtils.ThreadLocalCalendar.get();
			calendar.setTimeInMillis(time);
			Calendar firstTime = DateUtils.ThreadLocalCalendar2.get();
			long lTime = getCurrentTime();
			firstTime.setTimeInMillis(lTime);
			if (firstTime.get(Calendar.YEAR) != calendar.get(Calendar.YEAR) || firstTime.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
				if (mIsCollapse) {
					resetAdapter(time);
					notifyTimeChange(time);
				} else {
					// When the clicked day is earlier, page current-1 becomes the current page
					// after the scroll. Page current+1 then sits two pages past it, so it gets the
					// day plus two months.
					if (firstTime.compareTo(calendar) > 0) {
						MonthView preMonthView = (MonthView) mAdapter.findViewFromPos(getCurrentItem() - 1);
						if (preMonthView != null) {
							setDate(preMonthView, time);
						}
						MonthView nextMonthView = (MonthView) mAdapter.findViewFromPos(getCurrentItem() + 1);
						if (nextMonthView != null) {
							calendar.add(Calendar.MONTH, 2);
							setDate(nextMonthView, calendar.getTimeInMillis());
						}
						setCurrentItem(getCurrentItem() - 1, true);
					} else {
						MonthView preMonthView = (MonthView) mAdapter.findViewFromPos(getCurrentItem() + 1);
						if (preMonthView != null) {
							preMonthView.setDate(new Date(time));
						}
						MonthView nextMonthView = (MonthView) mAdapter.findViewFromPos(getCurrentItem() - 1);
						if (nextMonthView != null) {
							calendar.add(Calendar.MONTH, -2);
							setDate(nextMonthView, calendar.getTimeInMillis());
						}
						setCurrentItem(getCurrentItem() + 1, true);
					}
				}
			} else {
				// Neighbours are redated one week or one month away from the clicked day,
				// depending on the mode, so the pages beside the current one follow on from it.
				MonthView monthView = (MonthView) mAdapter.findViewFromPos(getCurrentItem() - 1);
				if (monthView != null) {
					if (mIsCollapse) {
						calendar.add(Calendar.WEEK_OF_YEAR, -1);
					} else {
						calendar.add(Calendar.MONTH, -1);
					}
					setDate(monthView, calendar.getTimeInMillis());
				}
				MonthView nextMonthView = (MonthView) mAdapter.findViewFromPos(getCurrentItem() + 1);
				if (nextMonthView != null) {
					calendar.setTimeInMillis(time);
					if (mIsCollapse) {
						calendar.add(Calendar.WEEK_OF_YEAR, 1);
					} else {
						calendar.add(Calendar.MONTH, 1);
					}
					setDate(nextMonthView, calendar.getTimeInMillis());
				}
				calendar.setTimeInMillis(time);
				firstTime.setTimeInMillis(time);
				// The middle page is anchored so that the current page maps to the clicked day,
				// so later rebuilds keep the same pages but select this day.
				int nOffset = mAdapter.getCount() / 2 - getCurrentItem();
				if (mIsCollapse) {
					firstTime.add(Calendar.WEEK_OF_YEAR, nOffset);
				} else {
					firstTime.add(Calendar.MONTH, nOffset);
				}
				mMiddlePageTime = firstTime.getTimeInMillis();
				notifyTimeChange(time);
			}
		} else {
			mOnDayClickListener.onDayClicked(time);
		}
	}
	
	protected void setDate(MonthView v,long time){
		v.setDate(new Date(time));
		if(mIsCollapse){
			v.collapse(false);
		}else{
			v.expand(false);
		}
	}
	
	@Override
	public void onPaddingChanged(int pt,int pb) {
		updateHeight(pt, pb);
	}
	
	private void resetAdapter(){
		long time = getCurrentTime();
		resetAdapter(time);
	}
	
	/**
	 * Redates the current page and its two neighbours with the time each already shows, so their
	 * content is redrawn without moving the anchor. Only in week mode is the collapsed state
	 * reapplied, through setDate.
	 */
	public void updateMonthView() {
		View currentView = mAdapter.findViewFromPos(getCurrentItem());
		if (currentView != null && mIsCollapse) {
			MonthView monthView = (MonthView) currentView;
			setDate(monthView, monthView.getTime());
		} else if (currentView != null && !mIsCollapse) {
			((MonthView) currentView).setDate(new Date(((MonthView) currentView).getTime()));
		}

		currentView = mAdapter.findViewFromPos(getCurrentItem() - 1);
		if (currentView != null && mIsCollapse) {
			MonthView monthView = (MonthView) currentView;
			setDate(monthView, monthView.getTime());
		} else if (currentView != null && !mIsCollapse) {
			((MonthView) currentView).setDate(new Date(((MonthView) currentView).getTime()));
		}

		currentView = mAdapter.findViewFromPos(getCurrentItem() + 1);
		if (currentView != null && mIsCollapse) {
			MonthView monthView = (MonthView) currentView;
			setDate(monthView, monthView.getTime());
		} else if (currentView != null && !mIsCollapse) {
			((MonthView) currentView).setDate(new Date(((MonthView) currentView).getTime()));
		}
	}
	
	/**
	 * Detaching and reattaching the adapter makes the pager drop its pages and call getView again
	 * with the new anchor. The internal listener is removed while jumping to page 100, so the jump
	 * does not run onPageSelected, which would notify a time change and could reset again.
	 */
	public void resetAdapter(long middleTime){
		mMiddlePageTime = middleTime;
		setAdapter(null);
		setAdapter(mAdapter);
		super.setOnPageChangeListener(null);
		setCurrentItem(mAdapter.getCount() / 2, false);
		super.setOnPageChangeListener(mMyOnPageChangeListener);
	}
	
	/**
	 * Height is the 240-dip base converted in init plus the given padding. getView passes the
	 * page's minimum padding in week mode and zero in month mode.
	 */
	public void updateHeight(int pt,int pb){
		WUtils.setViewLayoutParamsHeight(this, mMonthHeight + pt + pb);
	}
	
	public void updateDate(){
		long time = getCurrentTime();
		updateDate(time);
	}
	
	public long getCurrentTime(){
		long time;
		View v = mAdapter.findViewFromPos(getCurrentItem());
		if(v != null){
			MonthView mv = (MonthView) v;
			time = mv.getTime();
		}else{
			time = mMiddlePageTime;
		}
		return time;
	}
	
	public void setCurrentTime(long time){
		resetAdapter(time);
		notifyTimeChange(time);
	}
	
	protected void notifyTimeChange(long time){
		updateDate(time);
		for(OnTimeChooseListener l : mPluginHelper.getManagers(OnTimeChooseListener.class)){
			l.onTimeChoosed(time);
		}
	}
	
	/**
	 * The millisecond time is divided by 1000 before formatting, so DateFormatUtils.format
	 * receives seconds; nothing happens while no TextView is set.
	 */
	public void updateDate(long time){
		if(mDateTextView != null){
			String sDate = DateFormatUtils.format(time / 1000, DateFormatUtils.getYM());
			mDateTextView.setText(sDate);
		}
	}
	
	private class MyOnPageChangeListener implements OnPageChangeListener{
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		/**
		 * Reaching page 0 or the last page rebuilds the adapter around the current time, putting
		 * the pager back on page 100 so paging can go on in both directions.
		 */
		@Override
		public void onPageSelected(int position) {
			notifyTimeChange(getCurrentTime());
			
			if(position == 0 || position == mAdapter.getCount() -1){
				resetAdapter();
			}
			
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if(mOnPageChangeListener != null){
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}
	
	private class MyPagerAdapter extends CommonPagerAdapter{

		@Override
		public int getCount() {
			return 200;
		}

		@Override
		protected View getView(View convertView, int nPos, ViewGroup parent) {
			View v = SystemUtils.inflate(parent.getContext(), R.layout.calendar_month_view);
			MonthView mv = (MonthView) v;
			
			mv.setOnCollapseListener(CalendarMonthWeekView.this);
			mv.setOnDayViewUpdater(CalendarMonthWeekView.this);
			mv.setOnDayClickListener(CalendarMonthWeekView.this);
			mv.setOnWeekViewUpdater(CalendarMonthWeekView.this);
			mv.setShowSelect(mShowSelect);
			mv.setCanCollapse(mCanCollapse);
			mv.setMinTime(mMinTime);
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(mMiddlePageTime);
			if(mIsCollapse){
				cal.add(Calendar.WEEK_OF_YEAR, nPos - getCount() / 2);
			}else{
				cal.add(Calendar.MONTH, nPos - getCount() / 2);
			}
			mv.setDate(cal.getTime());
			
			// Only the page built as the current item sets the pager's height, so pages built
			// beside it do not resize it.
			boolean bCurPos = (getCurrentItem() == nPos);
			if(mIsCollapse){
				mv.collapse(false);
				if(bCurPos){
					updateHeight(mv.getMinPaddingTop(), mv.getMinPaddingBottom());
				}
			}else{
				mv.expand(false);
				if(bCurPos){
					updateHeight(0, 0);
				}
			}
			
			
			return v;
		}
	}
	
	public interface OnTimeChooseListener{
		public void onTimeChoosed(long time);
	}
	
	public interface OnCollapseChangeListener{
		public void onCollapseChanged(boolean bCollapse);
	}
}
