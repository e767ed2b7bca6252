package com.garbenor.waiqing;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.waiqing.model.LoginResult;

/**
 * A manager that reads the login reply (functions, rights) once a login succeeded.
 */
public interface LoginResultHandlePlugin extends AppBaseListener{
	public void onHandleLoginResult(LoginResult result,boolean bAutoLogin);
}
