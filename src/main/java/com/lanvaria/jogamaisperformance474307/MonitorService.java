/*
 * Runs as a foreground service that collects GPS fixes and linear-acceleration readings and
 * forwards each one to jmgps, dropping it while jmgps is null. onCreate picks the acceleration
 * source once: the hardware linear-acceleration sensor if present; otherwise a Kalman FSensor when
 * a gyroscope and a magnetometer exist; otherwise a low-pass FSensor. lAccType records which
 * source was picked. onStartCommand goes foreground, requests GPS updates and registers that
 * source. A bound client gets the service itself through MonitorBinder, so it can set jmgps and
 * call stop(), which undoes the registrations that onDestroy also repeats.
 */
package com.lanvaria.jogamaisperformance474307;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selrono.fsensor.observer.SensorSubject;
import com.selrono.fsensor.sensor.FSensor;
import com.selrono.fsensor.sensor.acceleration.KalmanLinearAccelerationSensor;
import com.selrono.fsensor.sensor.acceleration.LowPassLinearAccelerationSensor;

import javax.annotation.CheckForNull;

public class MonitorService extends Service implements SensorEventListener {

  /**
   * Hands out the service instance itself rather than a proxy, so the bound client works on the
   * same fields the listeners read.
   */
  public class MonitorBinder extends Binder {
    public MonitorService getService() {
      return MonitorService.this;
    }
  }

  private static final String LOG_TAG = "JogaMonitorService";

  @CheckForNull
  public JMGPSModule jmgps = null;

  @CheckForNull
  public LocationManager locationManager = null;
  /**
   * Created with the field, before onCreate, and bound to the GPS provider; its constructor only
   * logs the provider name.
   */
  public LocationListener locationListener = new LocationListener(LocationManager.GPS_PROVIDER);

  @CheckForNull
  private SensorManager lAccManager = null;
  @CheckForNull
  private Sensor lAccSensor = null;

  private FSensor fSensor = null;

  /**
   * Passed with every reading so jmgps knows which source produced it; initializeLAccManager
   * overwrites this default.
   */
  public JMGPSModule.LAccType lAccType = JMGPSModule.LAccType.ANDROID;

  @Override
  public IBinder onBind(Intent intent) {
    return new MonitorBinder();
  }

