package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.ui.a.filteritem.LookType;

/**
 * A screen told which records the user looks at (own, to approve, subordinates' ...).
 */
public interface LookTypeReceiver{
	public void setLookType(LookType lt);
}
