/*
 * Records a tracking session as a file of newline-separated JSON objects. watchLocation opens a
 * fresh timestamped file for appending, takes a partial wake lock, and binds and starts
 * MonitorService. Once connected, the service receives a reference to this module in its jmgps
 * field. onLocationChanged and onLAccEvent are the public entry points that turn GPS fixes and
 * linear-acceleration samples into lines through writeLineToFile. stopWatchingLocation stops the
 * service, closes the stream and rewrites the file with a caller-supplied first line; discard
 * stops the service and deletes the file. The file, stream, wake lock, service, start time and
 * acceleration state live in instance fields shared by all these calls.
 */
package com.lanvaria.jogamaisperformance474307;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import javax.annotation.CheckForNull;

import org.json.JSONException;
import org.json.JSONObject;

public class JMGPSModule extends ReactContextBaseJavaModule {
    private static final String LOG_TAG = "JMGPS";
    /**
     * Static and overwritten by each constructor; prependLineToFile reads its cache directory from
     * it.
     */
    private static ReactApplicationContext reactContext;

    /**
     * Held from watchLocation until stopMonitoring, or replaced by the next watchLocation call.
     */
    @CheckForNull
    private PowerManager.WakeLock wakeLock = null;
    @CheckForNull
    private MonitorService monitorService = null;
    @CheckForNull
    private File file = null;
    @CheckForNull
    private FileOutputStream fileOutputStream = null;
    /**
     * Set true only after watchLocation finishes setup and false by stop or discard; it does not
     * track the service's own state.
     */
    private boolean isWatching = false;
    /**
     * Start of the four-hour recording window checked in writeLineToFile; reset by each
     * watchLocation.
     */
    private Calendar trackingStart = Calendar.getInstance();
    /**
     * -1 means no acceleration line has been written this session, which disables the 100 ms
     * throttle for the first sample.
     */
    private long lastLAccDatetime = -1;


    /**
     * Type named by the last flag line; null forces a flag line before the session's first
     * acceleration sample.
     */
    private LAccType laccType = null;

    JMGPSModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "JMGPS";
    }

    @ReactMethod
    public void watchLocation(final Promise promise) {
        Activity activity = getCurrentActivity();
        Context context = getReactApplicationContext().getApplicationContext();
        if (activity == null) {
            Log.e(LOG_TAG, "watchLocation called without a current activity");
            promise.resolve(false);
            return;
        }

        // Only fine location permission is checked; without it nothing is opened or started.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasLocationPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if(!hasLocationPermission) {
            Log.e(LOG_TAG, "Location permission not granted: " + permissionCheck);
            promise.resolve(false);
            return;
        }

        // Each session gets its own file, named "locationfile-" plus the current epoch
        // milliseconds.
        this.file = new File(context.getFilesDir(), "locationfile-" + System.currentTimeMillis());
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to create file: " + e.getLocalizedMessage());
            promise.resolve(false);
            return;
        }

        // A stream left from an earlier session is closed before being replaced, so calling
        // watchLocation twice without stopping does not keep the old descriptor open.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Append mode, so every line written through writeLineToFile goes to the end.
            fileOutputStream = new FileOutputStream(this.file, true);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "Got FileNotFoundException while opening a FileOutputStream: " + e.getLocalizedMessage());
            promise.resolve(false);
            return;
        }

        PowerManager powerManager= (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Releases a lock still held from an earlier call, so repeated watch calls do not stack
        // held locks; the new lock has no timeout and stays held until released.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JMGPS:WakeLock");
        wakeLock.acquire();

        Intent serviceIntent = new Intent(activity, MonitorService.class);
        // Binding is asynchronous: monitorService stays null until conn's onServiceConnected runs.
        context.bindService(serviceIntent, this.conn, Context.BIND_AUTO_CREATE);

        // From Android 8.0 (API 26) startForegroundService is used, and the platform then expects
        // the service to enter the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(serviceIntent);
        } else {
            activity.startService(serviceIntent);
        }

        // Session state is reset only once setup succeeded; the early returns above leave the
        // previous values.
        isWatching = true;
        trackingStart = Calendar.getInstance();
        lastLAccDatetime = -1;
        laccType = null;
        promise.resolve(true);
    }

    @ReactMethod
    public void stopWatchingLocation(String prependData, final Promise promise) {
        // Stopping the service first keeps further lines from arriving while the file is closed
        // and rewritten.
        stopMonitoring();
        isWatching = false;
        WritableMap params = Arguments.createMap();

        if(this.file == null) {
            Log.e(LOG_TAG, "Called stopWatchingLocation but file was null");
            params.putBoolean("success", false);
            promise.resolve(params);
            return;
        }
        // Name and path are set before closing, so they are returned even when closing or
        // prepending fails.
        params.putString("filename", this.file.getName());
        params.putString("filepath", this.file.getAbsolutePath());

        try {
            if(fileOutputStream != null) {
                Log.e(LOG_TAG, "fileOutputStream was null at stopWatchingLocation");
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            // This must run after close so that every appended line is on disk before the file is
            // copied. An error inside it resolves success false.
            prependLineToFile(prependData);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got IOException while closeing the FileOutputStream: " + e.getLocalizedMessage());
            params.putBoolean("success", false);
            promise.resolve(params);
            return;
        }
        params.putBoolean("success", true);
        promise.resolve(params);
    }

    @ReactMethod
    public void discard(final Promise promise) {
        // The promise resolves true whether or not the delete succeeds.
        stopMonitoring();
        if(fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(file != null)
            file.delete();
        isWatching = false;
        promise.resolve(true);
    }

    /**
     * Stops and unbinds MonitorService and releases the wake lock, ending the session's recording.
     */
    private void stopMonitoring() {
        // Clearing monitorService after unbinding keeps a second call from unbinding again, which
        // the platform rejects with IllegalArgumentException for an unbound connection.
        if(monitorService != null) {
            monitorService.stop();
            getReactApplicationContext().getApplicationContext().unbindService(conn);
            monitorService = null;
        }
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @ReactMethod
    public void isWatching(final Promise promise) {
        promise.resolve(this.isWatching);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(LOG_TAG, "onServiceConnected");
            // The cast works only when the service hands back its local MonitorBinder, i.e. it
            // runs in this process.
            monitorService = ((MonitorService.MonitorBinder) service).getService();
            monitorService.jmgps = JMGPSModule.this;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(LOG_TAG, "onServiceDisconnected");
            // Called when the service process dies; afterwards stopMonitoring skips stop and
            // unbind because the reference is null.
            monitorService = null;
        }
    };

    /**
     * Writes one line per fix; datetime is the fix's own epoch time in milliseconds, not the time
     * of writing.
     */
    public void onLocationChanged(Location location) {
        Log.i(LOG_TAG, "Lat: " + location.getLatitude() + " | Lon: " + location.getLongitude());

        JSONObject jsonLocation = new JSONObject();
        try {
            // Vertical accuracy exists only from API 26, so older devices omit the key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                jsonLocation.put("vertical_accuracy", location.getVerticalAccuracyMeters());
            jsonLocation.put("horizontal_accuracy", location.getAccuracy());
            jsonLocation.put("input_type", "gps");
            jsonLocation.put("altitude", location.getAltitude());
            jsonLocation.put("longitude", location.getLongitude());
            jsonLocation.put("latitude", location.getLatitude());
            jsonLocation.put("datetime", location.getTime());
            jsonLocation.put("speed", location.getSpeed());
            writeLineToFile(jsonLocation.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to transform Location to JSON: " + e.getLocalizedMessage());
        }
    }

    public void onLAccEvent(SensorEvent event, LAccType type) {
        // SensorEvent.timestamp is in nanoseconds on the sensor clock, so "timestamp" and
        // "datetime" use different clocks and units.
        onLAccEvent(event.values, event.timestamp, type);
    }

    /**
     * values must hold at least three elements, or reading x, y and z throws.
     */
    public void onLAccEvent(float[] values, long eventTimestamp, LAccType type) {
        float x = values[0];
        float y = values[1];
        float z = values[2];

        long datetime = System.currentTimeMillis();
        long timeSinceLastEvent = datetime - this.lastLAccDatetime;
        // Throttles samples to one per 100 ms of wall-clock time: with the last write at 1000 ms,
        // an event at 1080 ms (80 ms later) is dropped and one at 1100 ms is written. Dropped
        // events do not move the window, because lastLAccDatetime changes only after a write.
        if (this.lastLAccDatetime != -1 && timeSinceLastEvent < 100) {
            Log.d(LOG_TAG, "Ignoring LAcc Event, time between events is too short: " + timeSinceLastEvent);
            return;
        }
        Log.d(LOG_TAG, "Acc: [" + x + ", " + y + ", " + z + "]");

        JSONObject jsonLAcc = new JSONObject();
        try {
            jsonLAcc.put("input_type", "lin-acc");
            jsonLAcc.put("x", x);
            jsonLAcc.put("y", y);
            jsonLAcc.put("z", z);
            jsonLAcc.put("timestamp", eventTimestamp);
            jsonLAcc.put("datetime", datetime);
            // When the type changes, the flag line is written before the sample, so each run of
            // samples is preceded by a line naming its type.
            if (type != this.laccType) {
                this.laccType = type;
                writeLAccFlag(type);
            }
            writeLineToFile(jsonLAcc.toString());
            this.lastLAccDatetime = datetime;
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to transform LinAcc to JSON: " + e.getLocalizedMessage());
        }
    }

    private void writeLAccFlag(LAccType type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("input_type", "lin-acc-type");
            obj.put("type", type.toString());
            // Unlike sample lines, timestamp here is wall-clock milliseconds; the two
            // currentTimeMillis calls may differ by a millisecond.
            obj.put("timestamp", System.currentTimeMillis());
            obj.put("datetime", System.currentTimeMillis());
            writeLineToFile(obj.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to transform LinAcc to JSON: " + e.getLocalizedMessage());
        }
    }

    private void writeLineToFile(String line) {
        // Lines arriving before watchLocation has opened a stream are dropped.
        if(fileOutputStream == null) {
            Log.e(LOG_TAG, "Attempted to append line to file, but there was no file");
            return;
        }

        // Data is only recorded for the first four hours of tracking
        Calendar trackingMaxDurationTime = (Calendar) this.trackingStart.clone();
        // For example, with tracking started at 10:00, lines arriving after 14:00 are dropped
        // while the service keeps running.
        trackingMaxDurationTime.add(Calendar.HOUR, 4);
        Calendar now = Calendar.getInstance();
        if (now.after(trackingMaxDurationTime)) {
            Log.d(LOG_TAG, "Tracking for too long, skipping data");
            return;
        }

        try {
            // A failed write loses only this line; later lines are still attempted.
            fileOutputStream.write((line + "\n").getBytes());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got IOException while writting Location to FileOutputStream: " + e.getLocalizedMessage());
        }
    }

    // Writes the line and the current file contents to a temp file, then copies it back over the file
    private void prependLineToFile(String line) throws IOException {
        if(file == null) {
            Log.e(LOG_TAG, "Attempted to prepend line to file, but there was no file");
            return;
        }
        File tempPrependFile;
        try {
            // The temporary file gets a unique name with prefix "locations" in the cache
            // directory.
            tempPrependFile = File.createTempFile("locations", "", reactContext.getCacheDir());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got IOException while prependData to file: " + e.getLocalizedMessage());
            throw e;
        }

        try (
            FileInputStream fis = new FileInputStream(file);
            FileOutputStream fos = new FileOutputStream(tempPrependFile);
        ) {
            byte[] buf = new byte[1024];
            // The new line goes first, then the old content is copied after it in 1 KB chunks
            // until read returns -1.
            fos.write((line + "\n").getBytes());
            int read;
            while ((read = fis.read(buf)) > 0)
                fos.write(buf, 0, read);
            fos.close();
            fis.close();


            try (
                    FileInputStream in = new FileInputStream(tempPrependFile);
                    FileChannel source = in.getChannel();
                    FileOutputStream out = new FileOutputStream(file);
                    FileChannel destination = out.getChannel();
            ) {
                source.transferTo(0, source.size(), destination);
                in.close();
                // The temporary file is deleted only after a successful copy; when an exception is
                // thrown it stays in the cache directory.
                tempPrependFile.delete();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got IOException while prependData to file: " + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Compared by identity against laccType to decide when a type flag line is written.
     */
    public enum LAccType {
        ANDROID,
        KALMAN,
        LOWPASS
    }

}
