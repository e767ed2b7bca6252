/*
 * Sets up the camera preview side of recording. Loading the class registers SaveFileToSystemStore
 * as the runner for the save-to-store event, which is the event the muxer posts with a finished
 * file. The constructor builds a VideoTakePhoto on the given surface, gives it the preview
 * callback and layout strategy, and registers it as a plugin of the activity; the other methods
 * delegate to it.
 */
package com.garbenor.waiqing.vediolive.rencoder;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.gallerio.camera.CoreCamera;
import com.gallerio.camera.RotateView;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.vediolive.VedioEvent;
import com.garbenor.waiqing.vediolive.http.SaveFileToSystemStore;
import com.garbenor.waiqing.vediolive.takephoto.VideoTakePhoto;

public class MediaRecordWrapper {
    protected VideoTakePhoto takephoto;
    protected Activity context;

    static {
        AndroidEventManager.getInstance().registerEventRunner(VedioEvent.ACTION_SAVETOSTORE, new SaveFileToSystemStore());
    }
    public MediaRecordWrapper(BaseActivity context, SurfaceView surface, Camera.PreviewCallback previewcallback,VideoTakePhoto.setSurfaceViewLayoutStrategy strategy) {
        super();
        this.context = context;
        // Sets a static field, so every CoreCamera user sees the largest int value from this point
        // on.
        CoreCamera.SCREEN_DELAY= Integer.MAX_VALUE;
        takephoto= new VideoTakePhoto(surface,context);
        takephoto.setPreviewcallback(previewcallback);
        takephoto.setLayoutStrategy(strategy);
        context.registerPlugin(takephoto);
    }

    public void addRotateView(RotateView rotateView) {
        takephoto.addRotateView(rotateView);
    }
    public CoreCamera getCoreCamera(){
        return takephoto.getCoreCamera();
    }
    public boolean isRuning() {
        return takephoto.isRuning();
    }
    public void setRuning(boolean runing){
        takephoto.setRuning(runing);
    }
    public VideoTakePhoto getVideoTakePhoto(){
        return takephoto;
    }
}
