package com.garbenor.waiqing.ui.locus;

/** A manager giving the icon for a person's locus status in the locus org list. */
public interface LocusStatusResIdPlugin{
	public int getLocusStatusResId(int status);
}
