/*
 * Runs one shared MPEG-4 recording session at a time. startMuxer builds the single instance under
 * a class lock, creates an audio worker and a video worker that receive raw frames through the
 * static add methods, and opens a MediaMuxer on a new timestamped file. The muxer is started only
 * after setMediaFormat has registered both a video and an audio format; until then the encoded
 * samples passed to the write methods are dropped. stopMuxer stops and joins both workers, then
 * stops and releases the muxer, and posts the file for saving if the muxer had started cleanly.
 * Registered listeners and the event manager are told when recording starts and stops.
 */
package com.garbenor.waiqing.vediolive.rencoder;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.vediolive.VedioLiveManager;
import com.garbenor.waiqing.vediolive.VedioLiveUtil;
import com.garbenor.waiqing.vediolive.http.SaveFileToSystemStore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/***
 * 利用mediacodec进行混合的接口使用
 * 
 * 1. 调用startMuxer进行启动混合器，
 * 2. 编码视频数据的时候，调用addVideoFrameData，
 * 编码音频数据的时候，调用addAudioFrameData，进行混合操作， 当需要停止的时候，调用
 * stopMuxer进行停止编码，混合操作停止后，会将编码好的文件保存到指定路径
 */
public class MediaMuxerRunnable {
    /***视频轨*/
    public static final int TRACK_VIDEO = 0;
    /***声频轨*/
    public static final int TRACK_AUDIO = 1;
    public static boolean DEBUG = true;
    // muxing controll
    /***
     * 用于混合的线程，
     */
    private static MediaMuxerRunnable mediaMuxerThread;
    int previewFrameRate;
    int width, height;
    private MediaMuxer mediaMuxer;
    /**
     * Both indices stay -1 until addTrack returns a real track index for the current muxer.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private VideoRunnable videoThread;
    private AudioRunnable audioThread;
    /**
     * Set only by requestStart and cleared by stopMediaMuxer; both write methods drop samples
     * while it is false.
     */
    private boolean isMediaMuxerStart = false;
    private String path;
    /**
     * A non-null format means its track is already added to the current muxer; restartMediaMuxer
     * re-adds whatever formats are still held.
     */
    private MediaFormat audioMediaFormat;
    private MediaFormat videoMediaFormat;
    /**
     * Volatile because these flags are written under the instance lock in setMediaFormat but read
     * by requestStart from other paths.
     */
    private volatile boolean isVideoAdd, isAudioAdd;
    AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle, audiorecyle;
    VedioLiveManager.DeviceNumType type;
    /**
     * Static and shared by every session; it is iterated on each start and stop.
     */
    private static List<MediaMuxerListener> listers = new ArrayList<MediaMuxerListener>();

    public static void addListener(MediaMuxerListener listenr) {
        listers.add(listenr);
    }

    public static void removeListener(MediaMuxerListener listenr) {
        listers.remove(listenr);
    }

    public static void startMuxer(Camera.Size previewsize, int previewFrameRate,
            AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle, AudioRunnable.ObjectPool.byteArrayRecycle audiorecyle,
            VedioLiveManager.DeviceNumType type) {
        startMuxer(previewsize.width, previewsize.height, previewFrameRate, vediorecyle, audiorecyle, type);
    }

