/*
 * Base of the computed sensors: a subclass registers this listener for the Android sensors it
 * needs in start, computes a sample in onSensorChanged and passes it to onNext, which reaches
 * every observer registered here. The delay is only read when start registers, so setSensorDelay
 * takes effect at the next start.
 */
package com.selrono.fsensor.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.selrono.fsensor.observer.SensorSubject;

/**
 * A sensor computed from Android's sensors: between start and stop it listens to them, at the
 * delay set by setSensorDelay, and hands each computed sample to its registered observers.
 */
public abstract class FSensor implements SensorEventListener
{
    protected final SensorManager sensorManager;
    protected int sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
    private final SensorSubject sensorSubject = new SensorSubject();

    protected FSensor(Context context)
    {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setSensorDelay(int sensorDelay)
    {
        this.sensorDelay = sensorDelay;
    }

    public void register(SensorSubject.SensorObserver sensorObserver)
    {
        sensorSubject.register(sensorObserver);
    }

    public void unregister(SensorSubject.SensorObserver sensorObserver)
    {
        sensorSubject.unregister(sensorObserver);
    }

    public abstract void start();

    public void stop()
    {
        // Unregisters this listener from every sensor it was registered for, whichever subclass
        // registered them.
        sensorManager.unregisterListener(this);
    }

    protected void onNext(float[] values)
    {
        sensorSubject.onNext(values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
