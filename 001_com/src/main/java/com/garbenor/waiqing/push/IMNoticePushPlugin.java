package com.garbenor.waiqing.push;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.im.IMNotice;

/**
 * A manager that handles an IM notice that came as a push message (the app not connected).
 */
public interface IMNoticePushPlugin extends AppBaseListener{
	public void onHandlePushIMNotice(IMNotice notice);
}
