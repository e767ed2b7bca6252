package com.gallerio.camera;

/**
 * 旋转View
 * 
 * 
 */

public interface RotateView {
	/**
	 * 设置view在屏幕上要旋转的角度
	 * 
	 * @param degree
	 *            需要旋转的角度
	 */
	public void setDegree(int degree);
}
