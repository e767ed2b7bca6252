/*
 * Replacement of the simonvt DatePicker (net.simonvt.datepicker), written from the app's callers:
 * year, month and day spinners kept inside an optional min and max date, with a day column that
 * can be hidden so that only a year and month are picked.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Keeps one Calendar as the picked date. Every spinner change and every setter goes through
 * setDate, which cuts the day to the month's length and the date to the min and max. Then
 * updateSpinners narrows each spinner to what that date allows. The library's picker orders its
 * spinners by the locale's date format and shows short month names. Here the order is always year,
 * month, day, and months are two-digit numbers.
 */
public class DatePicker extends LinearLayout {

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private static final int DEFAULT_START_YEAR = 1900;
	private static final int DEFAULT_END_YEAR = 2100;

	private final NumberPicker mYearSpinner;
	private final NumberPicker mMonthSpinner;
	private final NumberPicker mDaySpinner;

	private final Calendar mCurrentDate = Calendar.getInstance();
	private final Calendar mMinDate = Calendar.getInstance();
	private final Calendar mMaxDate = Calendar.getInstance();

	private OnDateChangedListener mOnDateChangedListener;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				int day = mDaySpinner.getValue();
				int month = mMonthSpinner.getValue();
				int year = mYearSpinner.getValue();
				setDate(year, month, day);
				updateSpinners();
				notifyDateChanged();
			}
		};
		mYearSpinner = addSpinner(context, onChange);
		mMonthSpinner = addSpinner(context, onChange);
		mMonthSpinner.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value + 1);
			}
		});
		mDaySpinner = addSpinner(context, onChange);

		mMinDate.clear();
		mMinDate.set(DEFAULT_START_YEAR, Calendar.JANUARY, 1);
		mMaxDate.clear();
		mMaxDate.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31, 23, 59, 59);
		updateSpinners();
	}

	private NumberPicker addSpinner(Context context, NumberPicker.OnValueChangeListener l) {
		NumberPicker spinner = new NumberPicker(context);
		spinner.setWrapSelectorWheel(false);
		spinner.setOnValueChangedListener(l);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return spinner;
	}

	public void init(int year, int monthOfYear, int dayOfMonth,
			OnDateChangedListener onDateChangedListener) {
		setDate(year, monthOfYear, dayOfMonth);
		updateSpinners();
		mOnDateChangedListener = onDateChangedListener;
	}

	public void updateDate(int year, int month, int dayOfMonth) {
		if (year == getYear() && month == getMonth() && dayOfMonth == getDayOfMonth()) {
			return;
		}
		setDate(year, month, dayOfMonth);
		updateSpinners();
		notifyDateChanged();
	}

	public int getYear() {
		return mCurrentDate.get(Calendar.YEAR);
	}

	public int getMonth() {
		return mCurrentDate.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return mCurrentDate.get(Calendar.DAY_OF_MONTH);
	}

	public long getMinDate() {
		return mMinDate.getTimeInMillis();
	}

	public long getMaxDate() {
		return mMaxDate.getTimeInMillis();
	}

	/** Earliest pickable date, in milliseconds; the current date moves up to it. */
	public void setMinDate(long minDate) {
		mMinDate.setTimeInMillis(minDate);
		if (mCurrentDate.before(mMinDate)) {
			mCurrentDate.setTimeInMillis(minDate);
		}
		updateSpinners();
	}

	/** Latest pickable date, in milliseconds; the current date moves down to it. */
	public void setMaxDate(long maxDate) {
		mMaxDate.setTimeInMillis(maxDate);
		if (mCurrentDate.after(mMaxDate)) {
			mCurrentDate.setTimeInMillis(maxDate);
		}
		updateSpinners();
	}

	/** Hides the day column, so that only the year and month are picked. */
	public void hideDayView() {
		mDaySpinner.setVisibility(GONE);
	}

	public boolean isDayViewShown() {
		return mDaySpinner.getVisibility() == VISIBLE;
	}

	private void setDate(int year, int month, int dayOfMonth) {
		mCurrentDate.set(Calendar.DAY_OF_MONTH, 1);
		mCurrentDate.set(Calendar.YEAR, year);
		mCurrentDate.set(Calendar.MONTH, month);
		int lastDay = mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		mCurrentDate.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, lastDay));
		if (mCurrentDate.before(mMinDate)) {
			mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
		} else if (mCurrentDate.after(mMaxDate)) {
			mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
		}
	}

	private void updateSpinners() {
		int year = getYear();
		int month = getMonth();
		boolean minYear = year == mMinDate.get(Calendar.YEAR);
		boolean maxYear = year == mMaxDate.get(Calendar.YEAR);
		boolean minMonth = minYear && month == mMinDate.get(Calendar.MONTH);
		boolean maxMonth = maxYear && month == mMaxDate.get(Calendar.MONTH);

		setRange(mYearSpinner, mMinDate.get(Calendar.YEAR), mMaxDate.get(Calendar.YEAR), year);
		setRange(mMonthSpinner, minYear ? mMinDate.get(Calendar.MONTH) : 0,
				maxYear ? mMaxDate.get(Calendar.MONTH) : 11, month);
		setRange(mDaySpinner, minMonth ? mMinDate.get(Calendar.DAY_OF_MONTH) : 1,
				maxMonth ? mMaxDate.get(Calendar.DAY_OF_MONTH)
						: mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH),
				getDayOfMonth());
	}

	private static void setRange(NumberPicker spinner, int min, int max, int value) {
		// Widen first so that the new bounds never cross the old ones.
		spinner.setMinValue(Math.min(min, spinner.getMinValue()));
		spinner.setMaxValue(max);
		spinner.setMinValue(min);
		spinner.setValue(value);
	}

	private void notifyDateChanged() {
		if (mOnDateChangedListener != null) {
			mOnDateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
		}
	}
}
