package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.BaseActivity;

import java.util.List;

/**
 * Makes the look ranges (own, subordinates', all ...) a list screen offers.
 */
public interface LookTypeGenerator{
	public List<LookType> onCreateLookTypes(BaseActivity activity);
}
