/*
 * Compresses a line-based file from the app's files directory into a gzip file with a random name.
 * It then adds one JSON line describing the user and sends the result as the multipart field
 * "file" of an HTTP PUT with basic authentication. upload compresses synchronously, then sends the
 * request asynchronously, and reports through the promise: true after the server answers with
 * success, false on any caught compression or upload failure. The compressed copy is deleted only
 * in the success callback.
 */
package com.lanvaria.jogamaisperformance474307;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JMFSModule extends ReactContextBaseJavaModule {
    /**
     * Caps the number of copied lines; the user line is written after the cap, so the output holds
     * at most 200,001 lines.
     */
    private static final int MAX_LINES = 200000;
    private static final String LOG_TAG = "JMFS";
    private static ReactApplicationContext reactContext;

    JMFSModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "JMFS";
    }

    @ReactMethod
    public void upload(String filePath, String userId, String userEmail, final Promise promise) {
        // A fresh UUID per call keeps two uploads from writing the same output file, giving names
        // like "<uuid>-upload.gz".
        String filename = UUID.randomUUID().toString() + "-upload.gz";
        final File inputFile = new File(reactContext.getFilesDir(), filePath);
        final File outputFile = new File(reactContext.getFilesDir(), filename);
        int lines = 0;

        try (FileInputStream fis = new FileInputStream(inputFile);
             FileOutputStream fos = new FileOutputStream(outputFile);
             GZIPOutputStream gzipOS = new GZIPOutputStream(fos);
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))
        ) {
            String line;
            outputFile.createNewFile();
            // Stops at whichever comes first: the reader reports no data ready, the line cap, or
            // end of file. readLine drops the terminator, so each line is rewritten with a single
            // "\n", turning "\r\n" endings into "\n".
            while (br.ready() && lines < MAX_LINES && (line = br.readLine()) != null) {
                lines++;
                Log.d(LOG_TAG, "Lines: " + line);
                gzipOS.write((line + "\n").getBytes());
            }

            if (lines >= MAX_LINES) {
                // Integer division gives 200000 / 1000 = 200, so the message reads "more than
                // 200k".
                Log.d(LOG_TAG, "File had more than " + MAX_LINES / 1000 + "k of lines, truncating file");
            }

            // A JSON failure here only drops the user line; the lines already compressed are still
            // uploaded.
            try {
                String fallbackUserLine = getUserFallbackStringLine(userId, userEmail);
                writeLineToFile(fallbackUserLine, gzipOS);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Got JSONException while adding user fallback: " + e.getLocalizedMessage());
            }
            gzipOS.flush();
            // finish writes the gzip trailer, so the file is a complete archive before the request
            // below reads it.
            gzipOS.finish();
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "Got FileNotFoundException while compressing: " + e.getLocalizedMessage());
            promise.resolve(false);
            return;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got IOException while compressing: " + e.getLocalizedMessage());
            promise.resolve(false);
            return;
        }

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
            RequestParams params = new RequestParams();
            params.put("file", outputFile);

            // Returns at once; the promise is settled later in one of the two callbacks.
            client.put("https://upload.example/v2/upload", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    Log.d(LOG_TAG, "Successfully uploaded file: " + outputFile.getName() + " statusCode: " + statusCode);
                    outputFile.delete();
                    promise.resolve(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    Log.e(LOG_TAG, "Failed to upload file: " + inputFile.getName() + " statusCode: " + statusCode);
                    // The compressed file is left on disk on this path.
                    promise.resolve(false);
                }
            });
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "Got FileNotFoundException while uploading:" + e.getLocalizedMessage());
            promise.resolve(false);
        }
    }

    /**
     * datetime is the current epoch time in milliseconds. With Android's org.json, putting a null
     * userId or userEmail removes that key, so it is absent from the line.
     */
    private String getUserFallbackStringLine(String userId, String userEmail) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("file_type", "gps");
        obj.put("input_type", "user-fallback");
        obj.put("datetime", System.currentTimeMillis());
        obj.put("user_id", userId);
        obj.put("user_email", userEmail);
        obj.put("device_id", "android");
        return obj.toString();
    }

    /**
     * An IOException is logged and swallowed, so upload carries on to finish and send the file
     * without this line.
     */
    private void writeLineToFile(String line, OutputStream outputStream) {
        try {
            outputStream.write((line + "\n").getBytes());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got IOException while writting Location to FileOutputStream: " + e.getLocalizedMessage());
        }
    }

}
