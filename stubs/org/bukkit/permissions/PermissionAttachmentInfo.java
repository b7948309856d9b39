// Stand-in for the Bukkit server API (org.bukkit.permissions.PermissionAttachmentInfo), for the console server only.
package org.bukkit.permissions;

/** One effective permission of a permissible and where it came from. */
public class PermissionAttachmentInfo {
    private final Permissible permissible;
    private final String permission;
    private final PermissionAttachment attachment;
    private final boolean value;

    public PermissionAttachmentInfo(Permissible permissible, String permission, PermissionAttachment attachment, boolean value) {
        this.permissible = permissible;
        this.permission = permission;
        this.attachment = attachment;
        this.value = value;
    }

    public Permissible getPermissible() { return permissible; }

    public String getPermission() { return permission; }

    public PermissionAttachment getAttachment() { return attachment; }

    public boolean getValue() { return value; }
}
