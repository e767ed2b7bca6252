package com.garbenor.waiqing.ui.locus;

import android.app.Activity;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/** A function's own way to open a business detail from the track; true when it opened one. */
public interface LocusBusinessLaunchPlugin extends FunIdBasePlugin{
	public boolean onLaunchBusinessDetail(Activity activity, String id, String uid, String uname,
			long time, BusinessDataGroup group);
}
