/*
 * Turns camera preview frames into an H.264 stream on its own thread. add() fills a bounded queue
 * from the camera side and wakes the thread through mLock. run() starts the encoder whenever it is
 * not running, then takes frames one at a time, converts each to NV12, feeds it to MediaCodec and
 * drains the ready output into the muxer's video track. Every wrapper comes from a pool, and each
 * frame that is encoded, skipped or dropped is recycled, so the recycle callback gets its array
 * back. exit() ends the loop, after which the codec is released and the queue emptied.
 */
package com.garbenor.waiqing.vediolive.rencoder;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Encodes queued preview frames (NV21 or YV12) to H.264 on its own thread and hands the output to
 * the muxer as track 0.
 */
public class VideoRunnable extends Thread {
	public static final String TAG = "VideoRunnable";

	private static final String MIME_TYPE = "video/avc";
	private static final int IFRAME_INTERVAL = 1;
	/**
	 * Wait for codec buffers, in microseconds: 10 ms per dequeue call.
	 */
	protected static final int TIMEOUT_USEC = 10000;

	private final Object mLock = new Object();
	private final WeakReference<MediaMuxerRunnable> mediaMuxerRunnable;
	private final int width;
	private final int height;
	private final int frameRate;
	private MediaCodec mMediaCodec;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private byte[] encoderInput;
	private final Vector<AudioRunnable.ByteArrayWrapter> frameBytes = new Vector<AudioRunnable.ByteArrayWrapter>();
	private final AudioRunnable.ObjectPool<AudioRunnable.ByteArrayWrapter> byteArrayWrapterPool;
	/**
	 * isExit is set from the caller's thread and read by the encoder loop; isStart goes false
	 * whenever the codec is released, which makes run() start it again.
	 */
	private volatile boolean isExit = false;
	private volatile boolean isStart = false;

	public VideoRunnable(int width, int height, int frameRate, WeakReference<MediaMuxerRunnable> mediaMuxerRunnable) {
		this.width = width;
		this.height = height;
		// A rate of zero or less falls back to 15 fps, so the encoder format never gets zero.
		this.frameRate = frameRate > 0 ? frameRate : 15;
		this.mediaMuxerRunnable = mediaMuxerRunnable;
		byteArrayWrapterPool = new AudioRunnable.ObjectPool<AudioRunnable.ByteArrayWrapter>(5) {
			@Override
			protected AudioRunnable.ByteArrayWrapter createT() {
				return new AudioRunnable.ByteArrayWrapter();
			}
		};
	}

	/**
	 * Buffers of encoded and dropped frames go back through this callback.
	 */
	public void setRecyle(AudioRunnable.ObjectPool.byteArrayRecycle recyle) {
		byteArrayWrapterPool.setRecyle(recyle);
	}

	/**
	 * Queues a frame; beyond 10 waiting frames the frame is dropped and its buffer handed back.
	 */
	public void add(byte[] data, int imageFormat, int cameraid) {
		AudioRunnable.ByteArrayWrapter wrapper = byteArrayWrapterPool.get();
		// The array is set before the size check, so a dropped frame still hands its own array to
		// the recycle callback.
		wrapper.buffer = data;
		if (frameBytes.size() < 10) {
			wrapper.length = data.length;
			wrapper.type = imageFormat;
			wrapper.cameraid = cameraid;
			// Presentation time in microseconds, taken when the frame is queued rather than when
			// it is encoded.
			wrapper.pts = System.nanoTime() / 1000;
			frameBytes.add(wrapper);
			// Notifying under the lock pairs with run()'s empty check inside the same lock, so a
			// frame added just before the thread waits is not missed.
			synchronized (mLock) {
				mLock.notify();
			}
		} else {
			byteArrayWrapterPool.recycle(wrapper);
		}
	}

	protected void clean() {
		frameBytes.clear();
	}

	public void exit() {
		isExit = true;
		synchronized (mLock) {
			mLock.notify();
		}
	}

	private void startMediaCodec() throws IOException {
		if (mMediaCodec == null) {
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			// About 3 bits per pixel: 640x480 gives 921600 bit/s.
			format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
			mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
			mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
			isStart = true;
		}
	}

	private void stopMediaCodec() {
		if (mMediaCodec != null) {
			try {
				mMediaCodec.stop();
			} catch (IllegalStateException e) {
			}
			mMediaCodec.release();
			mMediaCodec = null;
		}
		isStart = false;
		// Queued frames go through the pool's recycle path before the pool is cleared, so their
		// arrays reach the callback.
		while (!frameBytes.isEmpty()) {
			byteArrayWrapterPool.recycle(frameBytes.remove(0));
		}
		byteArrayWrapterPool.clear();
	}

