// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
