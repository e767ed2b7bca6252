package com.garbenor.waiqing.ui.locus;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/** Names a function's business for the subordinate map's status row. */
public interface LocusBusinessNamePlugin extends FunIdBasePlugin{
	public String getBusinessName(String funId);
}
