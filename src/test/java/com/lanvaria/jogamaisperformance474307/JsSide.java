/*
 * Stands in for the JavaScript side in tests: the constructor launches MainActivity through
 * Robolectric and takes the host's React context, module looks up a native module by name, and
 * call with awaitOnMainLooper turns an asynchronous promise into a plain return value by pumping
 * the main looper.
 */
package com.lanvaria.jogamaisperformance474307;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The JS side's part: it starts the app as the launcher does, calls modules and reads what they resolve. */
final class JsSide {
    final ActivityController<MainActivity> activity;
    final ReactApplicationContext context;
    final List<Object> notificationsOpened = new ArrayList<>();

    JsSide(Intent launchIntent) {
        activity = Robolectric.buildActivity(MainActivity.class, launchIntent).setup();
        context = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext();
        // Every notificationOpened payload lands in this list, in emission order, from
        // construction on.
        context.addJSEventListener("notificationOpened", notificationsOpened::add);
    }

    JsSide() {
        this(null);
    }

    @SuppressWarnings("unchecked")
    <T> T module(String name) {
        return (T) context.getNativeModule(name);
    }

    /** What the promise that the call is handed resolves, idling the main looper for up to 20 s. */
    static Object call(Consumer<Promise> method) {
        Object[] resolved = new Object[2];
        // Slot 1 marks that the promise resolved at all, so resolving null still ends the wait.
        method.accept(value -> { resolved[0] = value; resolved[1] = Boolean.TRUE; });
        awaitOnMainLooper(() -> resolved[1] != null);
        return resolved[0];
    }

    static void awaitOnMainLooper(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs whatever is queued on the main looper before checking, since modules may
            // resolve from posted tasks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                // The pause lets background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
