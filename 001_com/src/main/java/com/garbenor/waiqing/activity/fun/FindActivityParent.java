/*
 * Host contract for opening a find screen class and closing it.
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

public interface FindActivityParent {

	void showFindActivity(Class<?> cls,Bundle b);
	
	void findFinish();
}
