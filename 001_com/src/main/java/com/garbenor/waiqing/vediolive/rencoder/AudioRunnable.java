/*
 * Encodes queued PCM chunks to AAC with a MediaCodec encoder on its own thread and forwards the
 * encoded frames, tagged with 1, to a weakly referenced MediaMuxerRunnable. Producers call add,
 * which timestamps each chunk, appends it to the bounded frameBytes queue and wakes the thread
 * through mLock. run starts the codec lazily, passes queued chunks one at a time through encode,
 * and waits on mLock when the queue is empty. exit sets the flag and wakes the thread so it can
 * stop the codec. Each handled or dropped chunk's wrapper goes back to byteArrayWrapterPool, which
 * passes the raw array to the recycle callback.
 */
package com.garbenor.waiqing.vediolive.rencoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Vector;

public class AudioRunnable extends Thread{
    public static final boolean DEBUG = true;
    public static final String TAG = "AudioRunnable";

    private static final String MIME_TYPE = "audio/mp4a-latm";
    protected static final int TIMEOUT_USEC = 10000;	// 10[msec]

    private final Object mLock = new Object();
    
    private WeakReference<MediaMuxerRunnable> mediaMuxerRunnable;
    
    private MediaCodec mMediaCodec;
    private MediaFormat audioFormat;
    private MediaCodec.BufferInfo mBufferInfo;
    private MediaCodecInfo audioCodecInfo;
    Vector<ByteArrayWrapter> frameBytes;
    ObjectPool<ByteArrayWrapter> byteArrayWrapterPool;
    private volatile boolean isExit = false;
    private volatile boolean isStart = false;
    /**
     * Holds one queued chunk: the array, the count of valid bytes in it and its capture time in
     * microseconds.
     */
    public static class ByteArrayWrapter {
        byte[] buffer;
        int length;
        int cameraid;
        int type;
        long pts;
    }
    /**
     * Keeps up to mPoolSize idle objects as a stack; get pops the last one or creates a new one.
     */
    public abstract static  class ObjectPool<T extends ByteArrayWrapter> {
    	public interface byteArrayRecycle{
    		public void recyclebyte(byte[] bytes);
    	}
    	private byteArrayRecycle recyle;
    	
        protected abstract T createT();

        public void setRecyle(byteArrayRecycle recyle) {
			this.recyle = recyle;

		}
        private ArrayList<T> mList;
        protected int mPoolSize;

        public ObjectPool(int poolSize) {
            mPoolSize = poolSize;
            mList = new ArrayList<T>(mPoolSize);
        }

        public synchronized  T get() {
            final int n = mList.size();
            return n > 0 ? mList.remove(n - 1) : createT();
        }

        /**
         * The callback sees the buffer before it is cleared; when the pool is full the wrapper is
         * dropped, but its buffer has still been handed on.
         */
        public synchronized void recycle(T t) {
        	if (recyle!=null) {
				if (t.buffer!=null) {
					recyle.recyclebyte(t.buffer);
				}
			}
        	
            if (canRecycle()) {
                t.pts = 0;
                t.length = 0;
                t.buffer=null;
                mList.add(t);
            }
        }

        public synchronized boolean canRecycle() {
            return mList.size() < mPoolSize;
        }

