package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import com.garbenor.core.ActivityBasePlugin;

import java.util.List;

/** The tab parent, as a plugin of its map children: the located subordinates of a child tab by its class name. */
public interface BaseLocusTabDataListener extends ActivityBasePlugin{
	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(String canonicalName);
}
