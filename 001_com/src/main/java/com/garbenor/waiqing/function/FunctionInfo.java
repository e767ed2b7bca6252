/*
 * Couples a function id, passed to IDObject, with name, icon and folder-icon resource ids and its
 * FunctionConfiguration. The start activity class is read through that configuration, so the
 * configuration must be non-null.
 */
package com.garbenor.waiqing.function;

import com.garbenor.core.IDObject;

public class FunctionInfo extends IDObject{
	
	private static final long serialVersionUID = 1L;
	int mNameId;
	int mResId;
	int mFolderIcon;
	FunctionConfiguration mFc;

	public FunctionInfo(String id,int nameId, int resId,int folderIcon,
			FunctionConfiguration fc) {
		super(id);
		mNameId = nameId;
		mFolderIcon = folderIcon;
		mResId = resId;
		mFc = fc;
	}
	
	public Class<?> getStartActivityClass(){
		return mFc.getStartActivityClass();
	}
	
	public int getFolderIcon(){
		return mFolderIcon;
	}
	
	public int getIcon(){
		return mResId;
	}
	
	public FunctionConfiguration getFunctionConfiguration(){
		return mFc;
	}
}
