package com.garbenor.waiqing.ui.a.viewbuilder;

import com.garbenor.waiqing.function.FunIdBasePlugin;

import java.util.List;

/**
 * Adds parts to the list rows of the function it is registered for.
 */
public interface ViewUpdaterPlugin extends FunIdBasePlugin{
	public List<ViewUpdater> onCreateViewUpdaters(String funId);
}
