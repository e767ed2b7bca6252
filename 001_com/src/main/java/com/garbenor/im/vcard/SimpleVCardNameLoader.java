/*
 * Shows a user's name in a text view by passing the PicUrlObject's name through the view's name
 * formatter.
 */
package com.garbenor.im.vcard;

import android.widget.TextView;

import com.garbenor.core.PicUrlObject;

public class SimpleVCardNameLoader extends VCardNameLoader<PicUrlObject>{

	@Override
	public void onUpdateView(TextView tv, String UserId,
			PicUrlObject picUrl) {
		tv.setText(getNameFormater(tv).formatName(picUrl.getName()));
	}

}
