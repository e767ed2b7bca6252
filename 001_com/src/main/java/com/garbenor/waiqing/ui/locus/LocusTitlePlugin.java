package com.garbenor.waiqing.ui.locus;

import android.widget.TextView;

import com.garbenor.core.ActivityBasePlugin;

/** Replaces the track screen's title; time is in milliseconds. */
public interface LocusTitlePlugin extends ActivityBasePlugin{
	public void onUpdateLocusTitle(TextView tvTitle, String name, long time);
}
