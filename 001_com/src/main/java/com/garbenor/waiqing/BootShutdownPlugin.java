package com.garbenor.waiqing;

import com.garbenor.core.module.AppBaseListener;

/**
 * A manager told when the phone shuts down (BootShutdownReceiver).
 */
public interface BootShutdownPlugin extends AppBaseListener{
	public void onBootShutdown();
}
