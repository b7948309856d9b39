// Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedRegion.
package com.sk89q.worldguard.protection.regions;

public abstract class ProtectedRegion {

    public abstract String getId();
}
