// Stand-in for a part of the Expo host (unimodules), which is not built here: called members only.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

/**
 * This stub provides no modules, unlike Expo's package of this name.
 */
public class ImageLoaderPackage implements Package {
}
