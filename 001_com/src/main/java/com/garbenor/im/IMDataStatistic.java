/*
 * Counts characters read and written on IM streams per day and saves the daily totals to XDB. The
 * plugin hooks wrap each Reader and Writer so every read or write feeds addReadBytes or
 * addWriteBytes. Those keep only the current day's IMData in a map, loading or creating it when
 * the day key changes. Each update schedules a save 2 s later on a background handler thread and
 * drops any pending save for the same record, so bursts of traffic become a single database write.
 */
package com.garbenor.im;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class IMDataStatistic extends IMDataPlugin{
	
	/**
	 * Created eagerly, so the "imdata" thread starts when the class is first loaded.
	 */
	private static IMDataStatistic instance = new IMDataStatistic();
	
	public static IMDataStatistic getInstance(){
		return instance;
	}
	
	private Handler mSaveHandler;
	
	private HashMap<String, IMData> mMapDayToIMData = new HashMap<String, IMData>();
	/**
	 * Key is year, two-digit month and two-digit day; SimpleDateFormat is not thread-safe, hence
	 * every format call locks mDf.
	 */
	private SimpleDateFormat mDf = new SimpleDateFormat("yMMdd");
	
	private IMDataStatistic(){
		HandlerThread ht = new HandlerThread("imdata");
		ht.start();
		mSaveHandler = new Handler(ht.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					IMData data = (IMData) msg.obj;
					// Counters are changed under this same lock, so a save never sees a
					// half-applied update.
					synchronized (mMapDayToIMData) {
						XDB.getInstance().updateOrInsert(data, true);
					}
				}
			}
		};
	}

	@Override
	public Reader onCreateReaderWrapper(Reader reader) {
		return new WrapperReader(reader);
	}

	@Override
	public Writer onCreateWriterWrapper(Writer writer) {
		return new WrapperWriter(writer);
	}
	
	private void addReadBytes(int readBytes){
		String id;
		synchronized (mDf) {
			id = mDf.format(new Date());
		}
		synchronized (mMapDayToIMData) {
			IMData data = mMapDayToIMData.get(id);
			if(data == null){
				// On a new day key the old record is dropped, keeping at most one day in memory;
				// its last save is already queued or done.
				mMapDayToIMData.clear();
				data = XDB.getInstance().readById(id, IMData.class, true);
				if(data == null){
					data = new IMData(id);
				}
				mMapDayToIMData.put(id, data);
			}
			data.readBytes += readBytes;
			// Matches by object identity, so only the pending save for this day's record is
			// replaced, which restarts the 2 s delay.
			mSaveHandler.removeMessages(1, data);
			mSaveHandler.sendMessageDelayed(mSaveHandler.obtainMessage(1, data), 2000);
		}
	}
	
	private void addWriteBytes(int writeBytes){
		String id;
		synchronized (mDf) {
			id = mDf.format(new Date());
		}
		synchronized (mMapDayToIMData){
			IMData data = mMapDayToIMData.get(id);
			if(data == null){
				mMapDayToIMData.clear();
				data = XDB.getInstance().readById(id, IMData.class, true);
				if(data == null){
					data = new IMData(id);
				}
				mMapDayToIMData.put(id, data);
			}
			data.writeBytes += writeBytes;
			mSaveHandler.removeMessages(1, data);
			mSaveHandler.sendMessageDelayed(mSaveHandler.obtainMessage(1, data), 2000);
		}
	}
	
	/**
	 * Stored in XDB under the day key; the outer class increments the private counters directly.
	 */
	public static class IMData extends IDObject{
		private static final long serialVersionUID = 1L;
		
		private long readBytes;
		private long writeBytes;
		
		public IMData(String id) {
			super(id);
		}
		
		public long getReadBytes(){
			return readBytes;
		}
		
		public long getWriteBytes(){
			return writeBytes;
		}
	}
	
	private class WrapperReader extends Reader{

		private Reader mWrapper;
		
		public WrapperReader(Reader wrapper) {
			super();
			mWrapper = wrapper;
		}

		@Override
		public void close() throws IOException {
			mWrapper.close();
		}

		@Override
		public int read(char[] buffer, int offset, int count) throws IOException {
			int readBytes = mWrapper.read(buffer, offset, count);
			// -1 marks end of stream and is not a count
			if(readBytes > 0){
				addReadBytes(readBytes);
			}
			return readBytes;
		}
		
	}
	
	private class WrapperWriter extends Writer{

		private Writer mWrapper;
		
		public WrapperWriter(Writer w) {
			super();
			mWrapper = w;
		}

		@Override
		public void close() throws IOException {
			mWrapper.close();
		}

		@Override
		public void flush() throws IOException {
			mWrapper.flush();
		}

		@Override
		public void write(char[] buffer, int offset, int count)
				throws IOException {
			mWrapper.write(buffer, offset, count);
			// Counts the requested characters only after the wrapped write returns; a write that
			// throws adds nothing.
			addWriteBytes(count);
		}
		
	}
	
}
