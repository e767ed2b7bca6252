/*
 * Runs on the event's thread and streams the response through HttpURLConnection into a ".tmp"
 * sibling, which is renamed to the target path only at the end. Any IOException deletes the
 * partial file, is logged and is rethrown as the disconnect string exception. While the connection
 * is open, the event's canceller disconnects it, which makes a blocked connect or read fail into
 * that same path.
 */
package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The runner of EventCode.HTTP_Download: fetches the URL (param 0; a path is completed by the
 * HttpCommonParamsIntercepter managers) into the file (param 1), reporting the progress on the
 * event. The file appears only once it is complete.
 */
public class HttpDownloadRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String url = (String)event.getParamAtIndex(0);
		String path = (String)event.getParamAtIndex(1);
		if(!url.startsWith("http")){
			RequestParams rp = new RequestParams();
			// Each interceptor gets the URL the previous one returned, in the order the managers
			// were added.
			for(HttpCommonParamsIntercepter i : XApplication.getManagers(HttpCommonParamsIntercepter.class)){
				url = i.onInterceptAddCommonParams(event, url, rp);
			}
		}
		File file = new File(path);
		File temp = new File(path + ".tmp");
		if(file.getParentFile() != null){
			file.getParentFile().mkdirs();
		}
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
			conn.setConnectTimeout(XHttpRunner.DEFAULT_CONNECT_TIMEOUT);
			conn.setReadTimeout(XHttpRunner.DEFAULT_READ_TIMEOUT);
			// A status other than 200 throws StringIdException, which is not an IOException, so
			// the catch below passes it through.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
				throw new StringIdException(R.string.toast_disconnect);
			}
			// getContentLength gives -1 when the length is unknown, and then no progress is
			// reported.
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(temp);
			try{
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while((n = is.read(buf)) != -1){
					os.write(buf, 0, n);
					done += n;
					if(total > 0){
						// The percent is computed in long, e.g. 4096 of 16384 bytes gives 25.
						event.setProgress((int)(done * 100 / total));
					}
				}
			}finally{
				os.close();
				is.close();
			}
			// A failed rename becomes an IOException, so the catch deletes the temp file.
			if(!temp.renameTo(file)){
				throw new IOException("cannot write " + path);
			}
			event.setSuccess(true);
		}catch(IOException e){
			temp.delete();
			XApplication.getLogger().warning("download failed " + url + ": " + e);
			throw new StringIdException(R.string.toast_disconnect);
		}finally{
			// Cleared first, so a later cancel does not reach this finished connection.
			event.setCanceller(null);
			if(conn != null){
				conn.disconnect();
			}
		}
	}
}
