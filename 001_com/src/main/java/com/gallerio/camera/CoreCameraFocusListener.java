package com.gallerio.camera;

/**
 * 对焦状态改变监听
 */
public interface CoreCameraFocusListener {

	/**
	 * 自动对焦状态改变，见CoreCamera.getFocusState()
	 */
	void onFocusStatechanged();

	/**
	 * 手动对焦状态改变，见CoreCamera.getFastFocusState()
	 */
	void onFastFocusStatechanged();
}
