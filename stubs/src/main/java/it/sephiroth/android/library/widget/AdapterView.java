/*
 * Replacement of the HListView library's AdapterView (it.sephiroth.android.library.widget),
 * written from the app's callers. They hand the horizontal list to code that takes Android's
 * AdapterView and set on it listeners that are both this library's and Android's item click
 * listeners, so this AdapterView is an Android one whose own item click listener is also
 * Android's, and its item clicks go to the library's method.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

	public interface OnItemClickListener extends android.widget.AdapterView.OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);

		@Override
		default void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			onItemClick((AdapterView<?>) parent, view, position, id);
		}
	}

	private OnItemClickListener mOnItemClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		super.setOnItemClickListener(listener);
	}

	@Override
	public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = null;
		super.setOnItemClickListener(listener);
	}

	/** A listener of this library hears the click through its own method. */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return super.performItemClick(view, position, id);
		}
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
