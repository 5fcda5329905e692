// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map handed to JS; the JS side reads it back as a Map. */
public class WritableMap extends HashMap<String, Object> {
    /**
     * In React Native, WritableMap is an interface, not a HashMap subclass.
     */
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
