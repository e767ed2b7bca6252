package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/**
 * Adds a button to the control bar of an incident row; null adds none.
 */
public interface JQControlBtnPlugin extends FunIdBasePlugin{
	public JQControlBtnBuilder onCreateControlBtn();
}