        public synchronized void clear() {
            mList.clear();
        }
    }
    /**
     * Buffers of encoded and dropped frames go to this callback.
     */
    public void setRecyle(ObjectPool.byteArrayRecycle recyle) {
    	byteArrayWrapterPool.setRecyle(recyle);
	}
    public AudioRunnable(WeakReference<MediaMuxerRunnable> mediaMuxerRunnable) {
        this.mediaMuxerRunnable = mediaMuxerRunnable;
        mBufferInfo = new MediaCodec.BufferInfo();
        frameBytes = new Vector<AudioRunnable.ByteArrayWrapter>();
        // Only five idle wrappers are kept, though up to 30 can be in use while the queue is full.
        byteArrayWrapterPool = new ObjectPool<ByteArrayWrapter>(5) {
			
			@Override
			protected ByteArrayWrapter createT() {
				return new ByteArrayWrapter();
			}
		};
        // Only the format is built here; the encoder itself is created later on this thread by
        // run.
        prepare();
    }
    private static final MediaCodecInfo selectAudioCodec(final String mimeType) {
        if (DEBUG) Log.v(TAG, "selectAudioCodec:");

        MediaCodecInfo result = null;
        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {	// skip decoder
                continue;
            }
            // select the first encoder that matches the MIME type
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
            	 Log.i(TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                // Matching ignores case, and the first encoder listing the type wins, so the codec
                // list order decides.
                if (types[j].equalsIgnoreCase(mimeType)) {
                   
                    result = codecInfo;
                    return result;
                }
            }
        }
        return result;
    }
    private void prepare() {
        audioCodecInfo = selectAudioCodec(MIME_TYPE);
        if (audioCodecInfo == null) {
        } else {
            audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, AudioRecordWrapter.SAMPLE_RATE, 1);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AudioRecordWrapter.BIT_RATE);
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, AudioRecordWrapter.SAMPLE_RATE);
            // The 6144-byte input cap leaves room for the 5120-byte chunks that AudioRecordWrapter
            // reads.
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024*6);
        }
    }
    private void startMediaCodec() throws IOException
    {
    	if (mMediaCodec == null) {
    		mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
            // This affects the calling thread, which is this thread, since only run calls
            // startMediaCodec.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            isStart = true;
		}
        
    	
    }
   protected void clean() {
	   frameBytes.clear();
   }
    
    private void stopMediaCodec()
    {
    	if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
    	isStart = false;
    	// Recycling every pending wrapper sends each queued array back through the callback before
    	// the pool is emptied.
    	while (!frameBytes.isEmpty()) {
    		byteArrayWrapterPool.recycle(frameBytes.remove(0));
    	}
    	byteArrayWrapterPool.clear();
    }
    public void exit() {
        isExit = true;
        synchronized (mLock) {
			mLock.notify();
		}
    }
    public void add(byte[] buffer,int length) 
    {
    	// The size check caps the backlog at 30 chunks; beyond that, new chunks are dropped
    	// instead of queued.
    	if (frameBytes != null&&frameBytes.size()<30) {
            final ByteArrayWrapter wrapper = byteArrayWrapterPool.get();
            wrapper.buffer = buffer;
            wrapper.length = length;
            // The chunk is stamped in microseconds when queued, and encode writes this value into
            // the output frames it produces.
            wrapper.pts = System.nanoTime()/1000;
            frameBytes.add(wrapper);
            // Notifying after the add, under the lock, pairs with the recheck in run, so a chunk
            // queued just before the thread waits is not missed.
            synchronized (mLock) {
    			mLock.notify();
    		}
		}else {
			// queue is full: drop the frame and hand its buffer back
			final ByteArrayWrapter wrapper = byteArrayWrapterPool.get();
			wrapper.buffer = buffer;
			// The array is wrapped only so that recycling routes it to the callback and it still
			// returns to its pool.
			byteArrayWrapterPool.recycle(wrapper);
		}
	}
    @Override
    public void run() {
        while (!isExit) {
        	// isStart is false at first and after a failed start, so each pass stops and restarts
        	// the codec until that succeeds or exit is called.
        	if (!isStart) {
        		stopMediaCodec();
        		try {
					startMediaCodec();
				} catch (IOException e) {
					e.printStackTrace();
					isStart=false;
				}
        		continue;
			}
        	if (frameBytes != null&&!frameBytes.isEmpty()) {
        		final ByteArrayWrapter wrapper = frameBytes.remove(0);
        		try {
        			encode(wrapper.buffer, wrapper.length, wrapper.pts);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The wrapper is recycled even when encode throws, so the chunk's array still goes
				// back through the callback.
				byteArrayWrapterPool.recycle(wrapper);
				continue;
			}
        	if (frameBytes.isEmpty()) {
        		synchronized (mLock) {
        			try {
        				// The state is checked again under the lock because exit or add may have
        				// run since the outer check.
        				if (!isExit && frameBytes.isEmpty()) {
        					mLock.wait();
        				}
        			} catch (InterruptedException e) {
        			}
        		}
			}
            
        }
        // Stopping here also returns every array still in the queue.
        stopMediaCodec();
        Log.e("recorder-->", "Audio 录制线程 退出...");
    }
    private void encode(byte[] buffer, int length, long presentationTimeUs) {
		    	    if (isExit) return;
	    	    final ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
	            // With a zero timeout there is no wait: if no input buffer is free, this chunk is
	            // not queued, but output is still drained below.
	            final int inputBufferIndex = mMediaCodec.dequeueInputBuffer(0);
	            if (inputBufferIndex >= 0) {
	                final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
	                inputBuffer.clear();
	                if (buffer != null) {
	                    inputBuffer.put(buffer, 0, length);
	                }
	                // A length of zero or less is sent as an empty input buffer flagged end of
	                // stream.
	                if (length <= 0) {
	                	mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0,
	                    presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	                }
	                else {
	                	mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length,
		                    presentationTimeUs, 0);
	                }	                
	            }
	            
	            final MediaMuxerRunnable muxer = mediaMuxerRunnable.get();
	            if (muxer == null) {
	                Log.w(TAG, "MediaMuxerRunnable is unexpectedly null");
	                return;
	            } 
				ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();
				int encoderStatus;
				do {
					// The loop continues while the codec hands out data buffers; any negative
					// status, including the format and buffer-change notices, ends this pass, and
					// the rest is drained on the next call.
					encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
					if (encoderStatus== MediaCodec.INFO_TRY_AGAIN_LATER) {
						
						
					} else if (encoderStatus ==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
		                encoderOutputBuffers = mMediaCodec.getOutputBuffers();
					}else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						final MediaFormat format = mMediaCodec.getOutputFormat();
		                MediaMuxerRunnable mMuxer = mediaMuxerRunnable.get();
		                if (mMuxer != null) {
		                    mMuxer.setMediaFormat(1, format);
		                }
					}
					else if (encoderStatus >= 0) {
						final ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
		                // Codec-config buffers carry setup data rather than audio, so their size
		                // is zeroed to keep them out of the muxer.
		                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
		                    mBufferInfo.size = 0;
		                }
		
		                if (mBufferInfo.size != 0 && muxer != null) {
		                        // Every output buffer drained in this pass gets the current
		                        // chunk's capture time, replacing the codec's own timestamp.
		                        mBufferInfo.presentationTimeUs = presentationTimeUs;
		                        muxer.addAudioMuxerDataAsy(new MediaMuxerRunnable.MuxerData(1, encodedData, mBufferInfo));
		    	            }
		    	            // Each dequeued output buffer is released so the codec can reuse it,
		    	            // whether or not it was forwarded.
		    	            mMediaCodec.releaseOutputBuffer(encoderStatus, false);
		    	            
						
					}
				
				} while (encoderStatus >= 0);
	            
	    	    
		
	}
}
