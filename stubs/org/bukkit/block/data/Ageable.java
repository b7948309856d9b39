// Stand-in for the Bukkit server API (org.bukkit.block.data.Ageable), for the console server only.
package org.bukkit.block.data;

/** Block data with an age, e.g. a crop. */
public interface Ageable extends BlockData {
    int getAge();

    void setAge(int age);

    int getMaximumAge();
}
