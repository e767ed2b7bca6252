package com.garbenor.waiqing.ui.a.filteritem;

/**
 * A look range that sends a staff value of its own when no staff is picked.
 */
public interface LookTypeFSHStaffDefaultValueProtocol{
	public String getDefaultValue();
}
