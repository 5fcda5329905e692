// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    /**
     * React Native's interface also asks for createViewManagers, which this stub leaves out.
     */
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