	@Override
	public void run() {
		while (!isExit) {
			if (!isStart) {
				// Each start first releases any codec and empties the queue, so frames queued
				// before the encoder existed are recycled without being encoded.
				stopMediaCodec();
				try {
					startMediaCodec();
				} catch (IOException e) {
					e.printStackTrace();
					// No encoder: wait for the next frame or exit before trying again.
					synchronized (mLock) {
						try {
							mLock.wait(1000);
						} catch (InterruptedException e1) {
						}
					}
				}
				continue;
			}
			if (!frameBytes.isEmpty()) {
				AudioRunnable.ByteArrayWrapter wrapper = frameBytes.remove(0);
				try {
					encode(wrapper);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The wrapper is recycled whether encode succeeded, returned early or threw.
				byteArrayWrapterPool.recycle(wrapper);
				continue;
			}
			synchronized (mLock) {
				try {
					// Rechecked under the lock: a frame or an exit() that arrived since the checks
					// above makes the thread skip the wait.
					if (!isExit && frameBytes.isEmpty()) {
						mLock.wait();
					}
				} catch (InterruptedException e) {
				}
			}
		}
		stopMediaCodec();
		Log.i(TAG, "video encoder thread ended");
	}

	/**
	 * Makes the NV12 input the encoder takes: the Y plane as it is, then U,V pairs.
	 */
	private byte[] toNV12(AudioRunnable.ByteArrayWrapter w) {
		int ysize = width * height;
		int size = ysize * 3 / 2;
		if (encoderInput == null || encoderInput.length != size) {
			encoderInput = new byte[size];
		}
		byte[] src = w.buffer;
		System.arraycopy(src, 0, encoderInput, 0, ysize);
		// Each chroma plane of a 4:2:0 frame is a quarter of the Y plane; at 640x480, ysize is
		// 307200, quarter is 76800 and the whole frame is 460800 bytes.
		int quarter = ysize / 4;
		if (w.type == ImageFormat.YV12) {
			// YV12: V plane, then U plane.
			for (int i = 0; i < quarter; i++) {
				// Output pairs are U then V; in YV12 the U plane starts a quarter after the V
				// plane.
				encoderInput[ysize + 2 * i] = src[ysize + quarter + i];
				encoderInput[ysize + 2 * i + 1] = src[ysize + i];
			}
		} else {
			// NV21: V,U pairs.
			for (int i = 0; i < quarter; i++) {
				// Swapping each V,U pair of NV21 gives the U,V order of NV12.
				encoderInput[ysize + 2 * i] = src[ysize + 2 * i + 1];
				encoderInput[ysize + 2 * i + 1] = src[ysize + 2 * i];
			}
		}
		return encoderInput;
	}

	private void encode(AudioRunnable.ByteArrayWrapter w) {
		// Frames shorter than a full 4:2:0 frame (460800 bytes at 640x480) are skipped, because
		// the conversion reads that many bytes.
		if (isExit || w.buffer.length < width * height * 3 / 2) {
			return;
		}
		byte[] input = toNV12(w);
		ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
		int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
		// When no input buffer frees up within 10 ms, the frame is not queued, but ready output is
		// still drained below.
		if (inputBufferIndex >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			inputBuffer.clear();
			inputBuffer.put(input);
			mMediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, w.pts, 0);
		}
		MediaMuxerRunnable muxer = mediaMuxerRunnable.get();
		// With the muxer gone, the output stays in the codec until a later call.
		if (muxer == null) {
			return;
		}
		ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
		int status;
		// Drains until the codec has nothing ready. A format change also ends the loop, leaving
		// further output for the next call.
		do {
			status = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
			if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = mMediaCodec.getOutputBuffers();
			} else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// The muxer receives the video format, which carries the codec configuration,
				// before any sample.
				muxer.setMediaFormat(MediaMuxerRunnable.TRACK_VIDEO, mMediaCodec.getOutputFormat());
			} else if (status >= 0) {
				ByteBuffer encoded = outputBuffers[status];
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// Codec config buffers are not written as samples; their data reaches the
					// muxer through the output format.
					mBufferInfo.size = 0;
				}
				if (mBufferInfo.size != 0) {
					encoded.position(mBufferInfo.offset);
					encoded.limit(mBufferInfo.offset + mBufferInfo.size);
					muxer.addVedioMuxerDataAsy(new MediaMuxerRunnable.MuxerData(MediaMuxerRunnable.TRACK_VIDEO, encoded, mBufferInfo));
				}
				mMediaCodec.releaseOutputBuffer(status, false);
			}
		} while (status >= 0 || status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED);
	}
}
