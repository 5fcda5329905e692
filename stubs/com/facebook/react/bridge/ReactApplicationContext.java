// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The app's one React context: it holds the native modules by name, the current activity and
 * the activity event listeners, and carries device events to the listeners that JS added.
 */
public class ReactApplicationContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
    private final Map<String, List<Consumer<Object>>> jsEventListeners = new HashMap<>();
    /**
     * Here each event reaches its listeners at once, on the emitting thread. React Native passes
     * it across to the JS thread.
     */
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter = (eventName, data) -> {
        for (Consumer<Object> listener : jsEventListeners.getOrDefault(eventName, Collections.emptyList())) {
            listener.accept(data);
        }
    };
    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /**
     * Here any interface but RCTDeviceEventEmitter fails the cast with ClassCastException. React
     * Native returns a proxy for each JS module.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(deviceEventEmitter);
    }

    // The host's part.

    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : new ArrayList<>(activityEventListeners)) {
            listener.onNewIntent(intent);
        }
    }

    // The JS side's part.

    public Map<String, NativeModule> getNativeModules() {
        return nativeModules;
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    /** DeviceEventEmitter.addListener(eventName, listener) of JS. */
    public void addJSEventListener(String eventName, Consumer<Object> listener) {
        jsEventListeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
    }
}
