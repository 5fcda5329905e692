// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        // A plain Java map here, where React Native gives a native map.
        return new WritableMap();
    }
}
