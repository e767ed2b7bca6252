/*
 * Builds a signed OSS PUT request that uploads a local file and reports progress and cancellation
 * through an Event. The constructor fixes the bucket and credentials from AliyunKey and stores the
 * file path and event. The generateHttpRequest override assembles the URI, timeouts, an optional
 * WAP proxy, the signature and the metadata headers. It then attaches a file entity that wraps the
 * output stream, so each write adds to a running count and pushes a percentage to the event.
 */
package com.garbenor.exaliyun;

import android.net.Proxy;
import android.text.TextUtils;

import com.aliyun.android.exoss.OSSException;
import com.aliyun.android.exoss.http.OSSHttpTool;
import com.aliyun.android.exoss.task.PutObjectTask;
import com.aliyun.android.exutil.Helper;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpEventCanceller;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.FileEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UploadObjectTask extends PutObjectTask {

	/**
	 * Only the object key and MIME type vary per upload; bucket, access id and key are the same
	 * for every instance.
	 */
	public UploadObjectTask(String objectKey, String mimeType,String filePath,
			Event e) throws OSSException {
		super(AliyunKey.OSS_BUCKET_NAME, objectKey, mimeType);
		setAccessId(AliyunKey.OSS_ACCESSID);
		setAccessKey(AliyunKey.OSS_ACCESSKEY);
		
		mFilePath = filePath;
		mEvent = e;
	}
	
	private String mFilePath;
	private Event mEvent;

    @Override
    protected HttpUriRequest generateHttpRequest() {

        String canonicalizedResource = httpTool.generateCanonicalizedResource("/"
                + getBucketName() + "/" + getObjectKey());

        String uri = OSS_END_POINT + canonicalizedResource;

        HttpPut httpPut = new HttpPut(uri);

        HttpParams httpParams = httpPut.getParams();
        // The connection must open within 8 s and each socket read may wait up to 30 s.
        HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        // On a WAP network the system default proxy is used; a blank proxy host leaves the request
        // unproxied rather than pointing it at an empty host.
        if (SystemUtils.isWapNet()) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getPort(XApplication.getApplication());

            if (!TextUtils.isEmpty(proxyHost)) {
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        new HttpHost(proxyHost, proxyPort));
            }
        }
        
        // One date string is both signed and sent as the Date header, so the two always match; the
        // time comes from XApplication.getFixSystemTime instead of new Date().
        String GMTDate = Helper.getGMTDate(new Date(XApplication.getFixSystemTime()));
        String canonicalizedHeader = OSSHttpTool.generateCanonicalizedHeader(getObjectMetaData().getAttrs());
        
        // The content type and canonicalized attribute headers signed here come from the same
        // metadata that is written into headers below, so changing either side alone breaks the
        // signature.
        String auth = OSSHttpTool.generateAuthorization(accessId, accessKey, 
                httpMethod.toString(), "",  
                getObjectMetaData().getContentType(), GMTDate, canonicalizedHeader, canonicalizedResource);

        httpPut.setHeader("Authorization", auth);
        httpPut.setHeader("Date", GMTDate);
        httpPut.setHeader("Host", OSS_HOST);

        OSSHttpTool.addHttpRequestHeader(httpPut, "Cache-control", getObjectMetaData()
                .getCacheControl());
        OSSHttpTool.addHttpRequestHeader(httpPut, "Content-Disposition", getObjectMetaData()
                .getContentDisposition());
        OSSHttpTool.addHttpRequestHeader(httpPut, "Content-Encoding", getObjectMetaData()
                .getContentEncoding());
        OSSHttpTool.addHttpRequestHeader(httpPut, "Content-Type", getObjectMetaData()
                .getContentType());
        OSSHttpTool.addHttpRequestHeader(httpPut, "Expires",
                Helper.getGMTDate(getObjectMetaData().getExpirationTime()));

        // Each user metadata attribute is sent as its own header, the same map that was
        // canonicalized into the signature.
        for (Map.Entry<String, String> entry : getObjectMetaData().getAttrs().entrySet()) {
            OSSHttpTool.addHttpRequestHeader(httpPut, entry.getKey(), entry.getValue());
        }
        
        // The file is only opened and streamed when the entity is written, not here; progress
        // updates go to mEvent.
        InternalFileEntity entity = new InternalFileEntity(new File(mFilePath), 
        		"application/octet-stream",mEvent);
        httpPut.setEntity(entity);
        
        // The event gets a canceller built from this exact HttpPut, tying cancellation of the
        // event to this request.
        mEvent.setCanceller(new HttpEventCanceller(httpPut));
        
        return httpPut;
    }
    
    // File entity that reports upload progress to the event while writing
    private static class InternalFileEntity extends FileEntity{
    	
    	public InternalFileEntity(final File file, final String contentType,Event e) {
            super(file,contentType);
            
            mEvent = e;
            // The length is read once here and is the denominator for every percentage reported
            // below.
            mTotalLength = file.length();
        }
    	
    	private Event mEvent;
    	
    	private long mTotalLength;
    	private long mTransferredSize;
    	
    	private class CustomOutputStream extends FilterOutputStream{

			public CustomOutputStream(OutputStream out) {
				super(out);
			}
			
			@Override
			public void write(byte[] buffer, int offset, int length)
					throws IOException {
				out.write(buffer, offset, length);
				
				// Counts the slice just written, e.g. a 4096-byte chunk after 6144 earlier bytes
				// of a 20480-byte file gives 10240 and 50 percent.
				mTransferredSize += length;
				notifyProgress();
			}
			
			@Override
			public void write(int oneByte) throws IOException {
				super.write(oneByte);
				
				mTransferredSize += 1;
				notifyProgress();
			}
			
			protected void notifyProgress(){
				// Multiplying before dividing keeps integer precision: 2500 * 100 / 10000 = 25,
				// whereas 2500 / 10000 * 100 would give 0.
				int per = (int) (mTransferredSize * 100 / mTotalLength);
				mEvent.setProgress(per);
			}
		}

		@Override
		public void writeTo(final OutputStream outstream) throws IOException {
			// Routes FileEntity's own copy loop through the counting stream, so progress follows
			// bytes actually handed to the connection.
			super.writeTo(new CustomOutputStream(outstream));
		}
    	
    }

}
