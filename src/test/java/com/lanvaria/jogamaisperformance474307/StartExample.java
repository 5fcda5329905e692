/*
 * Runs the start described in the class comment and prints what came up: the registered native
 * module names, the Expo packages behind the unimodule proxy, and what JMGPS.isWatching resolves
 * before any watch. It asserts nothing, so it passes whenever start-up and these calls succeed.
 */
package com.lanvaria.jogamaisperformance474307;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.unimodules.adapters.react.NativeModulesProxy;
import org.unimodules.core.interfaces.Package;

/**
 * The README's start: the app comes up under Robolectric as a phone's launcher starts it
 * (MainApplication, then MainActivity), and this does the JS side's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        JsSide js = new JsSide();
        System.out.println("Native modules: " + String.join(", ", js.context.getNativeModules().keySet()));
        for (Package expoPackage : js.<NativeModulesProxy>module("NativeUnimoduleProxy").getPackages()) {
            System.out.println("Expo package: " + expoPackage.getClass().getSimpleName());
        }
        JMGPSModule jmgps = js.module("JMGPS");
        System.out.println("JMGPS.isWatching: " + JsSide.call(jmgps::isWatching));
    }
}
