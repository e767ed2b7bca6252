package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.core.IDProtocol;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.model.IdAndName;

import org.json.JSONObject;

/**
 * An option of the incident config (a level or a status): its id, name and whether it is chosen
 * by default. The fill screen's choose dialog lists the options by name.
 */
public class ConfigItem extends IdAndName implements IDProtocol,VCardProvider.NameProtocol{

	private static final long serialVersionUID = 1L;
	
	public boolean is_choose;

	public ConfigItem(JSONObject jo) {
		super(jo);
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
