// Stand-in for a part of the Expo host (unimodules), which is not built here: called members only.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

/** Holds the Expo packages that make up the module registry. */
public class ReactModuleRegistryProvider {
    private final List<Package> packages;

    public ReactModuleRegistryProvider(List<Package> packages) {
        this.packages = packages;
    }

    public List<Package> getPackages() {
        return packages;
    }
}
