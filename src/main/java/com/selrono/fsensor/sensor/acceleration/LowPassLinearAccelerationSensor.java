package com.selrono.fsensor.sensor.acceleration;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.selrono.fsensor.filter.averaging.LowPassFilter;
import com.selrono.fsensor.observer.SensorSubject;
import com.selrono.fsensor.sensor.FSensor;

/**
 * Linear acceleration from the accelerometer alone: a low-pass filter of the accelerometer
 * estimates gravity, and each sample minus that estimate goes to the observers.
 */
public class LowPassLinearAccelerationSensor implements FSensor, SensorEventListener
{
    private final SensorManager sensorManager;
    private final SensorSubject sensorSubject = new SensorSubject();
    private final LowPassFilter gravityFilter = new LowPassFilter();
    private int sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;

    public LowPassLinearAccelerationSensor(Context context)
    {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setSensorDelay(int sensorDelay)
    {
        this.sensorDelay = sensorDelay;
    }

    @Override
    public void register(SensorSubject.SensorObserver sensorObserver)
    {
        sensorSubject.register(sensorObserver);
    }

    @Override
    public void unregister(SensorSubject.SensorObserver sensorObserver)
    {
        sensorSubject.unregister(sensorObserver);
    }

    @Override
    public void start()
    {
        gravityFilter.reset();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorDelay);
    }

    @Override
    public void stop()
    {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float[] gravity = gravityFilter.filter(event.values);
        float[] linearAcceleration = new float[3];
        for (int i = 0; i < 3; i++) {
            linearAcceleration[i] = event.values[i] - gravity[i];
        }
        sensorSubject.onNext(linearAcceleration);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
