package com.selrono.fsensor.sensor;

import com.selrono.fsensor.observer.SensorSubject;

/**
 * A sensor computed from Android's sensors: between start and stop it hands each computed sample
 * to its registered observers.
 */
public interface FSensor
{
    void register(SensorSubject.SensorObserver sensorObserver);

    void unregister(SensorSubject.SensorObserver sensorObserver);

    void start();

    void stop();
}
