/*
 * Routes the app's HTTP, HTTPS and chat connections through a configured proxy when the server
 * asks for it. The login response's proxy flag is saved to preferences and turns the proxy on or
 * off. Creating the singleton reapplies a saved on state. Turning the proxy on records each system
 * property's previous value, then sets the proxy properties, a default authenticator and the chat
 * proxy; turning it off restores the recorded values.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.proxy.ProxyInfo;
import org.json.JSONObject;

public class ProxyManager implements HttpLoginListener{
	
	private static final String KEY_IsProxy = "is_proxy";
	
	private static ProxyManager instance = new ProxyManager();
	
	public static ProxyManager getInstance(){
		return instance;
	}
	
	/**
	 * Previous values of the properties set by setProxy, with null meaning no proxy is applied.
	 * This null check makes repeated on or off calls do nothing until the state changes.
	 */
	private HashMap<String, String> mOldPropertys;
	
	/**
	 * Key looked up in the login response; setIsProxyHttpKey can change it, while the preference
	 * is always stored under is_proxy.
	 */
	private String mIsProxyHttpKey = KEY_IsProxy;
	
	private ProxyManager(){
		if(WQSharedPreferenceDefine.getBooleanValue(KEY_IsProxy, false)){
			setProxy();
		}
	}
	
	public void setIsProxyHttpKey(String isProxyHttpKey){
		mIsProxyHttpKey = isProxyHttpKey;
	}

	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		if(joRet.has(mIsProxyHttpKey)){
			boolean bProxy = WUtils.safeGetBoolean(joRet, mIsProxyHttpKey);
			WQSharedPreferenceDefine.setBooleanValue(KEY_IsProxy, bProxy);
			if(bProxy){
				setProxy();
			}else{
				cancelProxy();
			}
		}
	}
	
	private synchronized void cancelProxy(){
		if(mOldPropertys != null){
			for(Map.Entry<String, String> e : mOldPropertys.entrySet()){
				// properties that were unset before the proxy was applied are cleared again
				if(e.getValue() == null){
					System.clearProperty(e.getKey());
				}else{
					System.setProperty(e.getKey(), e.getValue());
				}
				
				Authenticator.setDefault(null);
				IMKernel.getInstance().setProxyInfo(null);
			}
			mOldPropertys = null;
		}
	}
	
	private synchronized void setProxy(){
		if(mOldPropertys == null){
			final String host = WUtils.getString(R.string.proxy_host);
			int port = SystemUtils.safeParseInt(WUtils.getString(R.string.proxy_port));
			final String user = WUtils.getString(R.string.proxy_user);
			final String pwd = WUtils.getString(R.string.proxy_pwd);
			// All four settings must be non-empty and the port positive; otherwise nothing is set
			// and the saved map stays null.
			if(!TextUtils.isEmpty(host) && port > 0
					&& !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)){
				setProperty("http.proxyHost", host);
				setProperty("http.proxyPort", String.valueOf(port));
				setProperty("https.proxyHost", host);
				setProperty("https.proxyPort", String.valueOf(port));
				// The plain proxyHost and proxyPort properties are set as well as the
				// scheme-specific ones.
				setProperty("proxyHost", host);
				setProperty("proxyPort", String.valueOf(port));
				
				Authenticator.setDefault(new Authenticator(){
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(user, 
							new String(pwd).toCharArray());
					}
				});
				IMKernel.getInstance().setProxyInfo(ProxyInfo.forHttpProxy(host, port, user, pwd));
			}
		}
	}
	
	private void setProperty(String key,String value){
		if(mOldPropertys == null){
			mOldPropertys = new HashMap<String, String>();
		}
		String oldValue = System.getProperty(key);
		// A null old value is kept so cancelProxy clears the property instead of setting it.
		mOldPropertys.put(key, oldValue);
		System.setProperty(key, value);
	}
}
