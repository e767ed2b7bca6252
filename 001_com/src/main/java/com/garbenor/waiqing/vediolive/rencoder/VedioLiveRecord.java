/*
 * Activity plugin that passes camera preview frames and recorded audio to its listeners. onCreate
 * must run first: it builds the camera wrapper and adds its VideoTakePhoto as a listener.
 * startVideoRuning and stopVideoRuning switch the preview on and off, while startRecord and
 * stopRecord switch audio capture and set mRecording, which decides which listeners get frames and
 * whether audio is passed on at all. Each preview buffer is handed back to the camera after the
 * listeners have seen it.
 */
package com.garbenor.waiqing.vediolive.rencoder;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.vediolive.takephoto.VideoTakePhoto;

import java.util.ArrayList;
import java.util.List;

/***
 * 直播推流的视频与音频的处理的封装，初始化摄像头，startVideoRuning开始预览，startRecord开始音频与视频的捕获回调 <br>
 */
public class VedioLiveRecord extends ActivityPlugin<BaseActivity> implements Camera.PreviewCallback, AudioRecordWrapter.AudioRecordInterface {
    protected boolean mRecording = false;
    private MediaRecordWrapper mediaRecord;
    private List<VedioRecordListener> listener = new ArrayList<VedioRecordListener>();
    private boolean resume = false;
    private AudioRecordWrapter audioRecord = new AudioRecordWrapter();

    public VedioLiveRecord(BaseActivity context) {
    }

    /**
     * startRecord and stopRecord dereference mediaRecord without a null check, so this must be
     * called before them.
     */
    public void onCreate(SurfaceView surface, VideoTakePhoto.setSurfaceViewLayoutStrategy strategy) {
        mediaRecord = new MediaRecordWrapper(mActivity, surface, this, strategy);
        mediaRecord.getVideoTakePhoto().onResume();
        addListener(mediaRecord.takephoto);
    }

    public void addListener(VedioRecordListener listener) {
        // Adding a listener twice has no effect, so each listener gets each frame once.
        if (!this.listener.contains(listener)) {
            this.listener.add(listener);
        }
    }
    public void removeListener(VedioRecordListener listener) {
        this.listener.remove(listener);
    }

    /**
     * Audio restarts only when recording was already on and the activity is resumed; this is how a
     * recording paused by stopVideoRuning picks up again.
     */
    public void startVideoRuning() {
        if (mediaRecord != null && !mediaRecord.isRuning()) {
            if (mRecording && resume) {
                audioRecord.startAudioRecord(this);
            }
            mediaRecord.setRuning(true);
        }
    }

    /**
     * mRecording stays true here, so a later startVideoRuning can restart the audio.
     */
    public void stopVideoRuning() {
        if (mediaRecord != null && mediaRecord.isRuning()) {
            if (mRecording) {
                audioRecord.stopAudioRecord();
            }
            mediaRecord.setRuning(false);
        }
    }

     public void setLayoutStrategy(VideoTakePhoto.setSurfaceViewLayoutStrategy layoutStrategy){
        mediaRecord.takephoto.setLayoutStrategy(layoutStrategy);
    }
    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Does nothing unless the preview is running; calling it twice does not start audio twice.
     */
    public void startRecord() {
        if (mediaRecord.isRuning() && !mRecording) {
            audioRecord.startAudioRecord(this);
            mRecording = true;
        }
    }

    /**
     * Audio is stopped whenever the preview runs, even if no recording is active.
     */
    public void stopRecord() {
        if (mediaRecord.isRuning()||mRecording) {
            audioRecord.stopAudioRecord();
            mRecording = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resume = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        for (VedioRecordListener l : listener) {
            // While recording every listener gets the frame; otherwise only listeners whose
            // revievePreviewFrameAnyTime returns true get it.
            if (mRecording||l.revievePreviewFrameAnyTime()) {
                l.onPreviewFrame(data, mediaRecord.getCoreCamera().currentCamera(), ImageFormat.NV21);
            }
        }
        // The same array goes back to the camera for reuse after all listeners return, so a
        // listener that keeps the bytes must copy them.
        camera.addCallbackBuffer(data);
    }

    @Override
    public void onReceiveAudioData(byte[] audioData, int lenght) {
        // Audio is dropped unless recording is on.
        if (mRecording) {
            for (VedioRecordListener l : listener) {
                l.onReceiveAudioData(audioData, lenght);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops audio capture and drops every listener when the activity is destroyed.
        super.onDestroy();
        stopRecord();
        listener.clear();
    }

    public MediaRecordWrapper getMediaRecord() {

        return mediaRecord;
    }

    public AudioRecordWrapter getAudioRecord() {
        return audioRecord;
    }

    public interface VedioRecordListener {
        public void onPreviewFrame(byte[] data, int cameraid, int imageFormat);

        public boolean revievePreviewFrameAnyTime();

        public void onReceiveAudioData(byte[] audiodata, int lenght);
    }

}
