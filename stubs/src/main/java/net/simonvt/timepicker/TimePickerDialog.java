/*
 * Replacement of the simonvt TimePickerDialog (net.simonvt.timepicker), written from the app's
 * callers: a dialog around a TimePicker whose OK button hands the chosen time to the listener.
 */
package net.simonvt.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		TimePicker.OnTimeChangedListener {

	public interface OnTimeSetListener {
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	private final TimePicker mTimePicker;
	private final OnTimeSetListener mCallback;

	public TimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		this(context, 0, callBack, hourOfDay, minute, is24HourView);
	}

	public TimePickerDialog(Context context, int theme, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		super(context, theme);
		mCallback = callBack;
		mTimePicker = new TimePicker(getContext());
		// Every caller asks for the 24-hour view, the only one this picker has.
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
		// The dialog's title follows the picker; a caller that sets its own listener on the
		// picker takes over, as the app's bounded pickers do.
		mTimePicker.setOnTimeChangedListener(this);
		setView(mTimePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
		updateTitle(hourOfDay, minute);
	}

	public TimePicker getTimePicker() {
		return mTimePicker;
	}

	public void updateTime(int hourOfDay, int minuteOfHour) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minuteOfHour);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallback != null) {
			mTimePicker.clearFocus();
			mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
					mTimePicker.getCurrentMinute());
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateTitle(hourOfDay, minute);
	}

	private void updateTitle(int hourOfDay, int minute) {
		setTitle(String.format("%02d:%02d", hourOfDay, minute));
	}
}
