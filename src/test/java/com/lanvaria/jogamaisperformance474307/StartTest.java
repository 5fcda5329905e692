/*
 * Checks that Robolectric's application is MainApplication and that launching through JsSide
 * registers FCM, JMFS and JMGPS as their module classes alongside the unimodule proxy.
 */
package com.lanvaria.jogamaisperformance474307;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.unimodules.adapters.react.NativeModulesProxy;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsTheHostWithTheAppModulesAndTheExpoPackages() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        JsSide js = new JsSide();
        assertTrue(js.module("FCM") instanceof FCMModule);
        assertTrue(js.module("JMFS") instanceof JMFSModule);
        assertTrue(js.module("JMGPS") instanceof JMGPSModule);
        // Four Expo packages reach the proxy from the generated package list.
        assertEquals(4, js.<NativeModulesProxy>module("NativeUnimoduleProxy").getPackages().size());
    }
}
