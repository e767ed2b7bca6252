package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

/**
 * A look range whose staff are picked in a screen of their own (null: no staff choice).
 */
public interface LookTypeStaffActivityProtocol{
	public Class<?> getStaffActivity();
	public Bundle getStaffActivityBundle();
}
