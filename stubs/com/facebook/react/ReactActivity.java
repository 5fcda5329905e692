// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

/** The activity that hosts the JS app: it starts the React context and tells it of its life. */
public abstract class ReactActivity extends Activity {
    private ReactApplicationContext reactContext;

    /**
     * This stub passes on only resume and new intents. React Native's activity also passes on
     * pause, destroy and activity results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactContext = ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.onHostResume(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reactContext.onNewIntent(intent);
    }
}
