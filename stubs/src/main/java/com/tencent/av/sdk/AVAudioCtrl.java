/*
 * Stand-in for the Tencent AV SDK: a plain in-process replacement with only the members the
 * video-live code calls. Rooms live in this process; the camera is android.hardware.Camera and
 * the microphone android.media.AudioRecord; nothing is streamed off the device.
 */
package com.tencent.av.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * The microphone of a context: while it is on and a data callback is registered, PCM frames of the
 * set format are read and handed to the callbacks.
 */
public class AVAudioCtrl {

	public static class AudioFrameDesc {
		public int bits = 16;
		public int channelNum = 1;
		public int sampleRate = 44100;
		public int srcTye;
	}

	public static class AudioFrame {
		public byte[] data;
		public int dataLen;
		public AudioFrameDesc desc;
	}

	public static abstract class RegistAudioDataCompleteCallback {
		protected int onComplete(AudioFrame frame, int srcType) {
			return 0;
		}
	}

	private AudioFrameDesc desc = new AudioFrameDesc();
	private final List<RegistAudioDataCompleteCallback> callbacks = new ArrayList<RegistAudioDataCompleteCallback>();
	private boolean micOn;
	private boolean traeService;
	private Thread reader;

	AVAudioCtrl() {
	}

	public boolean enableMic(boolean enable) {
		micOn = enable;
		update();
		return true;
	}

	public String getQualityTips() {
		return micOn ? desc.sampleRate + "Hz " + desc.channelNum + "ch" : "";
	}

	public void startTRAEService() {
		traeService = true;
	}

	public void stopTRAEService() {
		traeService = false;
	}

	public int setAudioDataFormat(int srcType, AudioFrameDesc desc) {
		this.desc = desc;
		return 0;
	}

	public int registAudioDataCallback(int srcType, RegistAudioDataCompleteCallback cb) {
		synchronized (callbacks) {
			callbacks.add(cb);
		}
		update();
		return 0;
	}

	public int unregistAudioDataCallbackAll() {
		synchronized (callbacks) {
			callbacks.clear();
		}
		return 0;
	}

	void release() {
		micOn = false;
		update();
	}

	private synchronized void update() {
		boolean run;
		synchronized (callbacks) {
			run = micOn && !callbacks.isEmpty();
		}
		if (run && reader == null) {
			reader = new Thread("AVAudioCtrl") {
				@Override
				public void run() {
					read(this);
				}
			};
			reader.start();
		} else if (!run && reader != null) {
			reader.interrupt();
			reader = null;
		}
	}

	private void read(Thread self) {
		int channel = desc.channelNum == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		int encoding = desc.bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int size = Math.max(AudioRecord.getMinBufferSize(desc.sampleRate, channel, encoding), 2048);
		AudioRecord record;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, desc.sampleRate, channel, encoding, size);
			record.startRecording();
		} catch (RuntimeException e) {
			return;
		}
		while (reader == self && !self.isInterrupted()) {
			byte[] buf = new byte[size];
			int len = record.read(buf, 0, size);
			if (len <= 0) {
				break;
			}
			AudioFrame f = new AudioFrame();
			f.data = buf;
			f.dataLen = len;
			f.desc = desc;
			List<RegistAudioDataCompleteCallback> cbs;
			synchronized (callbacks) {
				cbs = new ArrayList<RegistAudioDataCompleteCallback>(callbacks);
			}
			for (RegistAudioDataCompleteCallback cb : cbs) {
				cb.onComplete(f, desc.srcTye);
			}
		}
		try {
			record.stop();
		} catch (RuntimeException e) {
		}
		record.release();
	}
}
