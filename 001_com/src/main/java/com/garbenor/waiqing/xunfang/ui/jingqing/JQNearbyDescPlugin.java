package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.text.SpannableStringBuilder;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunIdBasePlugin;

import org.json.JSONObject;

/**
 * Adds to the text of the nearby incidents row from the /alarm/index/getNewNum reply.
 */
public interface JQNearbyDescPlugin extends FunIdBasePlugin{
	public void onAddNearbyDesc(BaseActivity activity,SpannableStringBuilder ssb,JSONObject jsonItem);
}
