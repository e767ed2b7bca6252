package com.garbenor.im.vcard;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.LocalAvatar;

import java.util.HashMap;
import java.util.Map;

/**
 * Users' cards (name and avatar URL, and whatever the app's card holds), loaded with the event
 * code the app sets (param the user id, returning a PicUrlObject) and kept in memory, and their
 * showing in views.
 */
public class VCardProvider {
	
	/**
	 * Something with a name that can be set.
	 */
	public static interface NameProtocol{
		public String getName();
		
		public void setName(String name);
	}
	
	private static VCardProvider instance = new VCardProvider();
	
	public static VCardProvider getInstance(){
		return instance;
	}
	
	private final Map<String, PicUrlObject> mCache = new HashMap<String, PicUrlObject>();
	private final java.util.Set<String> mNameOnly = new java.util.HashSet<String>();
	
	private int mLoadVCardEventCode = -1;
	
	private final SimpleVCardNameLoader mNameLoader = new SimpleVCardNameLoader();
	
	private VCardProvider(){
	}
	
	/**
	 * The event that loads a card: param 0 the user id, a PicUrlObject returned.
	 */
	public void setLoadVCardEventCode(int eventCode){
		mLoadVCardEventCode = eventCode;
	}
	
	public PicUrlObject getCache(String userId){
		synchronized (mCache) {
			return mCache.get(userId);
		}
	}
	
	public String getCacheName(String userId){
		PicUrlObject o = getCache(userId);
		return o == null ? null : o.getName();
	}
	
	/**
	 * The user's card: the cached one unless bRefresh, else loaded now (on the calling thread);
	 * null when it can't be loaded.
	 */
	public Object loadVCard(String userId,boolean bRefresh){
		if(userId == null){
			return null;
		}
		if(!bRefresh){
			synchronized (mCache) {
				PicUrlObject o = mCache.get(userId);
				// a name learnt elsewhere (putName) is not yet the user's card
				if(o != null && !mNameOnly.contains(userId)){
					return o;
				}
			}
		}
		if(mLoadVCardEventCode != -1){
			Event e = AndroidEventManager.getInstance().runEvent(mLoadVCardEventCode, userId);
			PicUrlObject o = e.isSuccess() ? e.findReturnParam(PicUrlObject.class) : null;
			if(o != null){
				synchronized (mCache) {
					mCache.put(userId, o);
					mNameOnly.remove(userId);
				}
				return o;
			}
		}
		return getCache(userId);
	}
	
	/**
	 * A name learnt elsewhere (a message's sender) where no card is cached yet.
	 */
	public void putName(String userId,String name){
		if(userId == null || TextUtils.isEmpty(name)){
			return;
		}
		synchronized (mCache) {
			if(!mCache.containsKey(userId)){
				PicUrlObject o = new PicUrlObject(userId);
				o.setName(name);
				mCache.put(userId, o);
				mNameOnly.add(userId);
			}
		}
	}
	
	/**
	 * True while the user's only cached entry is a name learnt elsewhere (putName).
	 */
	boolean isNameOnly(String userId){
		synchronized (mCache) {
			return mNameOnly.contains(userId);
		}
	}
	
	public void setName(TextView tv,String userId){
		mNameLoader.loadName(tv, userId);
	}
	
	/**
	 * The user's avatar, or the app's own avatar for constant ids; the default avatar until the
	 * card is known. A null id shows the default avatar.
	 */
	public void setAvatar(ImageView iv,String userId){
		int local = userId == null ? 0 : LocalAvatar.getAvatarResId(userId);
		if(local != 0){
			iv.setImageResource(local);
			return;
		}
		PicUrlObject o = getCache(userId);
		String url = o == null ? null : o.getPicUrl();
		int def = getDrawableId(iv.getContext(), "avatar_user");
		if(TextUtils.isEmpty(url)){
			if(def != 0){
				iv.setImageResource(def);
			}
		}else{
			XApplication.setBitmap(iv, url, def);
		}
	}
	
	public void setGroupAvatar(ImageView iv,String groupId){
		int local = LocalAvatar.getAvatarResId(groupId);
		if(local == 0){
			local = getDrawableId(iv.getContext(), "default_avatar_group");
		}
		if(local != 0){
			iv.setImageResource(local);
		}
	}
	
	private static int getDrawableId(Context context,String name){
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	public AvatarNameManager createAvatarManager(){
		return new AvatarNameManager();
	}
	
	/**
	 * Shows names and avatars in list rows; a name given with the id is shown until the card's
	 * is known.
	 */
	public class AvatarNameManager{
		
		public void setName(TextView tv,String userId,String name,int fromType){
			if(!TextUtils.isEmpty(name)){
				putName(userId, name);
			}
			String cached = getCacheName(userId);
			tv.setText(cached != null ? cached : name);
			if(cached == null || isNameOnly(userId)){
				VCardProvider.this.setName(tv, userId);
			}
		}
		
		public void setAvatar(ImageView iv,String userId,int fromType){
			if(fromType == 1){
				VCardProvider.this.setAvatar(iv, userId);
			}else{
				setGroupAvatar(iv, userId);
			}
		}
	}
}
