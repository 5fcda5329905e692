package com.selrono.fsensor.filter.averaging;

/**
 * A linear acceleration filter employs a low-pass filter to remove the force
 * of gravity, and isolate linear acceleration. The linear acceleration
 * represents the acceleration due to movements like shaking, rotating, and
 * swinging the device.
 */
public class LowPassFilter extends AveragingFilter
{
    private static final String tag = LowPassFilter.class.getSimpleName();

    private float[] output;

    /**
     * Create a gravity filter.
     */
    public LowPassFilter()
    {
        this(DEFAULT_TIME_CONSTANT);
    }

    /**
     * Create a gravity filter.
     *
     * @param timeConstant
     *            The time constant that determines the cut-off frequency for
     *            this filter.
     */
    public LowPassFilter(float timeConstant)
    {
        this.timeConstant = timeConstant;
        reset();
    }

    @Override
    public float[] filter(float[] data)
    {
        if (startTime == 0) {
            startTime = System.nanoTime();
        }
        timestamp = System.nanoTime();
        // count/elapsed seconds is the average sample rate, and dt is its inverse. For example, 50
        // samples over 0.5 s gives 100 Hz and dt = 0.01 s. alpha = timeConstant/(timeConstant+dt),
        // so 0.18/(0.18+0.02) = 0.9 keeps 90% of the previous output.
        float dt = 1F / ((count++) / ((timestamp - startTime) / (1000.0f * 1000.0f * 1000.0f)));

        // Find the sample period (between updates) and the low-pass filter
        // coefficient.
        final float alpha = timeConstant / (timeConstant + dt);

        // Apply the gravity filter.
        output[0] = alpha * output[0] + (1 - alpha) * data[0];
        output[1] = alpha * output[1] + (1 - alpha) * data[1];
        output[2] = alpha * output[2] + (1 - alpha) * data[2];

        // Returns the internal array, which each later call overwrites in place.
        return output;
    }

    @Override
    public float[] getOutput()
    {
        return output;
    }

    public void setTimeConstant(float timeConstant)
    {
        this.timeConstant = timeConstant;
    }

    @Override
    public void reset()
    {
        super.reset();
        // Output starts at zero, so early outputs ramp up from zero toward the input.
        output = new float[] { 0.0f, 0.0f, 0.0f };
    }
}
