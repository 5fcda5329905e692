/*
 * Checks that a low-pass, a mean and a median filter, each built with 0.05, smooth a synthetic
 * 3-axis signal, and that only the median ignores one final spike. Samples go in through feed with
 * 2 ms of wall-clock time between them, and only the output after the last sample is checked.
 */
package com.selrono.fsensor;

import static org.junit.Assert.assertEquals;

import com.selrono.fsensor.filter.averaging.AveragingFilter;
import com.selrono.fsensor.filter.averaging.LowPassFilter;
import com.selrono.fsensor.filter.averaging.MeanFilter;
import com.selrono.fsensor.filter.averaging.MedianFilter;

import org.junit.Test;

public class FiltersTest {
    /** Feeds a 3-axis signal, a sample every 2 ms, and returns the last output. */
    private static float[] feed(AveragingFilter filter, int samples, java.util.function.IntFunction<float[]> signal) throws Exception {
        float[] output = null;
        for (int i = 0; i < samples; i++) {
            output = filter.filter(signal.apply(i));
            Thread.sleep(2);
        }
        return output;
    }

    private static float[] noisy(int i) {
        // Steps of 0.2 from -1 to 1, in a shuffled order that repeats every 11 samples.
        float noise = (i * 7 % 11 - 5) / 5f;
        return new float[] { 5 + noise, -3 - noise, 9.8f + noise };
    }

    @Test
    public void eachFilterSmoothsANoisySignal() throws Exception {
        for (AveragingFilter filter : new AveragingFilter[] { new LowPassFilter(0.05f), new MeanFilter(0.05f), new MedianFilter(0.05f) }) {
            float[] output = feed(filter, 200, FiltersTest::noisy);
            // The offsets −5..5 each occur once per 11 samples, so the noise averages to zero and
            // each axis should settle near 5, −3 and 9.8. Only the x check names the failing
            // filter.
            assertEquals(filter.getClass().getSimpleName(), 5, output[0], 0.35);
            assertEquals(-3, output[1], 0.35);
            assertEquals(9.8, output[2], 0.35);
        }
    }

    @Test
    public void theMedianFilterDropsALoneSpikeThatTheMeanFilterPassesOn() throws Exception {
        java.util.function.IntFunction<float[]> spiked = i -> new float[] { i == 99 ? 100 : 1, 2, 3 };
        // Every sample but the last gives 1 on x, so the median stays exactly 1. A mean over the
        // last n samples gives 1 + 99/n, which is above 2 whenever fewer than 99 samples are
        // averaged.
        assertEquals(1, feed(new MedianFilter(0.05f), 100, spiked)[0], 0);
        assertEquals(true, feed(new MeanFilter(0.05f), 100, spiked)[0] > 2);
    }
}
