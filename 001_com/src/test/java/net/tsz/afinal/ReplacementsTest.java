package net.tsz.afinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garbenor.waiqing.R;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;
import net.tsz.afinal.annotation.view.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The outside libraries' replacements that jobs rest on: view injection by id name, the date picker. */
@RunWith(RobolectricTestRunner.class)
public class ReplacementsTest {

	static class Holder {
		@ViewInject(idString = "tvleft", click = "onTap")
		TextView mTitle;
		@ViewInject(idString = "shot")
		View mAbsent;
		int mTaps;

		void onTap(View v) {
			mTaps++;
		}
	}

	/** A field gets the view of the named id and its clicks; a field whose view is elsewhere keeps its value. */
	@Test
	public void viewsAreInjectedByIdName() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(a);
		TextView title = new TextView(a);
		title.setId(R.id.tvleft);
		root.addView(title);
		Holder h = new Holder();
		View kept = new View(a);
		h.mAbsent = kept;
		FinalActivity.initInjectedView(h, root);
		assertSame(title, h.mTitle);
		assertSame(kept, h.mAbsent);
		title.performClick();
		assertEquals(1, h.mTaps);
	}

	/** With the day hidden, the month turned past the latest date is held at it and handed to the listener. */
	@Test
	public void monthPickerHandsTheChosenDate() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] chosen = new int[3];
		DatePickerDialog d = new DatePickerDialog(a, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				chosen[0] = year;
				chosen[1] = monthOfYear;
				chosen[2] = dayOfMonth;
			}
		}, 2026, Calendar.JANUARY, 31);
		Calendar max = Calendar.getInstance();
		max.set(2026, Calendar.MARCH, 15);
		d.getDatePicker().setMaxDate(max.getTimeInMillis());
		d.getDatePicker().hideDayView();
		d.show();
		assertEquals("2026-01", shadowOf(d).getTitle().toString());
		assertEquals(View.GONE, d.getDatePicker().getChildAt(2).getVisibility());

		turn((NumberPicker) d.getDatePicker().getChildAt(1), Calendar.FEBRUARY);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2026 1 28", chosen[0] + " " + chosen[1] + " " + chosen[2]);

		d.show();
		turn((NumberPicker) d.getDatePicker().getChildAt(1), Calendar.MARCH);
		turn((NumberPicker) d.getDatePicker().getChildAt(2), 31);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2026 2 15", chosen[0] + " " + chosen[1] + " " + chosen[2]);
	}

	/** Turns a spinner to the value, as a user's fling does. */
	private static void turn(NumberPicker spinner, int value) {
		int old = spinner.getValue();
		spinner.setValue(value);
		shadowOf(spinner).getOnValueChangeListener().onValueChange(spinner, old, value);
	}
}
