/*
 * Supplies the Expo unimodule packages to register: constants, file system, image loader and store
 * review.
 */
package com.lanvaria.jogamaisperformance474307.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.storereview.StoreReviewPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    // Each call builds fresh package instances; the list from Arrays.asList is fixed-size, so
    // adding or removing entries throws.
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new ConstantsPackage(),
        new FileSystemPackage(),
        new ImageLoaderPackage(),
        new StoreReviewPackage()
    );
  }
}
