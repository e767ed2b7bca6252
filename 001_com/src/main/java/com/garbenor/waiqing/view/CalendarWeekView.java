/*
 * A row of seven tappable weekday cells that toggles and tracks a selection of days numbered 1 to
 * 7 by child position. onFinishInflate labels each cell and makes this view its click handler.
 * onClick, addSelect and removeSelect each update mSelectedIndexs, restyle the cell's tvDay text
 * and report the change to the optional listener.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;

public class CalendarWeekView extends LinearLayout implements View.OnClickListener {

    public interface OnSelectedChangeListener {

        void onChecked(View view, int index, boolean checked);
    }

    private OnSelectedChangeListener mOnSelectedChangeListener;

    /**
     * Selected days as 1-based child positions; onClick and addSelect add a day only when it is
     * not already present.
     */
    ArrayList<Integer> mSelectedIndexs = new ArrayList<>();

    public CalendarWeekView(Context context) {
        super(context);
    }

    public CalendarWeekView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		String[] ss = getResources().getStringArray(R.array.calendar_month_week_head);
		for(int i = 0;i < 7;++i){
            ViewGroup viewGroup = (ViewGroup) getChildAt(i);
            TextView textView = (TextView) viewGroup.findViewById(R.id.tvDay);
            textView.setText(ss[i]);
            viewGroup.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Child position 0 becomes day 1, matching the numbering that addSelect and removeSelect
        // accept.
        int mWeek = indexOfChild(v) + 1;
        TextView textView = (TextView) v.findViewById(R.id.tvDay);
        if (mSelectedIndexs.contains(mWeek)) {
            // The Integer cast makes remove drop the matching value rather than the element at
            // that index.
            mSelectedIndexs.remove((Integer) mWeek);
            textView.setBackgroundResource(0);
            SystemUtils.setTextColorResId(textView, R.color.normal_black);
        } else {
            mSelectedIndexs.add(mWeek);
            textView.setBackgroundResource(R.drawable.calendar_select_bg);
            SystemUtils.setTextColorResId(textView,R.color.white);
        }

        if (mOnSelectedChangeListener != null) {
            mOnSelectedChangeListener.onChecked(textView, mWeek, mSelectedIndexs.contains(mWeek));
        }
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        mOnSelectedChangeListener = onSelectedChangeListener;
    }

    /**
     * The listener is called with true even when the day was already selected, and the cell is
     * restyled either way.
     */
    public void addSelect(int week) {
        if (week < 1 || week > 7) {
            throw new IllegalArgumentException("week must be 1-7");
        }
        View view = getChildAt(week - 1);
        TextView textView = (TextView) view.findViewById(R.id.tvDay);
        if (!mSelectedIndexs.contains(week)) {
            mSelectedIndexs.add(week);
        }
        textView.setBackgroundResource(R.drawable.calendar_select_bg);
        SystemUtils.setTextColorResId(textView,R.color.white);
        if (mOnSelectedChangeListener != null) {
            mOnSelectedChangeListener.onChecked(textView, week, true);
        }
    }

    /**
     * A null collection is ignored. An out-of-range day throws partway through, leaving the days
     * before it selected.
     */
    public void addAll(Collection<Integer> weeks) {
        if (weeks == null) {
            return;
        }
        for (int week : weeks) {
            addSelect(week);
        }
    }

    /**
     * Removing a day that is not selected still resets its style and reports false to the
     * listener.
     */
    public void removeSelect(int week) {
        if (week < 1 || week > 7) {
            throw new IllegalArgumentException("week must be 1-7");
        }
        View view = getChildAt(week - 1);
        TextView textView = (TextView) view.findViewById(R.id.tvDay);
        mSelectedIndexs.remove((Integer) week);
        textView.setBackgroundResource(0);
        SystemUtils.setTextColorResId(textView, R.color.normal_black);
        if (mOnSelectedChangeListener != null) {
            mOnSelectedChangeListener.onChecked(textView, week, false);
        }
    }
}
