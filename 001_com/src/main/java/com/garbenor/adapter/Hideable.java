/*
 * A switch that shows or hides an adapter's rows.
 */
package com.garbenor.adapter;

public interface Hideable {
	
	public void setIsShow(boolean bShow);
	
	public boolean isShow();
}
