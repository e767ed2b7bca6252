package com.garbenor.waiqing.im;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.im.IMNotice;

/**
 * A manager told of every notice that arrives over IM.
 */
public interface IMNoticePlugin extends AppBaseListener{

	public void onHandleIMNotice(IMNotice notice);
}
