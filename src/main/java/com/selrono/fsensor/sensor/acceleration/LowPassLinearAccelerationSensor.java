/*
 * Subscribes to the accelerometer in start and, for every event, subtracts the filter's output
 * from the raw reading and emits the difference: one output per event.
 */
package com.selrono.fsensor.sensor.acceleration;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.selrono.fsensor.filter.averaging.LowPassFilter;
import com.selrono.fsensor.sensor.FSensor;

/**
 * Linear acceleration from the accelerometer alone: a low-pass filter of the accelerometer
 * estimates gravity, and each sample minus that estimate goes to the observers.
 */
public class LowPassLinearAccelerationSensor extends FSensor
{
    private final LowPassFilter gravityFilter = new LowPassFilter();

    public LowPassLinearAccelerationSensor(Context context)
    {
        super(context);
    }

    @Override
    public void start()
    {
        // Reset so the gravity estimate restarts from the first sample after this start rather
        // than carrying over from an earlier session.
        gravityFilter.reset();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorDelay);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float[] gravity = gravityFilter.filter(event.values);
        // A new array per sample, since observers receive it by reference.
        float[] linearAcceleration = new float[3];
        for (int i = 0; i < 3; i++) {
            linearAcceleration[i] = event.values[i] - gravity[i];
        }
        onNext(linearAcceleration);
    }
}
