/*
 * start clears the filter and subscribes to three sensors, and onSensorChanged routes each event
 * by type. Nothing is predicted or emitted until an accelerometer sample arrives after a
 * magnetometer one and seeds the filter; from then on gyroscope events move the estimate forward,
 * and each accelerometer sample both corrects it and yields one output.
 */
package com.selrono.fsensor.sensor.acceleration;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.selrono.fsensor.sensor.FSensor;

import org.apache.commons.math3.filter.DefaultMeasurementModel;
import org.apache.commons.math3.filter.DefaultProcessModel;
import org.apache.commons.math3.filter.KalmanFilter;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Linear acceleration from sensor fusion. The device's orientation, a quaternion (w, x, y, z)
 * that turns the device's frame into the world's, is predicted by integrating the gyroscope's
 * rates and corrected by the orientation that the accelerometer and magnetometer give, through
 * a Kalman filter. Gravity is g turned into the device's frame by that orientation, and each
 * accelerometer sample minus gravity goes to the observers.
 */
public class KalmanLinearAccelerationSensor extends FSensor
{
    private static final double PROCESS_NOISE = 1e-4;
    private static final double MEASUREMENT_NOISE = 1e-2;

    /**
     * The gyroscope flavour whose events drive prediction; only the first three values, the rates,
     * are read.
     */
    private int sensorType = Sensor.TYPE_GYROSCOPE;

    private KalmanFilter kalmanFilter;
    private float[] magnetic;
    /**
     * Nanosecond timestamp of the last gyroscope event, 0 when none has arrived since start.
     */
    private long gyroscopeTimestamp;

    public KalmanLinearAccelerationSensor(Context context)
    {
        super(context);
    }

    /**
     * @param sensorType Sensor.TYPE_GYROSCOPE or Sensor.TYPE_GYROSCOPE_UNCALIBRATED
     */
    public void setSensorType(int sensorType)
    {
        this.sensorType = sensorType;
    }

