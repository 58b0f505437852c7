package com.pelrolio.agentry.client.android.ui.screensets.widgets.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: MIN_MOVES readings whose acceleration, less
 * gravity, exceeds MIN_FORCE, all within MAX_TOTAL_DURATION ms and each at most MAX_PAUSE ms after
 * the one before. After a shake it starts counting afresh.
 */
public class ShakeEventListener implements SensorEventListener {

    /** Told when the device is shaken. */
    public interface OnShakeListener {
        void onShake();
    }

    static final float MIN_FORCE = 10f;
    static final int MIN_MOVES = 3;
    static final long MAX_PAUSE = 200;
    static final long MAX_TOTAL_DURATION = 1500;

    private OnShakeListener _listener;
    private long _firstMoveTime;
    private long _lastMoveTime;
    private int _moveCount;

    public void setOnShakeListener(OnShakeListener listener) {
        _listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        onAcceleration(event.values[0], event.values[1], event.values[2], System.currentTimeMillis());
    }

    /** Counts one accelerometer reading taken at time (ms). */
    void onAcceleration(float x, float y, float z, long time) {
        float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        if (force < MIN_FORCE) {
            return;
        }
        if (_moveCount == 0 || time - _lastMoveTime > MAX_PAUSE || time - _firstMoveTime > MAX_TOTAL_DURATION) {
            _firstMoveTime = time;
            _moveCount = 0;
        }
        _moveCount++;
        _lastMoveTime = time;
        if (_moveCount >= MIN_MOVES) {
            _moveCount = 0;
            if (_listener != null) {
                _listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The accuracy does not change how shakes are counted.
    }
}
