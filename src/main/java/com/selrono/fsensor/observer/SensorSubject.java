/*
 * Fans each sample out to every registered observer, on the thread that calls onNext.
 */
package com.selrono.fsensor.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of one sensor, each handed every sample that the sensor computes.
 */
public class SensorSubject
{
    public interface SensorObserver
    {
        void onSensorChanged(float[] values);
    }

    /**
     * Copy-on-write, so an observer may register or unregister while onNext is iterating; the loop
     * runs over the list as it was when it began.
     */
    private final List<SensorObserver> observers = new CopyOnWriteArrayList<>();

    public void register(SensorObserver observer)
    {
        // Registering an observer twice still delivers each sample to it once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(SensorObserver observer)
    {
        observers.remove(observer);
    }

    public void onNext(float[] values)
    {
        for (SensorObserver observer : observers) {
            observer.onSensorChanged(values);
        }
    }
}
