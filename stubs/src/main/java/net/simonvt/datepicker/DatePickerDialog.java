/*
 * Replacement of the simonvt DatePickerDialog (net.simonvt.datepicker), written from the app's
 * callers: a dialog around a DatePicker whose OK button hands the chosen date to the listener.
 */
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Updates its title on each date change through onDateChanged, using a fixed numeric
 * year-month-day format; the library's dialog formats its title for the locale with DateUtils.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		DatePicker.OnDateChangedListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	public DatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		this(context, 0, callBack, year, monthOfYear, dayOfMonth);
	}

	public DatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, theme);
		mCallBack = callBack;
		mDatePicker = new DatePicker(getContext());
		mDatePicker.init(year, monthOfYear, dayOfMonth, this);
		setView(mDatePicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
		updateTitle();
	}

	public DatePicker getDatePicker() {
		return mDatePicker;
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			mDatePicker.clearFocus();
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		updateTitle();
	}

	@Override
	public void show() {
		// The picker's bounds and hidden day column are set after construction.
		updateTitle();
		super.show();
	}

	private void updateTitle() {
		int month = mDatePicker.getMonth() + 1;
		if (mDatePicker.isDayViewShown()) {
			setTitle(String.format("%d-%02d-%02d", mDatePicker.getYear(), month,
					mDatePicker.getDayOfMonth()));
		} else {
			setTitle(String.format("%d-%02d", mDatePicker.getYear(), month));
		}
	}
}
