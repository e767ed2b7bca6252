/*
 * Value object holding an activity's parent function id, function id and offline mode, compared
 * field by field. It is built from WUtils at construction and never changes afterwards.
 */
package com.garbenor.waiqing.ui.offline;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.waiqing.utils.WUtils;

public class OfflineEventParam {

	public final String mParentFunId;
	public final String mFunId;
	public final boolean mIsOffline;
	
	public OfflineEventParam(Activity activity){
		mParentFunId = WUtils.getParentFunId(activity);
		mFunId = WUtils.getFunId(activity);
		mIsOffline = WUtils.isOfflineMode(activity);
	}
	
	@Override
	public boolean equals(Object o) {
		boolean b;
		if(this == o){
			b = true;
		}else if(!(o instanceof OfflineEventParam)){
			b = false;
		}else{
			// Equality is decided by comparing the fields.
			OfflineEventParam p = (OfflineEventParam) o;
			// TextUtils.equals treats two nulls as equal.
			b = TextUtils.equals(mParentFunId, p.mParentFunId) && TextUtils.equals(mFunId, p.mFunId) && mIsOffline == p.mIsOffline;
		}
		return b;
	}

	@Override
	public int hashCode() {
		// Null and empty ids add nothing. With both ids null and offline true the result is 17 +
		// 1231 * 29 = 35716. Overflow wraps silently.
		int code = 17;
		if(!TextUtils.isEmpty(mParentFunId))
			code += mParentFunId.hashCode() * 29;
		if(!TextUtils.isEmpty(mFunId))
			code += mFunId.hashCode() * 29;
		code += Boolean.valueOf(mIsOffline).hashCode() * 29;
		return code;
	}

	
	
}
