/*
 * Drives two linear-acceleration sensors under Robolectric. Fake hardware sensors are added to the
 * shadow SensorManager first, a listener appends every output to samples, and readings are pushed
 * through the shadow manager with timestamps 10 ms apart. Readings of gravity alone must give
 * near-zero output, and a jolt along x must show up at about its size. The low-pass test also
 * checks that stopping ends the output, and the Kalman test checks that a gyroscope turn moves
 * gravity into x.
 */
package com.selrono.fsensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.selrono.fsensor.sensor.FSensor;
import com.selrono.fsensor.sensor.acceleration.KalmanLinearAccelerationSensor;
import com.selrono.fsensor.sensor.acceleration.LowPassLinearAccelerationSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final List<float[]> samples = new ArrayList<>();
    private long timestamp = 1;

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    private void start(FSensor fSensor) {
        fSensor.register(samples::add);
        fSensor.start();
    }

    private void send(Sensor sensor, float... values) {
        // Each event is 10 ms after the previous one, in nanoseconds like SensorEvent timestamps,
        // so the first event carries 10_000_001. Timestamps only grow across a test, because the
        // field lives for the whole test instance.
        timestamp += 10_000_000;
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(timestamp).build(), sensor);
    }

    private float[] last() {
        return samples.get(samples.size() - 1);
    }

    private void assertNearZero(float[] sample, double delta) {
        for (float value : sample) assertEquals(0, value, delta);
    }

    @Test
    public void lowPassSensorOfADeviceHeldStillSettlesNearZeroAndShowsAJolt() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        LowPassLinearAccelerationSensor sensor = new LowPassLinearAccelerationSensor(context);
        start(sensor);
        for (int i = 0; i < 250; i++) {
            send(accelerometer, 0.1f, 0.2f, 9.8f);
            Thread.sleep(5);
        }
        // After 250 identical readings, the whole constant reading, including the 0.1 and 0.2
        // offsets, must count as gravity and leave each axis within 0.1 of zero.
        assertNearZero(last(), 0.1);
        send(accelerometer, 3.1f, 0.2f, 9.8f);
        // A single reading 3 higher on x must come through as about 3, within 0.5, so one sample
        // must barely move the gravity estimate.
        assertEquals(3, last()[0], 0.5);

        sensor.stop();
        int count = samples.size();
        send(accelerometer, 0, 0, 9.8f);
        // Once stopped, the sensor must not add a sample for a new reading.
        assertEquals(count, samples.size());
    }

    @Test
    public void kalmanSensorOfADeviceLyingFlatGivesNearZeroAndShowsAJoltAndATurn() {
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        KalmanLinearAccelerationSensor sensor = new KalmanLinearAccelerationSensor(context);
        sensor.setSensorType(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        start(sensor);
        for (int i = 0; i < 50; i++) {
            send(gyroscope, 0, 0, 0);
            send(magnetometer, 0, 22, -40);
            send(accelerometer, 0, 0, SensorManager.GRAVITY_EARTH);
        }
        // 150 readings, three per round, gave exactly 50 outputs, so the sensor emits one output
        // per round rather than one per reading.
        assertEquals(50, samples.size());
        assertNearZero(last(), 0.01);
        send(accelerometer, 3, 0, SensorManager.GRAVITY_EARTH);
        assertEquals(3, last()[0], 0.5);

        // Half a second at 1 rad/s about the y axis turns the orientation, and gravity with it,
        // so the unchanged reading shows as linear acceleration along x.
        for (int i = 0; i < 50; i++) send(gyroscope, 0, 1, 0);
        send(accelerometer, 0, 0, SensorManager.GRAVITY_EARTH);
        // A 0.5 rad turn moves gravity by about 9.81 × sin 0.5 ≈ 4.7 onto x. The check only asks
        // for more than 2.
        assertEquals(true, last()[0] > 2);
    }
}
