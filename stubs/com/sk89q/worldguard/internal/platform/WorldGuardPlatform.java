// Stand-in for WorldGuard's com.sk89q.worldguard.internal.platform.WorldGuardPlatform.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public interface WorldGuardPlatform {

    /**
     * Sole member here; WorldGuard's interface declares many more.
     */
    RegionContainer getRegionContainer();
}
