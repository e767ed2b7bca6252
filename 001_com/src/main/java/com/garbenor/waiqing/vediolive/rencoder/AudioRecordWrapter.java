/*
 * Captures mono 16-bit PCM at 44.1 kHz from the first audio source that initializes, and a
 * dedicated reader thread hands each filled chunk to the registered listener. startAudioRecord
 * first tears down any earlier session, then builds the AudioRecord, starts the reader and begins
 * recording. stopAudioRecord detaches the listener, joins the reader and releases the recorder.
 * Chunk arrays come from mBytePool, and each delivered array passes to the listener, which can
 * return it to the same pool.
 */
package com.garbenor.waiqing.vediolive.rencoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecordWrapter {
    public static final boolean DEBUG = true;
    public static final String TAG = "AudioRecorWrapter";

    public static final int SAMPLE_RATE = 44100;
    public static final int SAMPLES_PER_FRAME = 1024*5;
    public static final int BIT_RATE = 24 * 1000;

    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };
    private AudioRecord audioRecord;
    private AudioRecordInterface   lisenter;
    private audioRead  readAudio;
    public ByteArrayObjectPool mBytePool =
            new ByteArrayObjectPool(5);
    public AudioRecordWrapter() {
    	mBytePool.UserTag("2222222");
    }
    public void startAudioRecord(AudioRecordInterface inter) {
    	stopAudioRecord();
    	lisenter=inter;
        try {
            final int min_buffer_size = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Each 16-bit sample takes two bytes, so the default is 5120*2 = 10240 bytes; a larger
            // device minimum is rounded up to whole frames plus one, e.g. a minimum of 14144 gives
            // (14144/5120 + 1)*5120*2 = 30720.
            int buffer_size = SAMPLES_PER_FRAME * 2;
            if (buffer_size < min_buffer_size)
                buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;

            audioRecord = null;
            // use the first audio source that initializes
            for (final int source : AUDIO_SOURCES) {
                try {
                    audioRecord = new AudioRecord(
                            source, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
                    // A constructor that does not throw can still leave the recorder
                    // uninitialized, so the state is checked and the next source is tried.
                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                        audioRecord = null;
                } catch (final Exception e) {
                    Log.e(TAG, "AudioThread#run", e);
                    audioRecord = null;
                }
                if (audioRecord != null){
                	 {
                		 readAudio=new audioRead();
                		 readAudio.start();
                		 }
                	break;
                }
            }
        } catch (final Exception e) {
            if (DEBUG) Log.e(TAG, "AudioThread#run", e);
        }
        if (audioRecord != null)
        audioRecord.startRecording();
    }
    
    public void stopAudioRecord() {
    	// The listener is cleared first so the reader stops delivering while it winds down.
    	lisenter=null;
    	if (readAudio!=null) {
    		readAudio.exit();
    		try {
    			// Joining first ensures the reader is no longer inside read() when the recorder is
    			// stopped and released.
    			readAudio.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
			readAudio=null;
		}
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
    }
	public interface AudioRecordInterface {
		public void onReceiveAudioData(byte[] data, int lenght);
	}
	private class audioRead extends Thread {
		private volatile boolean isExit = false;

		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			while (!isExit) {
				// Each read fills 5120 bytes, i.e. 2560 mono samples or about 58 ms at 44100 Hz;
				// null means allocation failed, so the thread backs off 10 ms and retries.
				byte[] audioData =mBytePool.get(1024 * 5);
				if (audioData==null) {
					try {
						sleep(10);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					continue;
				}
				final int len = audioRecord.read(audioData, 0, audioData.length);
				// A result of zero or less (no data or an error code) leads to a 10 ms pause
				// instead of a delivery.
				if (len > 0) {
					if (lisenter != null) {
						lisenter.onReceiveAudioData(audioData, len);
					}
				} else {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}

		public void exit() {
			isExit = true;
		}
	}
    
    
}
