/*
 * Sorts view-type codes into two groups: codes 1 and 4, and codes 2 and 5.
 */
package com.garbenor.waiqing.activity.fun;

public class ViewTypeUtils {

	public static boolean isAll(int viewType) {
		return viewType == 1 || viewType == 4;
	}

	public static boolean isSub(int viewType) {
		return viewType == 2 || viewType == 5;
	}

}
