// Stand-in for a part of the Expo host (unimodules), which is not built here: called members only.
package org.unimodules.core.interfaces;

/** An Expo package, handed to the module registry. */
public interface Package {
}
