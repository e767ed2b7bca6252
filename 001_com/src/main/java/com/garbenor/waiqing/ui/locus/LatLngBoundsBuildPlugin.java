package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.map.XLatLngBounds;

/** Lets a locus map plugin widen the bounds the track is fitted to; true when it added points. */
public interface LatLngBoundsBuildPlugin extends ActivityBasePlugin{
	public boolean onBuildLatLngBounds(XLatLngBounds.Builder builder);
}
