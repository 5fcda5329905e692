// Stand-in for a part of the Expo host (unimodules), which is not built here: called members only.
package org.unimodules.adapters.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import org.unimodules.core.interfaces.Package;

import java.util.List;

/** The one module through which JS reaches the Expo packages of the registry. */
public class NativeModulesProxy extends ReactContextBaseJavaModule {
    private final ReactModuleRegistryProvider moduleRegistryProvider;

    NativeModulesProxy(ReactApplicationContext reactContext, ReactModuleRegistryProvider moduleRegistryProvider) {
        super(reactContext);
        this.moduleRegistryProvider = moduleRegistryProvider;
    }

    @Override
    public String getName() {
        return "NativeUnimoduleProxy";
    }

    /**
     * Here JS gets only this list. Expo's proxy exports the packages' module methods and constants
     * to JS.
     */
    public List<Package> getPackages() {
        return moduleRegistryProvider.getPackages();
    }
}
