package com.garbenor.waiqing;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that adds its values to the login request.
 */
public interface LoginParamPlugin extends AppBaseListener{
	public void onAddLoginParam(RequestParams rp,boolean bAuto);
}
