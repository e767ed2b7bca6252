package com.garbenor.im.vcard;

import android.widget.TextView;

import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a user's name in a view: at once from the cached card, else once the card is loaded in
 * the background (unless the view shows another user by then).
 */
public abstract class VCardNameLoader<T extends PicUrlObject> {
	
	private static final NameFormater Plain = new NameFormater() {
		@Override
		public CharSequence formatName(String name) {
			return name;
		}
	};
	
	private final Map<TextView, NameFormater> mFormaters = new WeakHashMap<TextView, NameFormater>();
	
	private final Map<TextView, String> mViewUsers = new WeakHashMap<TextView, String>();
	
	public void setNameFormater(TextView tv,NameFormater formater){
		synchronized (mFormaters) {
			mFormaters.put(tv, formater);
		}
	}
	
	public NameFormater getNameFormater(TextView tv){
		synchronized (mFormaters) {
			NameFormater f = mFormaters.get(tv);
			return f == null ? Plain : f;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void loadName(final TextView tv,final String userId){
		synchronized (mViewUsers) {
			mViewUsers.put(tv, userId);
		}
		final VCardProvider vp = VCardProvider.getInstance();
		PicUrlObject cache = vp.getCache(userId);
		if(cache != null){
			onUpdateView(tv, userId, (T)cache);
			// a name learnt elsewhere shows until the card is loaded
			if(!vp.isNameOnly(userId)){
				return;
			}
		}
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				final Object o = vp.loadVCard(userId, false);
				if(o instanceof PicUrlObject){
					XApplication.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							synchronized (mViewUsers) {
								if(!userId.equals(mViewUsers.get(tv))){
									return;
								}
							}
							onUpdateView(tv, userId, (T)o);
						}
					});
				}
			}
		});
	}
	
	public abstract void onUpdateView(TextView tv,String userId,T item);
}
