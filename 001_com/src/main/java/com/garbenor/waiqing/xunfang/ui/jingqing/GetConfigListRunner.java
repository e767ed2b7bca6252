/*
 * Fetches the alarm configuration from "/alarm/index/getConfig", mapping "level_list" to
 * ConfigItem, "type_list" to TypeLevleConfigItem and "status_list" to ConfigItem, and saves
 * whether the reply carried a type list.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.common.UserSharedPreferenceDefine;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;

import org.json.JSONObject;

public class GetConfigListRunner extends SimpleGetListRunner{

	public GetConfigListRunner() {
		super("/alarm/index/getConfig", ConfigItem.class);
		jsonListKey("level_list");
		addListItemClass("type_list", TypeLevleConfigItem.class);
		addListItemClass("status_list", ConfigItem.class);
	}
	
	@Override
	protected boolean onHandleReturnParam(Event event, JSONObject jobj) throws Exception {
		// A null reply stores false. The flag is written before the parent handles the reply, so
		// it is saved even if the parent's parsing then throws.
		UserSharedPreferenceDefine.setBoolValue("JingQingFillActivityShowType", jobj == null ? false : jobj.has("type_list"));
		return super.onHandleReturnParam(event, jobj);
	}
}
