// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * The app's one context, built on the first call: the modules of every package, each
     * initialized once all are created.
     */
    public ReactApplicationContext getReactContext() {
        // This stub builds the context on the first call, on the calling thread. React Native
        // builds it in the background through its instance manager.
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    reactContext.addNativeModule(module);
                }
            }
            for (NativeModule module : reactContext.getNativeModules().values()) {
                module.initialize();
            }
        }
        return reactContext;
    }
}
