package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

/**
 * The company's own start and about images (their urls), kept as one record under the fixed id
 * "guidance"; with none stored the app shows its own.
 */
public class Guidance extends IDObject{
	private static final long serialVersionUID = 1L;
	
	public String start;
	public String about;

	public Guidance() {
		super("guidance");
	}
	
	public static Guidance read(){
		return XDB.getInstance().readById("guidance", Guidance.class, false);
	}
}
