// Stand-in for a part of the Expo host (unimodules), which is not built here: called members only.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/** Hands the registry's Expo packages to React Native, as the module NativeModulesProxy. */
public class ModuleRegistryAdapter implements ReactPackage {
    private final ReactModuleRegistryProvider moduleRegistryProvider;

    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
        this.moduleRegistryProvider = moduleRegistryProvider;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new NativeModulesProxy(reactContext, moduleRegistryProvider));
    }
}
