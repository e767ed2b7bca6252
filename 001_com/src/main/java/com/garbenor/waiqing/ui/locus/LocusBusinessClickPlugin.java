package com.garbenor.waiqing.ui.locus;

import java.util.List;

/** A manager that may take over a click on a track point's business; true when handled. */
public interface LocusBusinessClickPlugin{
	public boolean onLocusBusinessClicked(LocusActivity activity, List<BusinessInfo> business);
}
