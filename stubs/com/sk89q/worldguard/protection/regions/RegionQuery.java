// Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.RegionQuery.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

public class RegionQuery {

    public ApplicableRegionSet getApplicableRegions(Location location) {
        // Throws; WorldGuard returns the regions there.
        throw new UnsupportedOperationException("WorldGuard stand-in");
    }
}
