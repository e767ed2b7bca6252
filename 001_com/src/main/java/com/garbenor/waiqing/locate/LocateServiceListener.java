package com.garbenor.waiqing.locate;

import android.app.Service;

import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that follows LocateService: created, each locate run started, destroyed.
 */
public interface LocateServiceListener extends AppBaseListener {

	public void onLocateServiceCreated(Service service);

	public void onLocateStarted(Service service);

	public void onLocateServiceDestroyed(Service service);

}
