/*
 * Watches the default accelerometer and runs every registered CustomTask when the device moves
 * sharply. Readings are ignored until setStartAccelerometerSensor(true) is called, even if
 * startAccelerometerListener has already registered with SensorManager. Each event stores the
 * largest per-axis change since the previous event in max. Once more than 100 ms have passed since
 * the current window began, max is compared with the 1.0 threshold and then reset.
 */
package com.gallerio.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;

/**
 * 加速度传感器
 */
public class AccelerometerManager implements SensorEventListener {

    // 灵敏度
    private final float sensitive = 1.0f;

    /**
     * Previous reading per axis, which the next deltas are taken against; they start at 0, so the
     * first event measures against zero.
     */
    private float x;
    private float y;
    private float z;
    /**
     * Largest absolute single-axis change seen since the current window began.
     */
    private float max;

    private long oldtime;
    /**
     * elapsedRealtime value in milliseconds at which the current window began.
     */
    private float starttimerang;

    /**
     * Gate checked on every event; it starts false in the constructor.
     */
    private boolean startAccelerometerSensor;
    private SensorManager mSensorMgr;
    private Sensor sensor;

    private List<CustomTask> tasks = new LinkedList<CustomTask>();

    public AccelerometerManager(Context context) {
        mSensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        startAccelerometerSensor = false;
    }

    /**
     * 开始监听
     */
    public void startAccelerometerListener() {
        mSensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 停止监听
     */
    public void stopAccelerometerListener() {
        mSensorMgr.unregisterListener(this);
    }

    /**
     * 注册task
     */
    public void registerCustomTask(CustomTask customTask) {
        this.tasks.add(customTask);
    }

    /**
     * 清空当前保存的task
     */
    public void cleanCustomTask() {
        this.tasks.clear();
    }

    public void setStartAccelerometerSensor(boolean startAccelerometerSensor) {
        this.startAccelerometerSensor = startAccelerometerSensor;
    }

    public void onSensorChanged(SensorEvent event) {
        if (startAccelerometerSensor) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long time =  SystemClock.elapsedRealtime();
            if(time - oldtime == 0) {
            }

            oldtime = time;

            float delx = x - this.x;
            float dely = y - this.y;
            float delz = z - this.z;

            this.x = x;
            this.y = y;
            this.z = z;

            // For a previous reading (0, 9.8, 0) and a new one (0.3, 9.0, 1.5), the deltas 0.3,
            // 0.8 and 1.5 give max2 = 1.5, which is then folded into the running max.
            float max1 = Math.max(Math.abs(delx), Math.abs(dely));
            float max2 = Math.max(max1, Math.abs(delz));
            this.max = Math.max(max2, this.max);

            // With events at 0, 60 and 120 ms, the window stays open until 120 ms (120 - 0 > 100),
            // so the three readings are judged together.
            if (oldtime - starttimerang > 100) {
                starttimerang = oldtime;
                // The comparison is strict, so a change of exactly 1.0 does not fire the tasks.
                if (this.max > sensitive) {
                    for (CustomTask t : tasks) {
                        t.task();
                    }
                }
                // Reset whether or not the tasks ran, so each window judges only its own movement.
                this.max = 0;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 定制任务
     */
    public interface CustomTask {
        public void task();
    }
}
