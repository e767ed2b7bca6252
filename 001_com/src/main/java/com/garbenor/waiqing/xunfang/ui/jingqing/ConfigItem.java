package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.waiqing.model.IdAndName;

import org.json.JSONObject;

/**
 * An option of the incident config (a level or a status): its id, name and whether it is chosen
 * by default.
 */
public class ConfigItem extends IdAndName{

	private static final long serialVersionUID = 1L;
	
	public boolean is_choose;

	public ConfigItem(JSONObject jo) {
		super(jo);
	}
}
