package com.garbenor.map;

/**
 * Told how an animated camera move ended.
 */
public interface CancelableCallback {

	public void onFinish();

	public void onCancel();

}
