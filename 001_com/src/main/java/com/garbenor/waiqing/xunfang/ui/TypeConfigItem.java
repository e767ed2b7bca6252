package com.garbenor.waiqing.xunfang.ui;

import com.garbenor.core.IDProtocol;
import com.garbenor.waiqing.model.IdAndName;

import org.json.JSONObject;

/**
 * A type of a two-level type list: its id, name and whether it has sub types.
 */
public class TypeConfigItem extends IdAndName implements IDProtocol{

	private static final long serialVersionUID = 1L;
	
	public boolean have_child;
	
	public TypeConfigItem(JSONObject jo) {
		super(jo);
	}
}
