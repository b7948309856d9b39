// Stand-in for the running server (org.bukkit.Server), for the console server only.
package console;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;

/** Players, one world, plug-ins, scheduler, services and commands of the console server. */
final class StandInServer implements Server {
    private static StandInServer instance;
    final ConsoleWorld world = new ConsoleWorld("world");
    final ConsoleScheduler scheduler = new ConsoleScheduler();
    final Map<String, ConsolePlayer> players = new LinkedHashMap<>();
    final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    /** plugin.yml permission name -> default ("true", "false", "op", "not op"). */
    final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    /** plugin.yml permission name -> children and their values. */
    final Map<String, Map<String, Boolean>> permissionChildren = new LinkedHashMap<>();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this);
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final ConsoleSender console = new ConsoleSender();
    private final Logger logger = Logger.getLogger("Server");
    private final ItemFactory itemFactory = material -> material.isAir() ? null : new ConsoleItemMeta();
    Thread mainThread;

    StandInServer() { instance = this; }

    static StandInServer get() { return instance; }

    SimplePluginManager pluginManager() { return pluginManager; }

    Set<String> declaredPermissions() { return permissionDefaults.keySet(); }

    String permissionDefault(String name) { return permissionDefaults.get(name.toLowerCase(Locale.ROOT)); }

    Map<String, Boolean> permissionChildren(String name) { return permissionChildren.getOrDefault(name, Map.of()); }

    /** "TYPE xAMOUNT "name" lore | lore" of a stack, for printing. */
    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null) {
            if (meta.hasDisplayName()) text.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta.hasLore()) text.append(' ').append(String.join(" | ", meta.getLore()));
            if (meta.hasEnchants()) text.append(" ").append(meta.getEnchants());
            if (meta.getEnchantmentGlintOverride()) text.append(" (glint)");
        }
        return text.toString();
    }

    /**
     * Breaks a block for a player as the server does: BlockBreakEvent, then the block turns to air and, if drops are on,
     * BlockDropItemEvent with the drops; the drops still in the event's list are dropped in the world.
     */
    boolean breakBlock(ConsolePlayer player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        // Unlike the server, the experience set on the BlockBreakEvent is never dropped and the
        // held tool takes no damage.
        BlockState state = block.getState();
        block.setType(Material.AIR);
        List<Item> items = new ArrayList<>();
        if (event.isDropItems()) {
            for (ItemStack drop : drops(state, player.getInventory().getItemInMainHand())) {
                items.add(new ConsoleEntity.DroppedItem(block.getLocation().add(0.5, 0.5, 0.5), drop));
            }
        }
        if (!items.isEmpty()) {
            BlockDropItemEvent dropEvent = new BlockDropItemEvent(block, state, player, items);
            pluginManager.callEvent(dropEvent);
            if (!dropEvent.isCancelled()) items.forEach(item -> ((ConsoleEntity) item).spawn());
        }
        return true;
    }

    /** A simple table of vanilla drops: ores give their raw item, crops their produce (seeds when young). */
    private static List<ItemStack> drops(BlockState state, ItemStack tool) {
        Material type = state.getType();
        String name = type.name().replace("DEEPSLATE_", "");
        // Leaves never drop anything here, unlike vanilla, where they sometimes give saplings or
        // sticks.
        if (type.isAir() || type == Material.WATER || type == Material.LAVA || name.endsWith("_LEAVES")) return List.of();
        if (tool.containsEnchantment(Enchantment.SILK_TOUCH)) return List.of(new ItemStack(type));
        if (state.getBlockData() instanceof Ageable crop) {
            boolean grown = crop.getAge() == crop.getMaximumAge();
            return switch (type) {
                case WHEAT -> grown ? List.of(new ItemStack(Material.WHEAT), new ItemStack(Material.WHEAT_SEEDS, 2)) : List.of(new ItemStack(Material.WHEAT_SEEDS));
                case CARROTS -> List.of(new ItemStack(Material.CARROT, grown ? 3 : 1));
                case POTATOES -> List.of(new ItemStack(Material.POTATO, grown ? 3 : 1));
                case BEETROOTS -> grown ? List.of(new ItemStack(Material.BEETROOT), new ItemStack(Material.BEETROOT_SEEDS, 2)) : List.of(new ItemStack(Material.BEETROOT_SEEDS));
                case NETHER_WART -> List.of(new ItemStack(Material.NETHER_WART, grown ? 3 : 1));
                default -> List.of(new ItemStack(type));
            };
        }
        // Counts are fixed and Fortune is ignored, unlike vanilla, where lapis ore for one drops 4
        // to 9 and Fortune raises ore drops.
        return switch (name) {
            case "STONE" -> List.of(new ItemStack(Material.COBBLESTONE));
            case "GRASS_BLOCK" -> List.of(new ItemStack(Material.DIRT));
            case "COAL_ORE" -> List.of(new ItemStack(Material.COAL));
            case "IRON_ORE" -> List.of(new ItemStack(Material.RAW_IRON));
            case "GOLD_ORE" -> List.of(new ItemStack(Material.RAW_GOLD));
            case "COPPER_ORE" -> List.of(new ItemStack(Material.RAW_COPPER, 3));
            case "DIAMOND_ORE" -> List.of(new ItemStack(Material.DIAMOND));
            case "EMERALD_ORE" -> List.of(new ItemStack(Material.EMERALD));
            case "LAPIS_ORE" -> List.of(new ItemStack(Material.LAPIS_LAZULI, 5));
            case "REDSTONE_ORE" -> List.of(new ItemStack(Material.REDSTONE, 4));
            case "NETHER_QUARTZ_ORE" -> List.of(new ItemStack(Material.QUARTZ));
            case "NETHER_GOLD_ORE" -> List.of(new ItemStack(Material.GOLD_NUGGET, 3));
            default -> type == Material.DEEPSLATE ? List.of(new ItemStack(Material.COBBLED_DEEPSLATE)) : List.of(new ItemStack(type));
        };
    }

    @Override
    public String getName() { return "ConsoleServer"; }

    @Override
    public String getVersion() { return "console (MC: 1.21.4)"; }

    @Override
    public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public synchronized Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(ConsolePlayer::isOnline).toList();
    }

    @Override
    public synchronized Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.isOnline() && p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public synchronized Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        // The first prefix match in the order players were added wins here, while Bukkit picks the
        // online player whose name is closest in length to the given one.
        return getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(lower)).findFirst().orElse(null);
    }

    @Override
    public synchronized Player getPlayerExact(String name) {
        ConsolePlayer player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public synchronized OfflinePlayer getOfflinePlayer(UUID id) {
        for (ConsolePlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() { return id; }

            @Override
            public String getName() { return null; }

            @Override
            public boolean isOnline() { return false; }

            @Override
            public Player getPlayer() { return null; }
        };
    }

    @Override
    public synchronized OfflinePlayer getOfflinePlayerIfCached(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public List<World> getWorlds() { return List.of(world); }

    /**
     * The world name is matched case-sensitively here, unlike Bukkit, which ignores case.
     */
    @Override
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    @Override
    public SimplePluginManager getPluginManager() { return pluginManager; }

    @Override
    public ConsoleScheduler getScheduler() { return scheduler; }

    @Override
    public SimpleServicesManager getServicesManager() { return servicesManager; }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(java.util.logging.Level.SEVERE, "Unhandled exception executing '" + line + "' in " + command.getPlugin().getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new ConsoleInventory(owner, size, title);
    }

    @Override
    public ItemFactory getItemFactory() { return itemFactory; }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    /**
     * These three schedulers throw here, unlike Paper, which provides them on servers that are not
     * Folia as well.
     */
    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() { throw new UnsupportedOperationException("Not a Folia server"); }

    @Override
    public RegionScheduler getRegionScheduler() { throw new UnsupportedOperationException("Not a Folia server"); }

    @Override
    public AsyncScheduler getAsyncScheduler() { throw new UnsupportedOperationException("Not a Folia server"); }

    /** The console: an operator with every permission; its messages are printed as "[to CONSOLE] text". */
    private final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) { System.out.println("[to CONSOLE] " + message); }

        @Override
        public void sendMessage(String... messages) {
            for (String message : messages) sendMessage(message);
        }

        @Override
        public Server getServer() { return StandInServer.this; }

        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public boolean isOp() { return true; }

        @Override
        public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of server console"); }

        @Override
        public boolean isPermissionSet(String name) { return false; }

        /**
         * Every permission is granted here, even one whose default is false or "not op", unlike
         * Bukkit's console, which as an operator gets only permissions defaulting to true or op
         * unless they are set otherwise.
         */
        @Override
        public boolean hasPermission(String name) { return true; }

        /**
         * Attachments are neither kept nor applied: removing one and recalculating do nothing and
         * no effective permissions are listed, unlike Bukkit, where they change the console's
         * permissions.
         */
        @Override
        public PermissionAttachment addAttachment(Plugin plugin) { return new PermissionAttachment(plugin, this); }

        @Override
        public void removeAttachment(PermissionAttachment attachment) {
        }

        @Override
        public void recalculatePermissions() {
        }

        @Override
        public Set<PermissionAttachmentInfo> getEffectivePermissions() { return Set.of(); }
    }
}
