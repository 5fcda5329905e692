package com.lanvaria.jogamaisperformance474307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.unimodules.adapters.react.NativeModulesProxy;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTheHostWithTheAppModulesAndTheExpoPackages() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        Robolectric.buildActivity(MainActivity.class).setup();

        ReactApplicationContext context = ((ReactApplication) app).getReactNativeHost().getReactContext();
        assertTrue(context.getNativeModule("FCM") instanceof FCMModule);
        assertTrue(context.getNativeModule("JMFS") instanceof JMFSModule);
        assertTrue(context.getNativeModule("JMGPS") instanceof JMGPSModule);
        assertEquals(4, ((NativeModulesProxy) context.getNativeModule("NativeUnimoduleProxy")).getPackages().size());
    }
}
