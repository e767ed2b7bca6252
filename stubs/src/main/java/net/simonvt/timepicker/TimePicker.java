/*
 * Replacement of the simonvt TimePicker (net.simonvt.timepicker), written from the app's callers:
 * 24-hour hour and minute spinners whose hours and minutes can each be bounded.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Holds the time only in its two spinners. A scroll by the user reaches the listener, as does a
 * setCurrentHour or setCurrentMinute call that changes the value. A new bound that moves the value
 * through applyRange does not. The library's TimePicker also offers a 12-hour mode with an AM/PM
 * spinner and setIs24HourView; this stub has none of these.
 */
public class TimePicker extends LinearLayout {

	public interface OnTimeChangedListener {
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}

	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;

	private int mMinHour = 0;
	private int mMaxHour = 23;
	private int mMinMinute = 0;
	private int mMaxMinute = 59;

	private OnTimeChangedListener mOnTimeChangedListener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		};
		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyTimeChanged();
			}
		};
		mHourSpinner = new NumberPicker(context);
		mMinuteSpinner = new NumberPicker(context);
		for (NumberPicker spinner : new NumberPicker[] { mHourSpinner, mMinuteSpinner }) {
			spinner.setFormatter(twoDigits);
			spinner.setOnValueChangedListener(onChange);
			addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		mHourSpinner.setMinValue(0);
		mHourSpinner.setMaxValue(23);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setMaxValue(59);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		mOnTimeChangedListener = onTimeChangedListener;
	}

	public Integer getCurrentHour() {
		return mHourSpinner.getValue();
	}

	public void setCurrentHour(Integer currentHour) {
		if (currentHour == null || currentHour.equals(getCurrentHour())) {
			return;
		}
		mHourSpinner.setValue(currentHour);
		notifyTimeChanged();
	}

	public Integer getCurrentMinute() {
		return mMinuteSpinner.getValue();
	}

	public void setCurrentMinute(Integer currentMinute) {
		if (currentMinute == null || currentMinute.equals(getCurrentMinute())) {
			return;
		}
		mMinuteSpinner.setValue(currentMinute);
		notifyTimeChanged();
	}

	public void setMinHour(int minHour) {
		mMinHour = minHour;
		applyRange(mHourSpinner, mMinHour, mMaxHour);
	}

	public void setMaxHour(int maxHour) {
		mMaxHour = maxHour;
		applyRange(mHourSpinner, mMinHour, mMaxHour);
	}

	public void setMinMinute(int minMinute) {
		mMinMinute = minMinute;
		applyRange(mMinuteSpinner, mMinMinute, mMaxMinute);
	}

	public void setMaxMinute(int maxMinute) {
		mMaxMinute = maxMinute;
		applyRange(mMinuteSpinner, mMinMinute, mMaxMinute);
	}

	/** Bounds a spinner; a value outside the new bounds moves to the nearest one. */
	private static void applyRange(NumberPicker spinner, int min, int max) {
		int value = Math.max(min, Math.min(max, spinner.getValue()));
		spinner.setMinValue(Math.min(min, spinner.getMinValue()));
		spinner.setMaxValue(max);
		spinner.setMinValue(min);
		spinner.setValue(value);
	}

	private void notifyTimeChanged() {
		if (mOnTimeChangedListener != null) {
			mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
		}
	}
}
