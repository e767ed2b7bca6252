package com.garbenor.common;

import android.widget.AbsListView;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Hears of the scrolling of the activity's pull-to-refresh list.
 */
public interface ListViewScrollPlugin extends ActivityBasePlugin, AbsListView.OnScrollListener{
}
