/*
 * Gives React Native the app's three native modules; createNativeModules builds fresh instances
 * bound to the context it is handed each time a React context is created.
 */
package com.lanvaria.jogamaisperformance474307;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own native modules: FCM, JMFS and JMGPS.
 */
public class MainPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new FCMModule(reactContext),
                new JMFSModule(reactContext),
                new JMGPSModule(reactContext)
        );
    }
}
