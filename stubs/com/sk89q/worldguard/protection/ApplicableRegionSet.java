// Stand-in for WorldGuard's com.sk89q.worldguard.protection.ApplicableRegionSet.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * Only iteration; WorldGuard's also queries flags.
 */
public interface ApplicableRegionSet extends Iterable<ProtectedRegion> {
}
