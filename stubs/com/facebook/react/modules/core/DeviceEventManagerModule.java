// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react.modules.core;

/**
 * In React Native this class is itself a native module; here it only holds the interface.
 */
public class DeviceEventManagerModule {
    /** The JS module that carries device events to JS's DeviceEventEmitter. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
