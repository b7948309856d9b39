// Stand-in for the Bukkit server API (org.bukkit.util.StructureSearchResult), for the console server only.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.generator.structure.Structure;

/** A structure found by a search, and where. */
public interface StructureSearchResult {
    Structure getStructure();

    Location getLocation();
}
