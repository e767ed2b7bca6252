/*
 * Hooks every HTTP request: adds com_id, user and a login signature, turns relative URLs into full
 * ones from the server info, and supplies the client. onHttpLogined stores the login key.
 * onInterceptAddCommonParams sets mNeedLoginSign for the request, and onInterceptHttpSign reads it
 * afterwards. Signing therefore depends on the common params having been added first for the same
 * request. Complete URLs share one client, while relative ones use a client tied to the current
 * server base.
 */
package com.garbenor.waiqing.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.StringIdException;
import com.garbenor.core.http.HttpClientProvider;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.core.http.HttpSignInterceptHandler;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.XSyncHttpClient;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public class WQHttpPlugin implements HttpCommonParamsIntercepter,
								HttpClientProvider,HttpLoginListener,HttpSignInterceptHandler{

	/**
	 * Used for every URL that already starts with "http".
	 */
	private AsyncHttpClient mXZHttpClient = new XSyncHttpClient();
	/**
	 * Client for server-relative URLs; rebuilt whenever the base prefix of the rewritten URL
	 * changes.
	 */
	private AsyncHttpClient mHttpClient;
	
	private String mLoginKey;
	
	private String mUrlPrefix;
	private boolean mNeedLoginSign;
	
	public WQHttpPlugin(){
		setTimeout(mXZHttpClient);
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		// A missing key leaves it empty, which turns signing off.
		mLoginKey = WUtils.safeGetString(joRet, "login_key");
	}
	
	@Override
	public void onInterceptHttpSign(RequestParams rp) {
		if(mNeedLoginSign && !TextUtils.isEmpty(mLoginKey)){
			// The sign is built over the params added so far, so it has to run after every other
			// param is in.
			rp.add("login_sign", XHttpRunner.buildSign(rp, mLoginKey));
		}
	}
	
	@Override
	public String onInterceptAddCommonParams(Event event,String url, RequestParams rp) throws Exception {
		// This event skips server lookup and URL rewriting, though it still gets the debug and
		// user params below.
		if(!event.isEventCode("/special/getapi")){
			boolean bCompleteUrl = url.startsWith("http");
			boolean userInitial = IMKernel.getInstance().isUserInitial();
			// With an initialised user every request gets server info; otherwise only relative
			// URLs do.
			if(userInitial || (bCompleteUrl == false)){
				int code = event.getEventCode();
				boolean bLogin;
				// In both branches that reach here, bLogin works out to code != HTTP_Login,
				// because the else branch is only reached with a relative URL.
				if(userInitial){
					bLogin = code != WQEventCode.HTTP_Login;
				}else{
					bLogin = (code != WQEventCode.HTTP_Login) && bCompleteUrl == false;
				}
				ServerInfo si = WQApplication.requestGetServerInfo(bLogin);
				if(si == null){
					// Without server info the request has no base URL or com_id. The server's own
					// error (an unknown company) shows where its reply carried one.
					Exception e = WQApplication.getServerInfoError();
					throw e instanceof XHttpException ? e : new StringIdException(R.string.toast_disconnect);
				}
				// A com_id already set by the caller is kept.
				if(TextUtils.isEmpty(rp.getUrlParams("com_id"))){
					rp.add("com_id", si.com_id);
				}
				if(bCompleteUrl == false){
					if(si.url.endsWith("/") && url.startsWith("/")){
						url = si.url + url.substring(1);
					}else if(si.url.endsWith("/") || url.startsWith("/")){
						url = si.url + url;
					}else{
						url = si.url + "/" + url;
					}
				}
			}
		}
		if(SystemUtils.isDebug()){
			rp.put("return_sql", "1");
		}
		String strUser = IMKernel.getLocalUser();
		// For the login event the stored user is not used, so it sends user only when IMKernel
		// already has a local user.
		if(TextUtils.isEmpty(strUser)){
			if(event.getEventCode() != WQEventCode.HTTP_Login){
				strUser = SharedPreferenceDefine.getStringValue("user", null);
			}
		}
		if(!TextUtils.isEmpty(strUser)){
			// Read by onInterceptHttpSign for this request.
			mNeedLoginSign = true;
			rp.add("user", strUser);
		}else{
			mNeedLoginSign = false;
		}
		return url;
	}

	@Override
	public AsyncHttpClient buildHttpClient(Event event, String url, String fixUrl, RequestParams params) {
		AsyncHttpClient client;
		if(url.startsWith("http")){
			client = mXZHttpClient;
		}else{
			// mUrlPrefix and mHttpClient are shared across requests, so they are read and replaced
			// under the instance lock.
			synchronized (WQHttpPlugin.this) {
				int index = fixUrl.indexOf(url);
				if(index >= 0){
					String prefix = fixUrl.substring(0, index);
					if(TextUtils.equals(prefix, mUrlPrefix) == false){
						mUrlPrefix = prefix;
						if(mHttpClient != null){
							// On a base change the old client's connections are shut down, so the
							// new base never reuses them.
							mHttpClient.getHttpClient().getConnectionManager().shutdown();
							mHttpClient = null;
						}
					}
				}
				if(mHttpClient == null){
					mHttpClient = new XSyncHttpClient();
					setTimeout(mHttpClient);
				}
				client = mHttpClient;
			}
		}
		return client;
	}

	private void setTimeout(AsyncHttpClient client){
		// Milliseconds: 10 s to connect, 30 s to wait for a response.
		client.setConnectTimeout(10000);
		client.setResponseTimeout(30000);
	}
}
