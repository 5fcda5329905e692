/*
 * Holds the state that averaging filters share: subclasses supply filter and getOutput, and reset
 * zeroes the timing so a fresh rate is measured.
 */
package com.selrono.fsensor.filter.averaging;

/**
 * Base of the averaging filters: a time constant, in seconds, and the start time, last
 * timestamp (both System.nanoTime) and sample count from which each filter works out the
 * average sample rate.
 */
public abstract class AveragingFilter
{
    public static final float DEFAULT_TIME_CONSTANT = 0.18f;

    protected float timeConstant;
    protected long startTime;
    protected long timestamp;
    /**
     * Samples since the last reset; with startTime and timestamp it gives the rate, e.g. about 50
     * samples over 1 s is about 50 Hz.
     */
    protected int count;

    public AveragingFilter()
    {
        this(DEFAULT_TIME_CONSTANT);
    }

    public AveragingFilter(float timeConstant)
    {
        this.timeConstant = timeConstant;
        // Called here so a new filter starts with no samples counted.
        reset();
    }

    public abstract float[] filter(float[] data);

    public abstract float[] getOutput();

    /**
     * Starts the rate over: the next sample is taken as the first.
     */
    public void reset()
    {
        startTime = 0;
        timestamp = 0;
        count = 0;
    }
}