    /***
     * 启动混合器，使用设置的previewFrameRate帧率进行编码
     */
    public static void startMuxer(final int width, final int height, final int previewFrameRate,
            AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle,
            AudioRunnable.ObjectPool.byteArrayRecycle audiorecyle, VedioLiveManager.DeviceNumType type) {
        // Double-checked creation: while a session exists, a second call does nothing, so its
        // size, rate and pools are ignored and listeners and the start event fire only for the
        // first call.
        if (mediaMuxerThread == null) {
            synchronized (MediaMuxerRunnable.class) {
                if (mediaMuxerThread == null) {
                    mediaMuxerThread = new MediaMuxerRunnable(width, height, previewFrameRate, vediorecyle, audiorecyle, type);
                    // start runs initMuxer on the calling thread, so the muxer file exists and
                    // both workers are running before the listeners are notified.
                    mediaMuxerThread.start();
                    VedioLiveDebugLog.write("startMuxer:" + width + "*" + height + "-" + previewFrameRate);
                    for (MediaMuxerListener l : listers) {
                        l.onStartMediaMuxer(type, width, height);
                    }
                    AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_RECORDINGSTART);
                }
            }
        }
    }

    /***
     * 停止合并，（编码文件会被保存到手机）
     */
    public static void stopMuxer(boolean brevity) {
        VedioLiveDebugLog.write("stopMuxer");
        // Listeners are notified and the stop event is pushed even when no session exists;
        // clearing the reference afterwards lets the next startMuxer build a fresh instance.
        if (mediaMuxerThread != null) {
            mediaMuxerThread.exit();
        }
        for (MediaMuxerListener l : listers) {
            l.onStopMediaMuxer(brevity);
        }
        mediaMuxerThread = null;
        AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_RECORDINGSTOP);
    }

    public static void pauseMuxer() {

    }

    /**
     * 添加视频数据，
     * NV21 format
     * @param data
     */
    public static void addVideoFrameData(byte[] data, int imageFormat, int cameraid) {
        // With no session the frame is dropped and no error is raised.
        if (mediaMuxerThread != null) {
            mediaMuxerThread.addVideoData(data, imageFormat, cameraid);
        }
    }

    /***
     * 添加音频数据到混合器
     * @param data
     */
    public static void addAudioFrameData(byte[] data, int length) {
        if (mediaMuxerThread != null) {
            mediaMuxerThread.addAudioData(data, length);
        }
    }

    private MediaMuxerRunnable(final int width, final int height, final int previewFrameRate,
            AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle,
            AudioRunnable.ObjectPool.byteArrayRecycle audiorecyle, VedioLiveManager.DeviceNumType type) {
        this.previewFrameRate = previewFrameRate;
        this.width = width;
        this.height = height;
        this.vediorecyle = vediorecyle;
        this.audiorecyle = audiorecyle;
        this.type = type;
    }

    private MediaMuxerRunnable(Camera.Size previewsize, final int previewFrameRate,
            AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle, AudioRunnable.ObjectPool.byteArrayRecycle audiorecyle,
            VedioLiveManager.DeviceNumType type) {
        this.previewFrameRate = previewFrameRate;
        this.width = previewsize.width;
        this.height = previewsize.height;
        this.vediorecyle = vediorecyle;
        this.audiorecyle = audiorecyle;
        this.type = type;
    }

    /***
     * 初始化音频与视频线程
     */
    private void initMuxer() {
        // The workers get only weak references to this instance.
        audioThread = new AudioRunnable(new WeakReference<MediaMuxerRunnable>(this));
        audioThread.setRecyle(audiorecyle);
        videoThread = new VideoRunnable(width, height, previewFrameRate, new WeakReference<MediaMuxerRunnable>(this));
        videoThread.setRecyle(vediorecyle);
        // resetMediaMuxer closes any earlier muxer before opening a new file; a failure here is
        // only printed and start-up continues.
        try {
            resetMediaMuxer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The workers are created before this call because requestStart calls clean on both; on a
        // new instance no format is held yet, so no track is added and nothing starts here.
        restartMediaMuxer();
        audioThread.start();
        videoThread.start();
    }

    private void addVideoData(byte[] data, int imageFormat, int cameraid) {
        if (videoThread != null) {
            videoThread.add(data, imageFormat, cameraid);
        }
    }

    private void addAudioData(byte[] data, int lenght) {
        if (audioThread != null) {
            audioThread.add(data, lenght);
        }
    }

    /***
     * 重置MediaMuxer，
     */
    private void restartMediaMuxer() {
        // Re-adds saved formats to a newly opened muxer, so a reopened file can start without
        // waiting for the formats again.
        if (videoMediaFormat != null) {
            videoTrackIndex = mediaMuxer.addTrack(videoMediaFormat);

            isVideoAdd = true;
        }
        if (audioMediaFormat != null) {
            audioTrackIndex = mediaMuxer.addTrack(audioMediaFormat);

            isAudioAdd = true;
        }
        requestStart();
    }

    private void stopMediaMuxer() {
        if (mediaMuxer != null) {
            VedioLiveDebugLog.write("stopMuxer stop()");
            // Remembers whether the muxer was running before stop; a failed stop clears it so no
            // broken file is posted for saving.
            boolean finished = isMediaMuxerStart;
            try {
                mediaMuxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
                VedioLiveDebugLog.write("stopMuxer stop() e:" + e.getMessage());
                finished = false;
            }
            VedioLiveDebugLog.write("stopMuxer release()");
            try {
                mediaMuxer.release();
            } catch (Exception e) {
                e.printStackTrace();
                VedioLiveDebugLog.write("stopMuxer release() e:" + e.getMessage());
            }
            // Resetting the formats and flags means the next muxer must receive both formats again
            // through setMediaFormat before it can start.
            isAudioAdd = false;
            isVideoAdd = false;
            videoMediaFormat = null;
            audioMediaFormat = null;
            isMediaMuxerStart = false;
            mediaMuxer = null;
            // The finished file is handed on for saving only when the muxer had started and stopped
            // cleanly. Its path is the one chosen in resetMediaMuxer.
            if (finished) {
                ArrayList<SaveFileToSystemStore.MediaFile> fs = new ArrayList<SaveFileToSystemStore.MediaFile>();
                fs.add(new SaveFileToSystemStore.MediaFile(path, 2));
                AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_SAVETOSTORE, fs);
            }
        }
    }

    private void resetMediaMuxer() throws Exception {
        stopMediaMuxer();
        // The file name is the current time in milliseconds, with "hc" added for the VideoBack
        // device type, then ".mp4", for example "<millis>hc.mp4" versus "<millis>.mp4".
        path = VedioLiveUtil.getRecordVedioPath(XApplication.getApplication(),
                System.currentTimeMillis() + (type == VedioLiveManager.DeviceNumType.VideoBack ? "hc" : "") + ".mp4");
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Synchronized on the instance. The first format seen for each track wins and later ones are
     * ignored, any index other than TRACK_VIDEO counts as audio, and the call is dropped when no
     * muxer is open.
     */
    public synchronized void setMediaFormat(int index, MediaFormat mediaFormat) {
        VedioLiveDebugLog.write("setMediFormat:"+index);
        if (mediaMuxer != null) {
            if (index == TRACK_VIDEO) {
                if (videoMediaFormat == null) {
                    videoMediaFormat = mediaFormat;
                    videoTrackIndex = mediaMuxer.addTrack(mediaFormat);
                    isVideoAdd = true;
                }
            } else {
                if (audioMediaFormat == null) {
                    audioMediaFormat = mediaFormat;
                    audioTrackIndex = mediaMuxer.addTrack(mediaFormat);
                    isAudioAdd = true;
                }
            }
            // Called after every format; it starts the muxer only once both tracks have been
            // added.
            requestStart();
        }
    }

    private void start() {
        initMuxer();
    }

    /**
     * Each worker is stopped and joined before the muxer is stopped and released, so both workers
     * have finished first; an interrupted join is ignored.
     */
    private void exit() {
        if (videoThread != null) {
            videoThread.exit();
            try {
                videoThread.join();
            } catch (InterruptedException e) {
            }
            videoThread = null;
        }
        if (audioThread != null) {
            audioThread.exit();
            try {
                audioThread.join();
            } catch (InterruptedException e) {
            }
            audioThread = null;
        }
        stopMediaMuxer();
    }

    /**
     * Writes go to the video track index whatever the trackIndex inside data is. Locking on the
     * muxer keeps video and audio writes from running at the same time.
     */
    public void addVedioMuxerDataAsy(MuxerData data) {
        if (isMediaMuxerStart) {
            synchronized (mediaMuxer) {
                mediaMuxer.writeSampleData(videoTrackIndex, data.byteBuf, data.bufferInfo);
            }
        }
    }

    public void addAudioMuxerDataAsy(MuxerData data) {
        if (isMediaMuxerStart) {
            synchronized (mediaMuxer) {
                mediaMuxer.writeSampleData(audioTrackIndex, data.byteBuf, data.bufferInfo);
            }
        }
    }

    /**
     * setOrientationHint has to come before MediaMuxer.start, which rejects it once running. After
     * starting, clean is called on both workers and the started event is pushed.
     */
    private void requestStart() {
        if (isMuxerStart() && !isMediaMuxerStart) {
            mediaMuxer.setOrientationHint(90);
            VedioLiveDebugLog.write("mediaMuxer.start()");
            mediaMuxer.start();
            isMediaMuxerStart = true;
            audioThread.clean();
            videoThread.clean();
            AndroidEventManager.getInstance().pushEvent(VedioEvent.ACTION_MEDIAMUXERSTARTED);
        }
    }

    public static void Testa() {
        mediaMuxerThread.Test();
    }

    public void Test() {
        audioThread.clean();
        videoThread.clean();
    }

    private boolean isMuxerStart() {
        return isAudioAdd && isVideoAdd;
    }

    /**
     * Returns true only until the muxer has started.
     */
    protected boolean isAudioAdd() {
        return !isMediaMuxerStart;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackIndex {
    }

    /**
     * The write methods pick the track from which method is called, not from trackIndex.
     */
    public static class MuxerData {
        public MuxerData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
            super();
            this.trackIndex = trackIndex;
            this.byteBuf = byteBuf;
            this.bufferInfo = bufferInfo;
        }
        /***当前轨道是音频或者视频*/
        int trackIndex;
        /**音视频的数据buff*/
        ByteBuffer byteBuf;
        /***buff对应的信息*/
        MediaCodec.BufferInfo bufferInfo;
    }
    
    /**
     * onStartMediaMuxer fires only when startMuxer creates a new session; onStopMediaMuxer fires
     * on every stopMuxer call.
     */
    public interface MediaMuxerListener extends ActivityBasePlugin{
        public void onStartMediaMuxer(VedioLiveManager.DeviceNumType type, int width, int height);
        public void onStopMediaMuxer(boolean brevity);
    }
}
