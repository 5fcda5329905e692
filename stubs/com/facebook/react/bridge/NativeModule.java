// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react.bridge;

/** A native module, reached from JS by its name. */
public interface NativeModule {
    String getName();

    void initialize();
}
