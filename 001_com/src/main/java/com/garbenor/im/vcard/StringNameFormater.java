/*
 * Formats a name by inserting it as the format argument of a string resource chosen at
 * construction.
 */
package com.garbenor.im.vcard;

import com.garbenor.core.XApplication;

public class StringNameFormater implements NameFormater{
	
	private int mResId;
	
	public StringNameFormater(int resId){
		mResId = resId;
	}

	@Override
	public CharSequence formatName(String name) {
		return XApplication.getApplication().getString(mResId, name);
	}

}
