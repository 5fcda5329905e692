// Stand-in for React Native (its JS engine and native bridge cannot run on a JVM): called members only.
package com.facebook.react.bridge;

/** The JS promise that a module method settles; the JS side reads what it resolves. */
public interface Promise {
    /**
     * Unlike React Native's Promise, this stub has no reject.
     */
    void resolve(Object value);
}
