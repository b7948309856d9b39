// Stand-in for the server's entities (org.bukkit.entity.LivingEntity, Item, ExperienceOrb), for the console server only.
package console;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A living entity with a location, potion effects, metadata and permissions (from plugin.yml defaults, op and attachments). */
class ConsoleEntity extends MetaHolder implements LivingEntity {
    private final UUID uuid;
    private final EntityType type;
    protected Location location;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final List<PermissionAttachment> attachments = new java.util.concurrent.CopyOnWriteArrayList<>();
    private Map<String, PermissionAttachmentInfo> permissions;
    private boolean op;
    boolean fromSpawner;
    Player killer;
    boolean valid = true;

    ConsoleEntity(UUID uuid, EntityType type, Location location) {
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
    }

    /** Prints that the entity now exists in the world (items and orbs only). */
    void spawn() {
    }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public EntityType getType() { return type; }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    @Override
    public boolean isValid() { return valid; }

    @Override
    public void remove() { valid = false; }

    @Override
    public boolean fromMobSpawner() { return fromSpawner; }

    @Override
    public EntityScheduler getScheduler() {
        // Throws here, while Paper gives every entity its own scheduler, on Folia and plain Paper
        // alike.
        throw new UnsupportedOperationException("The Folia entity scheduler is not available on this server");
    }

    @Override
    public String getName() { return type.name(); }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    @Override
    public Server getServer() { return Bukkit.getServer(); }

    @Override
    public Player getKiller() { return killer; }

    @Override
    public boolean isGliding() { return false; }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // Stored effects never tick down, so unlike on a server they stay until removed.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    @Override
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    @Override
    public boolean isOp() { return op; }

    @Override
    public void setOp(boolean value) {
        op = value;
        recalculatePermissions();
    }

    @Override
    public synchronized boolean isPermissionSet(String name) { effective(); return permissions.containsKey(name.toLowerCase(Locale.ROOT)); }

    @Override
    public synchronized boolean hasPermission(String name) {
        PermissionAttachmentInfo info = effective().get(name.toLowerCase(Locale.ROOT));
        if (info != null) return info.getValue();
        // Undeclared permissions default to op, like Bukkit's Permission.DEFAULT_PERMISSION.
        return StandInServer.get().permissionDefault(name) == null && op;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalArgumentException("Plugin " + plugin.getName() + " is disabled");
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        attachments.add(attachment);
        recalculatePermissions();
        return attachment;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) throw new IllegalArgumentException("Given attachment is not part of Permissible object " + this);
        recalculatePermissions();
    }

    @Override
    public synchronized void recalculatePermissions() { permissions = null; }

    @Override
    public synchronized Set<PermissionAttachmentInfo> getEffectivePermissions() { return new HashSet<>(effective().values()); }

    /** Declared defaults first (with children), then attachments in order, each overriding earlier values. */
    private Map<String, PermissionAttachmentInfo> effective() {
        if (permissions != null) return permissions;
        Map<String, PermissionAttachmentInfo> result = new LinkedHashMap<>();
        StandInServer server = StandInServer.get();
        for (String name : server.declaredPermissions()) {
            String def = server.permissionDefault(name);
            boolean granted = switch (def) {
                case "true" -> true;
                case "op" -> op;
                case "not op", "!op", "notop" -> !op;
                default -> false;
            };
            if (granted) put(result, name, true, null);
        }
        for (PermissionAttachment attachment : attachments) {
            attachment.getPermissions().forEach((name, value) -> put(result, name, value, attachment));
        }
        permissions = result;
        return result;
    }

    private void put(Map<String, PermissionAttachmentInfo> result, String name, boolean value, PermissionAttachment attachment) {
        result.put(name, new PermissionAttachmentInfo(this, name, attachment, value));
        StandInServer.get().permissionChildren(name).forEach((child, childValue) -> put(result, child, childValue == value, attachment));
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{" + getName() + "}"; }

    /** A dropped item stack. */
    static final class DroppedItem extends ConsoleEntity implements Item {
        private ItemStack stack;

        DroppedItem(Location location, ItemStack stack) {
            super(UUID.randomUUID(), EntityType.ITEM, location);
            this.stack = stack.clone();
        }

        @Override
        void spawn() {
            // Prints the drop to the console, which Bukkit never does when an item spawns.
            System.out.println("[world] dropped " + StandInServer.describe(stack) + " at " + location.getBlockX() + " "
                    + location.getBlockY() + " " + location.getBlockZ());
        }

        @Override
        public ItemStack getItemStack() { return stack.clone(); }

        @Override
        public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
    }

    /** An experience orb. */
    static final class Orb extends ConsoleEntity implements ExperienceOrb {
        private int experience;

        Orb(Location location) { super(UUID.randomUUID(), EntityType.EXPERIENCE_ORB, location); }

        @Override
        void spawn() { System.out.println("[world] experience orb of " + experience + " xp at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ()); }

        @Override
        public int getExperience() { return experience; }

        @Override
        public void setExperience(int value) { experience = value; }
    }
}
