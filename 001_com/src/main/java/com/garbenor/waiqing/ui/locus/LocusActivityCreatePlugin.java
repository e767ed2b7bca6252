package com.garbenor.waiqing.ui.locus;

/** A manager told when a LocusActivity is created, e.g. to add tab buttons or plugins. */
public interface LocusActivityCreatePlugin{
	public void onLocusActivityCreated(LocusActivity activity);
}
