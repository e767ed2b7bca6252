/*
 * Holds one avoid-disturb list entry, whose id is read from the JSON key data_id.
 */
package com.garbenor.waiqing.im;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey="data_id")
public class AvoidDisturb extends IDObject{

	private static final long serialVersionUID = 1L;

	public AvoidDisturb(String id) {
		super(id);
	}
}
