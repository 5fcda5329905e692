/*
 * Drives JMGPSModule as JavaScript does, against Robolectric's fake sensors, location manager and
 * power manager. startApp installs the phone's sensors and launches the app, watch grants location
 * and wires up MonitorService so watchLocation can bind to it, sensorEvent feeds readings, and
 * stop resolves the session. The files left in the files directory, one JSON object per line, show
 * what was recorded, which linear-acceleration source was chosen and what stop prepends.
 */
package com.lanvaria.jogamaisperformance474307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Installed sensors in the order given; sensorEvent addresses them by their index in this
     * list.
     */
    private final List<Sensor> sensors = new ArrayList<>();
    private JMGPSModule jmgps;
    /**
     * Created once per test and reused, so a second session binds to the same service instance.
     */
    private ServiceController<MonitorService> service;

    /** The phone's sensors, then the app as the launcher starts it. */
    private void startApp(int... sensorTypes) {
        for (int type : sensorTypes) {
            sensors.add(ShadowSensor.newInstance(type));
            // Added to the shadow sensor manager so the sensor manager lists it as present.
            shadowOf(sensorManager).addSensor(sensors.get(sensors.size() - 1));
        }
        // Launching through JsSide gives the module a current activity, which watchLocation needs,
        // as watchWithoutACurrentActivityResolvesFalse shows.
        jmgps = new JsSide().module("JMGPS");
    }

    /** watchLocation with the permission granted; Android binds and starts MonitorService. */
    private File watch() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (service == null) {
            service = Robolectric.buildService(MonitorService.class).create();
        }
        // Robolectric's bindService hands back this binder, as Android would after binding
        // MonitorService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonitorService.class), service.get().onBind(null));
        assertEquals(true, JsSide.call(jmgps::watchLocation));
        // watchLocation must also have started the service; its start command is then run by hand.
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.startCommand(0, 1);
        String[] names = app.getFilesDir().list();
        Arrays.sort(names);
        // The last name in sorted order is taken as this session's file.
        return new File(app.getFilesDir(), names[names.length - 1]);
    }

    private void sensorEvent(int sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.get(sensor)).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    private WritableMap stop(String prependData) {
        return (WritableMap) JsSide.call(promise -> jmgps.stopWatchingLocation(prependData, promise));
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    private static PowerManager.WakeLock wakeLock() {
        return ShadowPowerManager.getLatestWakeLock();
    }

    @Test
    public void watchWithoutLocationPermissionResolvesFalseAndLeavesNothingOnDisk() {
        startApp();
        // Without the permission, watchLocation resolves false before creating any file or
        // starting a session.
        assertEquals(false, JsSide.call(jmgps::watchLocation));
        assertEquals(0, app.getFilesDir().list().length);
        assertEquals(false, JsSide.call(jmgps::isWatching));
    }

    @Test
    public void watchWithoutACurrentActivityResolvesFalse() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Taken straight from the host without launching MainActivity, so there is no current
        // activity.
        jmgps = (JMGPSModule) ((ReactApplication) app).getReactNativeHost().getReactContext().getNativeModule("JMGPS");
        assertEquals(false, JsSide.call(jmgps::watchLocation));
        assertEquals(0, app.getFilesDir().list().length);
    }

    @Test
    public void watchCreatesTheFileTakesTheWakeLockAndBindsAndStartsTheService() {
        startApp(Sensor.TYPE_LINEAR_ACCELERATION);
        File file = watch();
        assertTrue(file.getName().matches("locationfile-\\d+"));
        assertTrue(wakeLock().isHeld());
        // Binding handed the service the very module instance that JavaScript uses.
        assertSame(jmgps, service.get().jmgps);
        assertEquals(true, JsSide.call(jmgps::isWatching));
    }

    @Test
    public void recordsGpsFixesAndHardwareLinearAccelerationThenStopPrependsData() throws Exception {
        startApp(Sensor.TYPE_LINEAR_ACCELERATION);
        File file = watch();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        fix.setTime(1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The condition is already true; this only idles the main looper once so the posted
        // location update is handled.
        JsSide.awaitOnMainLooper(() -> true);
        sensorEvent(0, 1, 2, 3);
        sensorEvent(0, 4, 5, 6); // less than 100 ms after the last recorded one: dropped
        // 120 ms is past the 100 ms gap, so the next sample is recorded.
        Thread.sleep(120);
        sensorEvent(0, 7, 8, 9);

        WritableMap result = stop("{\"header\":1}");
        assertEquals(file.getName(), result.get("filename"));
        assertEquals(file.getAbsolutePath(), result.get("filepath"));
        assertEquals(true, result.get("success"));
        assertFalse(wakeLock().isHeld());

        List<String> lines = lines(file);
        // Header, GPS location, linear-acceleration type line, then the samples (1, 2, 3) and (7,
        // 8, 9); (4, 5, 6) was dropped.
        assertEquals(5, lines.size());
        assertEquals("{\"header\":1}", lines.get(0));
        JSONObject gps = new JSONObject(lines.get(1));
        assertEquals("gps", gps.getString("input_type"));
        assertEquals(-23.5, gps.getDouble("latitude"), 1e-9);
        assertEquals(1000, gps.getLong("datetime"));
        // The type line is written before the first sample, with ANDROID for the hardware linear
        // acceleration sensor.
        JSONObject flag = new JSONObject(lines.get(2));
        assertEquals("lin-acc-type", flag.getString("input_type"));
        assertEquals("ANDROID", flag.getString("type"));
        assertEquals(1, new JSONObject(lines.get(3)).getDouble("x"), 0);
        assertEquals(7, new JSONObject(lines.get(4)).getDouble("x"), 0);
    }

    @Test
    public void nothingIsRecordedAfterFourHours() throws Exception {
        startApp(Sensor.TYPE_LINEAR_ACCELERATION);
        File file = watch();
        Calendar started = Calendar.getInstance();
        started.add(Calendar.MINUTE, -(4 * 60 + 1));
        java.lang.reflect.Field trackingStart = JMGPSModule.class.getDeclaredField("trackingStart");
        trackingStart.setAccessible(true);
        // Backdates the private session start by 4 h 1 min, one minute past the limit.
        trackingStart.set(jmgps, started);
        sensorEvent(0, 1, 2, 3);
        stop("head");
        // Only the prepended line: neither the sample nor a type line was written.
        assertEquals(List.of("head"), lines(file));
    }

    @Test
    public void aSecondSessionFlagsItsLinearAccelerationType() throws Exception {
        startApp(Sensor.TYPE_LINEAR_ACCELERATION);
        watch();
        sensorEvent(0, 1, 2, 3);
        stop("first");
        Thread.sleep(5);
        File second = watch();
        sensorEvent(0, 4, 5, 6);
        stop("second");
        List<String> lines = lines(second);
        // The second file again holds prepended line, type line and sample, so the type is flagged
        // per session, not once.
        assertEquals(3, lines.size());
        assertEquals("ANDROID", new JSONObject(lines.get(1)).getString("type"));
    }

    private String fallbackType(int... sensorTypes) throws Exception {
        startApp(sensorTypes);
        File file = watch();
        for (int i = 0; i < sensors.size(); i++) {
            // (0, 22, -40) goes to every sensor, accelerometer included, so the magnetometer has a
            // reading before the accelerometer's last sample.
            sensorEvent(i, 0, 22, -40); // as the magnetometer of a device lying flat
        }
        int accelerometer = sensorTypes.length - 1;
        // The accelerometer is always listed last; (0, 0, g) is a device lying flat.
        sensorEvent(accelerometer, 0, 0, SensorManager.GRAVITY_EARTH);
        stop("head");
        List<String> lines = lines(file);
        assertEquals("lin-acc", new JSONObject(lines.get(2)).getString("input_type"));
        return new JSONObject(lines.get(1)).getString("type");
    }

    @Test
    public void withoutHardwareLinearAccelerationAGyroscopeAndMagnetometerGiveKalman() throws Exception {
        // A gyroscope, magnetometer and accelerometer without a hardware linear acceleration
        // sensor select the Kalman fusion.
        assertEquals("KALMAN", fallbackType(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void anUncalibratedGyroscopeServesTheKalmanFusionToo() throws Exception {
        assertEquals("KALMAN", fallbackType(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void withoutAGyroscopeOrMagnetometerTheAccelerometerIsLowPassFiltered() throws Exception {
        // A magnetometer without a gyroscope is not enough for fusion, so the accelerometer is
        // low-pass filtered.
        assertEquals("LOWPASS", fallbackType(Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void stopBeforeAnyWatchResolvesNoSuccess() {
        startApp();
        // Stopping with no session resolves a map whose success is false.
        assertEquals(false, stop("head").get("success"));
    }

    @Test
    public void discardDeletesTheFileAndReleasesTheWakeLock() {
        startApp(Sensor.TYPE_LINEAR_ACCELERATION);
        File file = watch();
        assertEquals(true, JsSide.call(jmgps::discard));
        assertFalse(file.exists());
        assertFalse(wakeLock().isHeld());
        // Discard resolves true, removes the file and ends the session.
        assertEquals(false, JsSide.call(jmgps::isWatching));
    }
}
