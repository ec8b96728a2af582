/*
 * Listens to the accelerometer and, when acceleration changes enough between samples, calls the
 * registered OnShakeListener and then vibrates for 500 ms. The constructor already registers for
 * sensor events, so a listener should be set right after construction. unregisterSensor stops
 * delivery.
 */
package com.tencent.ysdk.core.module.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 摇晃检测工具类
 */
public class ShakeDetector implements SensorEventListener {
    private Context context;

    private SensorManager sensorManager;
    private Sensor sensor;
    private OnShakeListener listener;

    /**
     * Time and axis values of the last accepted sample; they start at zero, so the first event is
     * compared against a zero reading.
     */
    private long lastSampleTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private Vibrator vibrator;

    /**
     * 摇晃监听器
     */
    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(Context ctx) {
        context = ctx;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        registerSensor();
    }

    public void setOnShakeListener(OnShakeListener l) {
        listener = l;
    }

    public void registerSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensor() {
        // Removes this listener from every sensor it is registered for on the manager.
        sensorManager.unregisterListener(this);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastSampleTime;
        // Samples arriving within 50 ms of the last accepted one are dropped and do not update the
        // stored values.
        if (timeInterval < 50) {
            return;
        }
        lastSampleTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float diffX = x - lastX;
        float diffY = y - lastY;
        float diffZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        // The magnitude of the change is divided by the elapsed milliseconds and scaled by 10000.
        // A change of 30 over 50 ms gives 6000 and triggers; a change of 5 over 100 ms gives 500
        // and does not.
        double speed = Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ) / timeInterval * 10000;

        if (speed >= 5000) { // 摇一摇的最小加速度值
            listener.onShake();
            // Vibration failures are swallowed so they do not propagate out of the sensor
            // callback.
            try {
                vibrator.vibrate(500);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
