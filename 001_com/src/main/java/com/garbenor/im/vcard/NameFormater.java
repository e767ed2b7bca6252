package com.garbenor.im.vcard;

/**
 * How a view shows a user's name.
 */
public interface NameFormater {
	
	public CharSequence formatName(String name);
}
