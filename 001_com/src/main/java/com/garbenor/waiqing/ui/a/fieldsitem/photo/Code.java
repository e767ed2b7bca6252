/*
 * A Serializable value object that holds only an id: one code string, kept in the recent-use
 * table.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.core.IDObject;

public class Code extends IDObject{

	private static final long serialVersionUID = 1L;

	public Code(String id) {
		super(id);
	}
	
}
