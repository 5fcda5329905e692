/*
 * Builds the one React Native host the app runs under. Its packages are the app's own native
 * modules, then an adapter that exposes the Expo modules named in the generated package list
 * through the registry provider built in the field below. getReactNativeHost returns that same
 * host on every call, so every caller reaches one React context.
 */
package com.lanvaria.jogamaisperformance474307;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.lanvaria.jogamaisperformance474307.generated.BasePackageList;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private final ReactModuleRegistryProvider mModuleRegistryProvider =
            new ReactModuleRegistryProvider(new BasePackageList().getPackageList());

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // The adapter shares the single registry provider created with the application.
            return Arrays.<ReactPackage>asList(
                    new MainPackage(),
                    new ModuleRegistryAdapter(mModuleRegistryProvider)
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
