package com.garbenor.waiqing.ui.task;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/**
 * Registered for a function id; may add to the bundle a task or task-report fill screen opens with.
 */
public interface LaunchTaskFillPlugin extends FunIdBasePlugin{
	public void onInitLaunchTaskFill(Activity activity, String funId, Task task, Bundle b, Class<?> fillClass);
}
