// Stand-in for WorldGuard's com.sk89q.worldguard.WorldGuard (only the members FenvaNia calls).
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

public final class WorldGuard {

    private static final WorldGuard INSTANCE = new WorldGuard();

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public WorldGuardPlatform getPlatform() {
        // Throws here; WorldGuard returns its platform once loaded.
        throw new UnsupportedOperationException("WorldGuard stand-in");
    }
}
