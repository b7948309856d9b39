// Stand-in for the Bukkit server API (org.bukkit.permissions.ServerOperator), for the console server only.
package org.bukkit.permissions;

/** Something that can be a server operator. */
public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