    @Override
    public void start()
    {
        // Cleared so a restart seeds the filter again from fresh readings instead of continuing
        // the old estimate.
        kalmanFilter = null;
        magnetic = null;
        gyroscopeTimestamp = 0;
        for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, sensorType }) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(type), sensorDelay);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            // Copied because the framework may reuse an event's values array for later events.
            magnetic = event.values.clone();
        } else if (type == sensorType) {
            onGyroscope(event.values, event.timestamp);
        } else if (type == Sensor.TYPE_ACCELEROMETER) {
            onAccelerometer(event.values);
        }
    }

    /**
     * Prediction: the quaternion's rate of change is half of q * (0, rates), over the time since
     * the last gyroscope event.
     */
    private void onGyroscope(float[] rates, long timestamp)
    {
        // While there is no filter, events only keep the time current, so the first prediction
        // spans just one gyroscope interval.
        if (kalmanFilter != null && gyroscopeTimestamp != 0) {
            double dt = (timestamp - gyroscopeTimestamp) / 1e9;
            double[] q = orientation();
            double a = rates[0], b = rates[1], c = rates[2];
            double h = 0.5 * dt;
            // Both process matrices are the identity, so predict adds this increment to the state:
            // q = (1, 0, 0, 0), rates (0, 0, 1) rad/s and dt = 0.02 give (0, 0, 0, 0.01).
            kalmanFilter.predict(new double[] {
                    h * (-q[1] * a - q[2] * b - q[3] * c),
                    h * (q[0] * a + q[2] * c - q[3] * b),
                    h * (q[0] * b - q[1] * c + q[3] * a),
                    h * (q[0] * c + q[1] * b - q[2] * a) });
        }
        gyroscopeTimestamp = timestamp;
    }

    private void onAccelerometer(float[] acceleration)
    {
        if (magnetic == null) {
            return;
        }
        float[] r = new float[9];
        // getRotationMatrix reports false when it cannot form a rotation, for example in free
        // fall; such a sample produces no output.
        if (!SensorManager.getRotationMatrix(r, null, acceleration, magnetic)) {
            return;
        }
        double[] measured = quaternion(r);
        if (kalmanFilter == null) {
            RealMatrix identity = MatrixUtils.createRealIdentityMatrix(4);
            // Seeded with the first measured orientation, initial error covariance 0.01 per
            // component, process noise 0.0001 and measurement noise 0.01; with the identity as
            // measurement matrix, correct compares the state directly with a quaternion.
            kalmanFilter = new KalmanFilter(
                    new DefaultProcessModel(identity, identity, identity.scalarMultiply(PROCESS_NOISE),
                            MatrixUtils.createRealVector(measured), identity.scalarMultiply(MEASUREMENT_NOISE)),
                    new DefaultMeasurementModel(identity, identity.scalarMultiply(MEASUREMENT_NOISE)));
        } else {
            double[] q = orientation();
            // q and -q are the same orientation: correct towards the one nearer the estimate.
            if (q[0] * measured[0] + q[1] * measured[1] + q[2] * measured[2] + q[3] * measured[3] < 0) {
                for (int i = 0; i < 4; i++) measured[i] = -measured[i];
            }
            kalmanFilter.correct(measured);
        }

        // Gravity in the device's frame is g times the last row of the rotation matrix.
        double[] q = orientation();
        // Lying flat, q = (1, 0, 0, 0) gives gravity (0, 0, g), so a reading of (0, 0, 9.80665)
        // yields (0, 0, 0).
        double g = SensorManager.GRAVITY_EARTH;
        float[] linearAcceleration = new float[] {
                (float) (acceleration[0] - g * 2 * (q[1] * q[3] - q[0] * q[2])),
                (float) (acceleration[1] - g * 2 * (q[2] * q[3] + q[0] * q[1])),
                (float) (acceleration[2] - g * (q[0] * q[0] - q[1] * q[1] - q[2] * q[2] + q[3] * q[3])) };
        // Emitted for the seeding sample too, where the estimate equals the measurement.
        onNext(linearAcceleration);
    }

    /**
     * The filter's state, normalised to a unit quaternion.
     */
    private double[] orientation()
    {
        double[] q = kalmanFilter.getStateEstimation();
        // Additive predictions and corrections can leave the state off unit length; dividing by
        // the norm turns e.g. (2, 0, 0, 0) into (1, 0, 0, 0) before it is used as a rotation.
        double norm = Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        for (int i = 0; i < 4; i++) q[i] /= norm;
        return q;
    }

    /**
     * The unit quaternion of a row-major rotation matrix, from its largest diagonal term.
     */
    private static double[] quaternion(float[] r)
    {
        double trace = r[0] + r[4] + r[8];
        double w, x, y, z;
        // Each branch divides by s, four times the magnitude of the component it solves first, and
        // takes the largest so s stays far from zero; the identity matrix has trace 3, so s = 4
        // and the result is (1, 0, 0, 0).
        if (trace > 0) {
            double s = 2 * Math.sqrt(1 + trace);
            w = s / 4; x = (r[7] - r[5]) / s; y = (r[2] - r[6]) / s; z = (r[3] - r[1]) / s;
        } else if (r[0] > r[4] && r[0] > r[8]) {
            double s = 2 * Math.sqrt(1 + r[0] - r[4] - r[8]);
            w = (r[7] - r[5]) / s; x = s / 4; y = (r[1] + r[3]) / s; z = (r[2] + r[6]) / s;
        } else if (r[4] > r[8]) {
            double s = 2 * Math.sqrt(1 + r[4] - r[0] - r[8]);
            w = (r[2] - r[6]) / s; x = (r[1] + r[3]) / s; y = s / 4; z = (r[5] + r[7]) / s;
        } else {
            double s = 2 * Math.sqrt(1 + r[8] - r[0] - r[4]);
            w = (r[3] - r[1]) / s; x = (r[2] + r[6]) / s; y = (r[5] + r[7]) / s; z = s / 4;
        }
        return new double[] { w, x, y, z };
    }
}
