package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.ActivityBasePlugin;

/** Told to drop its selection when the map's detail popup is cleared. */
public interface MapUIActivityPlugin extends ActivityBasePlugin{
	public void clearSelectStatus();
}
