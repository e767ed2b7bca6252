package com.garbenor.im.ui.simpleimpl;

import com.garbenor.adapter.SetBaseAdapter;

/**
 * A list adapter whose rows keep a ViewHolder as their tag.
 */
public abstract class AbsBaseAdapter<T> extends SetBaseAdapter<T>{
	
	/**
	 * The views of one row, found once.
	 */
	public static class ViewHolder{
	}
}
