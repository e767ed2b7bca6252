/*
 * Puts the local user's avatar into the ivAvatar view of the layout named in onInitAttribute. The
 * avatar view is looked up after super.onCreate, because that is where the layout must already be
 * set for findViewById to find it.
 */
package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing_core.R;

/**
 * Shows the user's own avatar at full size.
 */
public class LookAvatarActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = (ImageView)findViewById(R.id.ivAvatar);
		Object vcard = VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		// Only a UserDetail card carries an avatar. Any other result, null included, passes a null
		// avatar, with avatar_user given as the fallback drawable.
		String avatar = vcard instanceof UserDetail ? ((UserDetail)vcard).avatar : null;
		XApplication.setBitmap(iv, avatar, R.drawable.avatar_user);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_look_avatar;
		ba.mActivityLayoutId = R.layout.setting_activity_look_avatar;
	}
}
