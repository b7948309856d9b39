// Stand-in for the Bukkit server API (org.bukkit.permissions.Permissible), for the console server only.
package org.bukkit.permissions;

import java.util.Set;
import org.bukkit.plugin.Plugin;

/** Something that holds permissions. */
public interface Permissible extends ServerOperator {
    boolean isPermissionSet(String name);

    boolean hasPermission(String name);

    PermissionAttachment addAttachment(Plugin plugin);

    void removeAttachment(PermissionAttachment attachment);

    void recalculatePermissions();

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
