package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;
import com.garbenor.utils.Encrypter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event runner that talks to the server: posts the params form-encoded and reads the JSON
 * reply. The registered HttpCommonParamsIntercepter managers add the common params and complete
 * the URL, HttpSignInterceptHandler managers sign the request and an HttpClientProvider gives the
 * timeouts.
 * <p>
 * The reply is a JSON object whose fields are the answer. "ok" tells how it went: 1 for success;
 * 0 for failure, with "errorid" (a number) and "error" (the message to show), which
 * doPost raises as an XHttpException. A reply without "ok" counts as a success.
 */
public abstract class XHttpRunner implements EventManager.OnEventRunner {
	
	public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	public static final int DEFAULT_READ_TIMEOUT = 30000;
	
	/**
	 * Posts the params to the URL and returns the reply.
	 * @throws XHttpException when the server answers that the request failed
	 * @throws StringIdException (toast_disconnect) when the server cannot be reached
	 */
	public JSONObject doPost(Event event,String url,RequestParams params) throws Exception{
		if(params == null){
			params = new RequestParams();
		}
		String fixUrl = addUrlCommonParams(event, url, params);
		for(HttpSignInterceptHandler h : XApplication.getManagers(HttpSignInterceptHandler.class)){
			h.onInterceptHttpSign(params);
		}
		int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
		int readTimeout = DEFAULT_READ_TIMEOUT;
		for(HttpClientProvider p : XApplication.getManagers(HttpClientProvider.class)){
			AsyncHttpClient client = p.buildHttpClient(event, url, fixUrl, params);
			if(client != null){
				connectTimeout = client.getConnectTimeout();
				readTimeout = client.getResponseTimeout();
				break;
			}
		}
		String reply = post(event, fixUrl, encodeParams(params), connectTimeout, readTimeout);
		return parseReply(reply);
	}
	
	/**
	 * Adds the common params (the HttpCommonParamsIntercepter managers) and returns the completed
	 * URL.
	 */
	protected String addUrlCommonParams(Event event,String url,RequestParams params) throws Exception{
		for(HttpCommonParamsIntercepter i : XApplication.getManagers(HttpCommonParamsIntercepter.class)){
			url = i.onInterceptAddCommonParams(event, url, params);
		}
		return url;
	}
	
	/**
	 * Checks a reply and returns it as a JSON object.
	 */
	public static JSONObject parseReply(String reply) throws XHttpException, StringIdException{
		JSONObject jo;
		try{
			jo = new JSONObject(reply);
		}catch(JSONException e){
			XApplication.getLogger().warning("not a JSON reply: " + reply);
			throw new StringIdException(R.string.toast_disconnect);
		}
		if(jo.has("ok")){
			Object ok = jo.opt("ok");
			boolean bOk = Boolean.TRUE.equals(ok) || "1".equals(String.valueOf(ok));
			if(!bOk){
				throw new XHttpException(jo.optInt("errorid", 0), jo.optString("error", ""));
			}
		}
		return jo;
	}
	
	private static String post(Event event,String url,String body,int connectTimeout,int readTimeout) 
			throws XHttpException, StringIdException{
		HttpURLConnection conn = null;
		try{
			conn = (HttpURLConnection)new URL(url).openConnection();
			final HttpURLConnection c = conn;
			event.setCanceller(new Event.Canceller() {
				@Override
				public void cancel() {
					c.disconnect();
				}
			});
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] data = body.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			int code = conn.getResponseCode();
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String reply = is == null ? "" : readAll(is);
			if(code != HttpURLConnection.HTTP_OK){
				XApplication.getLogger().warning("HTTP " + code + " " + url);
				try{
					// A failure the server explains still shows its message.
					parseReply(reply);
				}catch(XHttpException e){
					throw e;
				}catch(Exception e){
				}
				throw new StringIdException(R.string.toast_disconnect);
			}
			return reply;
		}catch(IOException e){
			XApplication.getLogger().warning("HTTP failed " + url + ": " + e);
			throw new StringIdException(R.string.toast_disconnect);
		}finally{
			event.setCanceller(null);
			if(conn != null){
				conn.disconnect();
			}
		}
	}
	
	static String readAll(InputStream is) throws IOException{
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = is.read(buf)) != -1){
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		}finally{
			is.close();
		}
	}
	
	/**
	 * The params, form-encoded in UTF-8.
	 */
	public static String encodeParams(RequestParams params) throws IOException{
		StringBuilder sb = new StringBuilder();
		for(String[] pair : getParamPairs(params)){
			if(sb.length() > 0){
				sb.append("&");
			}
			sb.append(URLEncoder.encode(pair[0], "UTF-8")).append("=")
				.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
		}
		return sb.toString();
	}
	
	/**
	 * The name and value of each param.
	 */
	public static List<String[]> getParamPairs(RequestParams params) throws IOException{
		List<String[]> pairs = new ArrayList<String[]>();
		for(NameValuePair nvp : params.getParamsList()){
			pairs.add(new String[]{nvp.getName(), nvp.getValue()});
		}
		return pairs;
	}
	
	/**
	 * The signature of the params: the MD5 of "name=value" pairs sorted by name and joined with
	 * "&", followed by the key. A login_sign param already there is left out.
	 */
	public static String buildSign(RequestParams params,String key){
		List<String[]> pairs;
		try{
			pairs = getParamPairs(params);
		}catch(IOException e){
			pairs = new ArrayList<String[]>();
		}
		Collections.sort(pairs, new Comparator<String[]>() {
			@Override
			public int compare(String[] lhs, String[] rhs) {
				int c = lhs[0].compareTo(rhs[0]);
				return c != 0 ? c : lhs[1].compareTo(rhs[1]);
			}
		});
		StringBuilder sb = new StringBuilder();
		for(String[] pair : pairs){
			if("login_sign".equals(pair[0])){
				continue;
			}
			if(sb.length() > 0){
				sb.append("&");
			}
			sb.append(pair[0]).append("=").append(pair[1]);
		}
		sb.append(key);
		return Encrypter.encryptByMD5(sb.toString());
	}
}
