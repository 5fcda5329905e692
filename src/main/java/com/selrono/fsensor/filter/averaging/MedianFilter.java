package com.selrono.fsensor.filter.averaging;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.apache.commons.math3.stat.StatUtils;

/**
 * A median filter of a signal, applied to each component. While it is most effective in removing impulsive noise
 * (spikes) from signals, it can also be used to smooth signals if time-domain blurring artifacts
 * (smearing or rounding of transitions) are not a concern
 *
 */
public class MedianFilter extends AveragingFilter
{
    private static final String tag = MedianFilter.class.getSimpleName();

    private float[] output;

    private final ArrayDeque<float[]> values;

    /**
     * Create a median filter.
     */
    public MedianFilter()
    {
        this(DEFAULT_TIME_CONSTANT);
    }

    /**
     * Create a median filter.
     *
     * @param timeConstant  The length of the window, in seconds
     */
    public MedianFilter(float timeConstant)
    {
        this.timeConstant = timeConstant;
        // Must be created before reset(), which clears it.
        this.values = new ArrayDeque<>();
        reset();
    }

    @Override
    public float[] filter(float[] data)
    {
        if (startTime == 0) {
            startTime = System.nanoTime();
        }
        timestamp = System.nanoTime();
        // Same window sizing as the mean filter: average rate times window seconds, rounded up.
        int samples = (int) Math.ceil((count++) / ((timestamp - startTime) / (1000.0f * 1000.0f * 1000.0f)) * timeConstant);

        // Stores a copy so caller reuse of the array cannot change the window.
        values.addLast(Arrays.copyOf(data, data.length));
        while (values.size() > samples) values.removeFirst();

        if (!values.isEmpty()) {
            output = getMedian(values);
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
     * Takes each component's 50th percentile (the median) across the window. It assumes
     * equal-length rows and a non-empty window.
     */
    private float[] getMedian(final ArrayDeque<float[]> data)
    {
        float[] result = new float[data.getFirst().length];
        // Transposes the window, so tmp[m][k] is component m of sample k and each component can be
        // passed to StatUtils as one array.
        double[][] tmp = new double[data.getFirst().length][data.size()];
        int k = 0;
        for (float[] row : data) {
            for (int m = 0; m < row.length; m++) {
                tmp[m][k] = row[m];
            }
            k++;
        }
        for (int m = 0; m < result.length; m++) {
            // With an even count, the two middle values are interpolated, so {1, 3} gives 2.
            result[m] = (float) StatUtils.percentile(tmp[m], 50.0);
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
        // Null check in case the superclass constructor calls reset before values is assigned.
        if (values != null) values.clear();
    }
}
