/*
 * Downloads a remote video into a local file with HTTP byte-range requests and reports progress to
 * a Handler through integer message codes. initVideoDownloder runs saveinfo.initSaveVideoInfo on
 * the pool, then downloadAllVideo walks the segments in saveinfo.vilists round-robin. prepareVideo
 * reads the first 80 bytes to find the ftyp and mdat boxes, then fetches the moov box at the
 * file's tail. seekLoadVideo fetches the segment for a time on its own task. downloadvideoindex is
 * both the round-robin cursor and the monitor the loop waits on; onNetworkAvailable and
 * cancelDownload wake it.
 */
package com.garbenor.waiqing.vediolive.vedioplay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garbenor.common.NetworkManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.vediolive.vedioplay.XBQWVideoSaveInfo.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class XBQWVideoDownloder implements NetworkManager.OnNetworkChangeListener{

	public enum DownloadStatus{
		NOTSTART,
		DOWNLOADING,
		FINISH;
		
		/**
		 * Maps an ordinal back to its constant; any unmatched value, such as -1 or 7, falls back
		 * to NOTSTART.
		 */
		public static DownloadStatus value(int value){
			for(DownloadStatus v:DownloadStatus.values()){
				if(v.ordinal() == value){
					return v;
				}
			}
			return DownloadStatus.NOTSTART;
		}
	}
	
	/**
	 * Used as both connect and read timeout in milliseconds; static, so it is shared by every
	 * instance.
	 */
	public static int DownTimeOut = 10000;

	private Handler mHandler;

	private boolean isinitok = false;

	private String remoteUrl;
	private String localFilePath;

	private XBQWVideoSaveInfo saveinfo;

	private AtomicInteger downloadvideoindex = new AtomicInteger(0);

	/**
	 * Segment currently fetched by a seekLoadVideo task; while set, only that segment updates the
	 * cache size and sends message 2.
	 */
	private VideoInfo stepVideoInfo;
	
	// 线程池
	private final ExecutorService executorService = Executors
			.newFixedThreadPool(5);

	public XBQWVideoDownloder(XBQWVideoSaveInfo saveinfo, Handler mHandler,
			String remoteUrl, String localFilePath) {
		this.saveinfo = saveinfo;
		this.mHandler = mHandler;
		this.remoteUrl = remoteUrl;
		this.localFilePath = localFilePath;
		
		NetworkManager.getInstance().addNetworkListener(this);
	}

	/**
	 * Returns true when the init task was queued, false when already initialized; message 0 is
	 * sent in both cases once init is done.
	 */
	public boolean initVideoDownloder(){
		if (isinitok)
		{
			mHandler.sendEmptyMessage(0);
		}else{
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					saveinfo.initSaveVideoInfo();
					isinitok = true;
					mHandler.sendEmptyMessage(0);
					downloadAllVideo();
				}
			});
			return true;
		}
		return false;
		
	}
	
	/**
	 * Running tasks are not stopped here; their loops see isShutdown and exit, and notifyAll
	 * releases a loop waiting for the network.
	 */
	public void cancelDownload(){
		executorService.shutdown();
		synchronized (downloadvideoindex) {
			downloadvideoindex.notifyAll();
		}
		NetworkManager.getInstance().removeNetworkListener(this);
	}
	
	public boolean isShutdown(){
		return executorService.isShutdown();
	}

	/**
	 * Returns true for an empty list, so downloadAllVideo ends at once in that case.
	 */
	private boolean isallfinished() {
		for (VideoInfo vi : saveinfo.vilists) {
			if (vi.status != DownloadStatus.FINISH)
				return false;
		}
		return true;
	}

	public void prepareVideo() {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The cached header is reused only when the moov box ends exactly at the file
					// end, e.g. total 1000 = offset 900 + size 100.
					if (!TextUtils.isEmpty(saveinfo.getVideotype())&&saveinfo.videoTotalSize>0&&
							saveinfo.videoTotalSize==saveinfo.videoMoovOffset+saveinfo.videoMoovSize )
					{
						saveinfo.setVideoCacheSize(80);

						// With moov fully cached, arg1 2 and message 1 follow; otherwise the fetch
						// resumes after the cached moov bytes.
						if (saveinfo.getVideoMoovCacheSize() >= saveinfo.videoMoovSize) {
							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.arg1 = 2;
							mHandler.sendMessage(msg);
							mHandler.sendEmptyMessage(1);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
							downMoovInfo(new URL(remoteUrl), false);
						}
					}
					else
					{
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
						downTypeInfoAndMoovInfo();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(5);
				}
			}
		});

		
	}

	/**
	 * Requests the whole file open-ended just to learn its length, preallocates the local file to
	 * it, and reads until at least 80 header bytes are buffered.
	 */
	private void downTypeInfoAndMoovInfo() throws IOException {
		HttpURLConnection[] con = new HttpURLConnection[1];
		InputStream is = createURLConnection(0, -1, con);
		saveinfo.videoTotalSize = con[0].getContentLength();
		saveinfo.raf.setLength(saveinfo.videoTotalSize);
		saveinfo.raf.seek(0);
		byte[] buf = new byte[80];
		int size;
		ByteBuffer b = new ByteBuffer();
		while((size=is.read(buf))!=-1){
			if(size<80){
				byte[] t = new byte[size];
				System.arraycopy(buf, 0, t, 0, size);
				b.WriteByteBuffer(t);
			}else{
				b.WriteByteBuffer(buf);
			}

			if(b.bufferlength()>=80)
				break;
			
			saveinfo.setVideoCacheSize(b.bufferlength());
			
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
		is.close();
		if(b.bufferlength()>=80)
		{
			saveinfo.raf.write(b.Data());
			// ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets in the
			// buffer.
			String str = new String(b.Data(), "ISO-8859-1");
			if(str.contains("ftyp")){
				int index = str.indexOf("ftyp");
				saveinfo.setVideotype(str.substring(index,index+4));//videotype
				if(str.contains("mdat")){
					if(str.contains("mp41")){
						//mp41  获取 moov box 以及mdat的box的 size
						int offset = b.ReadInt32(0);  //ftyp box size ;
						offset+=b.ReadInt32(offset); //free box
						int mdatsize = b.ReadInt32(offset); //mdat box size;
						offset +=mdatsize;
						saveinfo.videoMdatOffset = str.indexOf("mdat")-4; //mdatOffset
						// The chained mdat size must match the size field 4 bytes before the
						// "mdat" tag; on mismatch the type is cleared so a later prepareVideo
						// redoes the header.
						if(b.ReadInt32((int) saveinfo.videoMdatOffset)!=mdatsize)
							saveinfo.setVideotype(null);
						else
						{
							saveinfo.videoMdatCacheSize = b.bufferlength()-saveinfo.videoMdatOffset;
							saveinfo.videoMdatSize = mdatsize;
							saveinfo.videoMoovSize = saveinfo.videoTotalSize-offset;
							saveinfo.videoMoovOffset = offset; //moovBoxOffset
							downMoovInfo(new URL(remoteUrl), true);
						}
					}
					else if(str.contains("3gp4")){
						// Takes the value 8 bytes past the "mdat" tag as the moov offset; the mdat
						// size is the distance from the mdat start to it.
						saveinfo.videoMdatOffset = str.indexOf("mdat")-4; //mdatOffset
						saveinfo.videoMdatCacheSize = b.bufferlength()-saveinfo.videoMdatOffset;
						int offset = b.ReadInt32(str.indexOf("mdat")+8);
						saveinfo.videoMdatSize = offset - saveinfo.videoMdatOffset;
						saveinfo.videoMoovSize = saveinfo.videoTotalSize-offset;
						saveinfo.videoMoovOffset = offset; //moovBoxOffset
						downMoovInfo(new URL(remoteUrl), false);
					}
				}
			}
			
		}
		
	}

	private void downMoovInfo(URL url, boolean needverify)
			throws IOException {
		
		// Resumes after the moov bytes already cached, open-ended to the file end.
		InputStream is = createURLConnection(saveinfo.videoMoovOffset + saveinfo.getVideoMoovCacheSize(), -1);

		saveinfo.raf.seek(saveinfo.videoMoovOffset + saveinfo.getVideoMoovCacheSize());
		try {

		int size;
		byte[] buf = new byte[4096];
		boolean normal = !needverify;
		ByteBuffer b = new ByteBuffer();
		while ((size = is.read(buf)) != -1) {
			// With needverify, up to 4 bytes per read are collected; the check runs on a later
			// read and compares the box's size field to videoMoovSize.
			if(!normal&&b.bufferlength()>=4){
				if(b.ReadInt32(0) != saveinfo.videoMoovSize)
				{
					saveinfo.setVideotype(null);
					return;
				}
				normal = true;
			}else if(!normal){
				int tempsize = size;
				if(tempsize > 4)
					tempsize = 4;
				byte[] temp = new byte[tempsize];
				System.arraycopy(buf, 0, temp, 0, tempsize);
				b.WriteByteBuffer(temp);
			}
			// Each chunk, including those read before verification, is written at the moov
			// position and counted as cached.
			saveinfo.raf.write(buf,0,size);
			saveinfo.addVideoMoovCacheSize(size);

			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
		
		// Reached only when the stream ends normally; a failed verification returns without it.
		mHandler.sendEmptyMessage(1);
		} finally {
			is.close();
		}
	}
	
	
	public int getDownloadvideoindex() {
		return downloadvideoindex.get();
	}
	
	
	private void downloadAllVideo() {
		
		downloadvideoindex.set(0);

		while (!isallfinished() && !executorService.isShutdown()) {
			// The modulo wraps the cursor after it moves past the last segment or is set by
			// seekLoadVideo.
			downloadvideoindex.set(downloadvideoindex.get()%saveinfo.vilists.size());
			VideoInfo vi = saveinfo.vilists.get(downloadvideoindex.get());	
			// Segments a seek task is downloading are skipped, and the cursor moves on.
			if (vi.status == DownloadStatus.NOTSTART) { 
				try {
					downloadbyvideoinfo(vi);
				} catch (Exception e) {
					if (vi.status != DownloadStatus.FINISH) {
						vi.status = DownloadStatus.NOTSTART;

						// 无网络时等待网络恢复，否则稍后重试
						synchronized (downloadvideoindex) {
						// Without a network the loop waits until onNetworkAvailable or
						// cancelDownload notifies; otherwise it retries after one second.
						if(!executorService.isShutdown() && !SystemUtils.isNetworkAvailable(XApplication.getApplication())){
							synchronized (downloadvideoindex) {
								try {
									downloadvideoindex.wait();
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}else{
							synchronized (downloadvideoindex) {
								try {
									downloadvideoindex.wait(1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
						}
					}
				}
			}
			// A failed segment stays NOTSTART, so the cursor holds and the same segment is
			// retried.
			if(vi.status != DownloadStatus.NOTSTART)
				downloadvideoindex.set(downloadvideoindex.get()+1);
			
		}
		
		// The loop may also exit on shutdown, so the full size is reported only when every segment
		// finished.
		if(isallfinished())
		{
			saveinfo.setVideoCacheSize(saveinfo.videoTotalSize);
		}
	}

	/**
	 * Marks the segment DOWNLOADING before submitting so the background loop skips it, and moves
	 * the cursor there so it continues from that point; a negative index is ignored.
	 */
	public synchronized void seekLoadVideo(long seekTime) {
		
		int index = saveinfo.getVideoIndex(seekTime);
		if(index>=0)
		{
			VideoInfo vi =  saveinfo.vilists.get(index);
			if(vi.status == DownloadStatus.NOTSTART){
				vi.status = DownloadStatus.DOWNLOADING; 
				stepVideoInfo = vi;
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						
						try {
							downloadbyvideoinfo(vi);
						} catch (IOException e) {
							if (vi.status != DownloadStatus.FINISH)
								vi.status = DownloadStatus.NOTSTART;
						}
						
						// Clears the marker only if a later seek has not already replaced it.
						if(stepVideoInfo==vi){
							stepVideoInfo = null;
						}
					}
				});
			}
			downloadvideoindex.set(index);
		}
	}

	/**
	 * 执行下载任务
	 */
	private void downloadbyvideoinfo(VideoInfo vi) throws IOException,
	SocketTimeoutException {
		// The range is inclusive: offsetstart 100 and offsetend 199 need 100 bytes.
		if (vi.downloadsize == vi.offsetend - vi.offsetstart + 1) {
			vi.status = DownloadStatus.FINISH;
			saveinfo.setVideoCacheSize(vi.offsetend);
			return;
		}

		if (vi.offsetend < vi.offsetstart || vi.offsetend < 0)
			return;

		vi.status = DownloadStatus.DOWNLOADING;
		// Resumes after the bytes already saved for this segment.
		InputStream in = createURLConnection(vi.offsetstart + vi.downloadsize,
				vi.offsetend);

		RandomAccessFile raf = null;
		try {
		// Each call opens its own file handle, so concurrent tasks keep separate positions; "rws"
		// writes content and metadata synchronously.
		raf = new RandomAccessFile(new File(localFilePath),
				"rws");
		raf.seek(vi.offsetstart + vi.downloadsize);

		int len;
		byte buf[] = new byte[1024 * 10];
		while ((len = in.read(buf)) != -1) {

			// The chunk just read is dropped without counting, so a resume fetches it again.
			if(executorService.isShutdown())
			{
				break;
			}
			
			raf.write(buf, 0, len);
			vi.downloadsize += len;
			// In effect this is stepVideoInfo != null && stepVideoInfo != vi.
			if(stepVideoInfo!=null&&(stepVideoInfo==null||stepVideoInfo!=vi))
				continue;
			saveinfo.setVideoCacheSize(vi.offsetstart + vi.downloadsize);
			
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.obj = vi;
			mHandler.sendMessage(msg);
		}

		} finally {
			in.close();
			if (raf != null)
				raf.close();
		}

		// A short read, such as a break on shutdown, resets the segment to NOTSTART.
		vi.status = vi.downloadsize == vi.offsetend - vi.offsetstart + 1 ? DownloadStatus.FINISH:DownloadStatus.NOTSTART;
	}

	private InputStream createURLConnection(long offsetstart, long offsetend)
			throws IOException {
		return createURLConnection(offsetstart, offsetend, null);
	}

	private InputStream createURLConnection(long offsetstart, long offsetend,
			HttpURLConnection[] con) throws IOException {
		URL url = new URL(remoteUrl);

		HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
		if(con!=null)
			con[0] = urlcon;

		urlcon.setConnectTimeout(DownTimeOut);
		urlcon.setReadTimeout(DownTimeOut);
		/* 按字节范围请求 */
		urlcon.setRequestProperty("Range", "bytes=" + offsetstart + '-'
				+ ((offsetend <= 0) ? "" : offsetend));

		int rescode = urlcon.getResponseCode();
		// A ranged request must get 206; a server that ignores Range and answers 200 is treated as
		// an error, while an open request from 0 accepts 200.
		if (rescode / 100 != 2 || ((offsetstart > 0 || offsetend > 0)
				&& rescode != HttpURLConnection.HTTP_PARTIAL)) {
			throw new IOException("net eror:" + rescode);
		}

		return urlcon.getInputStream();
	}

	@Override
	public void onNetworkChanged() {
		
	}

	@Override
	public void onNetworkAvailable() {
		// Wakes the download loop that waits for the network to return.
		synchronized (downloadvideoindex) {
			downloadvideoindex.notifyAll();
		}
	}
}