  /**
   * Used only on the FSensor path. The observer gets bare values with no event time, so a
   * wall-clock timestamp is attached before forwarding.
   */
  private SensorSubject.SensorObserver sensorObserver = new SensorSubject.SensorObserver()
  {
    @Override
    public void onSensorChanged(float[] values)
    {
      Log.d(LOG_TAG, "FSensor onSensorChanged, [" + values[0] + ", " + values[1] + ", " + values[2] + "]");
      if (jmgps != null) {
        jmgps.onLAccEvent(values, System.currentTimeMillis(), lAccType);
      }
    }
  };

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (jmgps != null) {
      // The hardware-sensor path passes the whole SensorEvent, which carries its own timestamp.
      jmgps.onLAccEvent(event, lAccType);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * Minimum time between GPS updates in milliseconds; a distance of 0 means updates are not held
   * back for lack of movement.
   */
  private static final long LOCATION_INTERVAL = 1000L;
  private static final float LOCATION_DISTANCE = 0.0f;

  private class LocationListener implements android.location.LocationListener
  {
    public LocationListener(String provider)
    {
      Log.d(LOG_TAG, "LocationListener " + provider);
    }

    @Override
    public void onLocationChanged(Location location)
    {
      Log.d(LOG_TAG, "onLocationChanged: " + location);
      if (jmgps != null) {
        jmgps.onLocationChanged(location);
      }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
      Log.d(LOG_TAG, "onProviderDisabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
      Log.d(LOG_TAG, "onProviderEnabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
      Log.d(LOG_TAG, "onStatusChanged: " + provider);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(LOG_TAG, "onStartCommand");
    super.onStartCommand(intent, flags, startId);
    // Garante que o serviço não seja parado ao sair da activity.
    startForeground(1, getNotification());

    try
    {
      // A SecurityException (location permission not granted) and an IllegalArgumentException (no
      // GPS provider) are only logged, so the service keeps running with acceleration alone.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
              LOCATION_INTERVAL,
              LOCATION_DISTANCE, locationListener);
    }
    catch (java.lang.SecurityException ex)
    {
      Log.e(LOG_TAG, "fail to request location update, ignore", ex);
    }
    catch (IllegalArgumentException ex)
    {
      Log.e(LOG_TAG, "gps provider does not exist " + ex.getMessage());
    }

    // At most one acceleration source is registered: fSensor is only created when lAccSensor was
    // null, and the hardware sensor is checked first. The rate argument is in microseconds.
    if (lAccSensor != null) {
      lAccManager.registerListener(this, lAccSensor, 100000); // Uma amostra a cada 100ms.
    } else if (fSensor != null) {
      Log.d(LOG_TAG, "regiter and start fSensor");
      fSensor.register(sensorObserver);
      fSensor.start();
    }

    // The system restarts the service after killing it; this method does not read the intent, so a
    // null intent on restart is not a problem.
    return START_STICKY;
  }

  /**
   * Releases the GPS listener and the active sensor source, then removes the notification.
   * stopSelf leads to onDestroy, which repeats the unregistering calls.
   */
  public void stop() {
    if (locationManager != null && locationListener != null)
      locationManager.removeUpdates(locationListener);
    if (lAccManager != null) {
      lAccManager.unregisterListener(this);
    }
    if (fSensor != null) {
      fSensor.stop();
      fSensor.unregister(sensorObserver);
    }
    stopForeground(true);
    stopSelf();
  }

  /**
   * API 26 and later require a channel before a foreground notification can be posted, so one is
   * created on each call; older versions use the compat builder with the app name as title.
   */
  private Notification getNotification() {
    Notification notification;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String NOTIFICATION_CHANNEL_ID = "joga_monitor_channel";
      String channelName = "Joga Monitor Channel";
      NotificationChannel notificationChannel = new NotificationChannel(
          NOTIFICATION_CHANNEL_ID, channelName,
          NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager manager = getSystemService(NotificationManager.class);
      manager.createNotificationChannel(notificationChannel);
      Notification.Builder builder = new Notification.Builder(
          getApplicationContext(),
          NOTIFICATION_CHANNEL_ID);
      notification = builder.build();
    } else {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
          .setContentTitle(getString(R.string.app_name))
          .setContentText("")
          .setPriority(Notification.PRIORITY_DEFAULT)
          .setAutoCancel(true);
      notification = builder.build();
    }

    return notification;
  }

  @Override
  public void onCreate() {
    Log.d(LOG_TAG, "onCreate");
    initializeLocationManager();
    initializeLAccManager();
  }

  @Override
  public void onDestroy() {
    Log.d(LOG_TAG, "onDestroy");
    super.onDestroy();
    // Repeats the cleanup from stop() for the case where the system destroys the service without
    // stop() being called.
    if (locationManager != null  && locationListener != null)
      locationManager.removeUpdates(locationListener);
    if (lAccManager != null) {
      lAccManager.unregisterListener(this);
    }
    if (fSensor != null) {
      fSensor.unregister(sensorObserver);
      fSensor.stop();
    }
  }

  private void initializeLocationManager() {
    Log.d(LOG_TAG, "initializeLocationManager");
    if (locationManager == null) {
      locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
  }

  private void initializeLAccManager() {
    Log.d(LOG_TAG, "initializeLAccManager");
    if (lAccManager == null) {
      lAccManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }
    if (lAccSensor == null) {
      // getDefaultSensor returns null on devices without a fused linear-acceleration sensor, which
      // sends control to the FSensor fallback below.
      lAccSensor = lAccManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }
    if (lAccSensor != null) {
      lAccType = JMGPSModule.LAccType.ANDROID;
    } else {
      if (fSensor == null) {
        int gyrType = Sensor.TYPE_GYROSCOPE;
        // Falls back to the uncalibrated gyroscope when no calibrated one exists; gyrType is later
        // handed to the Kalman sensor.
        if (lAccManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null)
          gyrType = Sensor.TYPE_GYROSCOPE_UNCALIBRATED;
        // The Kalman fusion needs both a gyroscope and a magnetometer. If either is missing, the
        // low-pass filter is used instead and run at the fastest delay.
        if (lAccManager.getDefaultSensor(gyrType) == null ||
            lAccManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
          LowPassLinearAccelerationSensor sensor = new LowPassLinearAccelerationSensor(getApplicationContext());
          sensor.setSensorDelay(SensorManager.SENSOR_DELAY_FASTEST);
          fSensor = sensor;
          lAccType = JMGPSModule.LAccType.LOWPASS;
          Log.d(LOG_TAG, "initialized LowPassLinearAccelerationSensor");
        } else {
          KalmanLinearAccelerationSensor sensor = new KalmanLinearAccelerationSensor(getApplicationContext());
          sensor.setSensorType(gyrType);
          sensor.setSensorDelay(SensorManager.SENSOR_DELAY_FASTEST);
          fSensor = sensor;
          lAccType = JMGPSModule.LAccType.KALMAN;
          Log.d(LOG_TAG, "initialized KalmanLinearAccelerationSensor");
        }
      }
    }
  }

}
