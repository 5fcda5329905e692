/*
 * Smooths vectors by averaging each component over a sliding window. The window's length in
 * samples is derived from the observed input rate and the time constant in seconds.
 */
package com.selrono.fsensor.filter.averaging;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A mean filter of a signal, applied to each component over a time window.
 *
 */
public class MeanFilter extends AveragingFilter
{
    private static final String tag = MeanFilter.class.getSimpleName();

    private float[] output;

    /**
     * Holds private copies of recent inputs, oldest first, so a caller that reuses its array
     * cannot change stored samples.
     */
    private final ArrayDeque<float[]> values = new ArrayDeque<>();

    /**
     * Create a mean filter.
     */
    public MeanFilter()
    {
        this(DEFAULT_TIME_CONSTANT);
    }

    /**
     * Create a mean filter.
     *
     * @param timeConstant  The length of the window, in seconds
     */
    public MeanFilter(float timeConstant)
    {
        super(timeConstant);
    }

    @Override
    public float[] filter(float[] data)
    {
        if (startTime == 0) {
            startTime = System.nanoTime();
        }
        timestamp = System.nanoTime();
        // Window size is samples per second times window seconds: for example 50 calls over 1 s
        // with timeConstant 0.5 gives ceil(25.0) = 25.
        int samples = (int) Math.ceil((count++) / ((timestamp - startTime) / (1000.0f * 1000.0f * 1000.0f)) * timeConstant);

        values.addLast(Arrays.copyOf(data, data.length));
        while (values.size() > samples) values.removeFirst();

        // If samples works out to 0, the copy just added is removed again, and the output is a
        // plain copy of the input.
        if (!values.isEmpty()) {
            output = getMean(values);
        } else {
            output = new float[data.length];
            System.arraycopy(data, 0, output, 0, data.length);
        }

        return output;
    }

    @Override
    public float[] getOutput()
    {
        return output;
    }

    /**
     * Sums component-wise, using the first row's length as the vector size, then divides each sum
     * by the number of rows.
     */
    private float[] getMean(final ArrayDeque<float[]> data)
    {
        float[] result = new float[data.getFirst().length];
        Iterator<float[]> iterator = data.iterator();
        while (iterator.hasNext()) {
            float[] row = iterator.next();
            for (int k = 0; k < row.length; k++) {
                result[k] += row[k];
            }
        }
        for (int k = 0; k < result.length; k++) {
            result[k] /= data.size();
        }
        return result;
    }

    public void setTimeConstant(float timeConstant)
    {
        this.timeConstant = timeConstant;
    }

    @Override
    public void reset()
    {
        super.reset();
        // values is still null if reset runs during superclass construction, before this class's
        // field initializers have run.
        if (values != null) values.clear();
    }
}
