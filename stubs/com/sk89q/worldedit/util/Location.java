// Stand-in for WorldEdit's com.sk89q.worldedit.util.Location.
package com.sk89q.worldedit.util;

public class Location {
}
