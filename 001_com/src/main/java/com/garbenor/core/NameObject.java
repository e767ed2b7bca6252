package com.garbenor.core;

/**
 * An IDObject with a name (the NameProtocol that name filters read).
 */
public class NameObject extends IDObject implements com.garbenor.im.vcard.VCardProvider.NameProtocol {
	
	private static final long serialVersionUID = 1L;
	
	private String mName;

	public NameObject(String id) {
		super(id);
	}
	
	public NameObject(String id,String name) {
		super(id);
		mName = name;
	}
	
	public String getName(){
		return mName;
	}
	
	public void setName(String name){
		mName = name;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
