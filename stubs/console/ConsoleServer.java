// Stand-in for a Minecraft server: a console that loads the plug-in and plays player actions typed on stdin.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of the console server: loads the plug-in named by plugin.yml on the class path, then reads commands
 * (one per line, see HELP) from stdin on the main thread, ticking the scheduler 20 times a second.
 */
public final class ConsoleServer {
    private static final String HELP = """
            Commands:
              help                                 this list
              op <player>                          make a player operator (before or after join)
              join <player> [locale]               player joins (PlayerJoinEvent)
              quit <player>                        player leaves (PlayerQuitEvent)
              <player> /jobs ...  |  cmd <player> /jobs ...   run a command as the player
              tab <player> /jobs ...               print tab completions
              console /jobs ...                    run a command as the console
              break <player> <MATERIAL> [x y z]    break a block (crops fully grown unless placed)
              place <player> <MATERIAL> [x y z]    place a block
              kill <player> <ENTITY_TYPE> [spawner]  kill an entity
              enchant <player> <MATERIAL> [levels] enchant an item at a table
              smelt <player> <MATERIAL> [amount] [FURNACE|SMOKER|BLAST_FURNACE|CAMPFIRE]  take items out of a furnace
              move <player> x y z [BIOME]          move (PlayerMoveEvent)
              hand <player> <MATERIAL> [amount]    put an item in the main hand
              sneak <player> [on|off]              start or stop sneaking
              use <player>                         right-click air with the main hand (PlayerInteractEvent)
              gamemode <player> <mode>             set the game mode
              click <player> <slot> [right|shift]  click a raw slot of the open inventory (InventoryClickEvent)
              inv <player>                         print the open inventory
              money <player>                       print the Vault balance
              wait <seconds>                       let scheduled tasks run
              stop                                 disable the plug-in and exit (also at end of input)""";
    private static final String EOF = "\u0000eof";

    private final StandInServer server = new StandInServer();
    private final ConsoleEconomy economy = new ConsoleEconomy();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, String> shownInventories = new HashMap<>();
    private JavaPlugin plugin;
    private long nextTick;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        new ConsoleServer().run(new File(args.length > 0 ? args[0] : "run/plugins"), System.in);
        System.exit(0);
    }

    /** Runs the server on the lines of input until "stop" or its end; public for the tests, which start servers in turn. */
    public void run(File pluginsDir, InputStream input) throws Exception {
        server.mainThread = Thread.currentThread();
        Bukkit.setServer(server);
        load(pluginsDir);
        System.out.println("Console server ready (" + plugin.getDescription().getFullName() + "). Type 'help' for commands.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        nextTick = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(Math.max(1, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            tickIfDue();
            if (line == null) continue;
            if (line.equals(EOF) || line.trim().equals("stop")) break;
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                String typed = line.stripLeading();
                handle(typed.startsWith("tab ") ? typed : typed.trim()); // tab keeps a trailing space: an empty last argument
            } catch (RuntimeException e) {
                System.out.println("[console] error: " + e);
                e.printStackTrace();
            }
            settle();
            showChangedInventories();
        }
        settle();
        System.out.println("Stopping the server");
        server.getPluginManager().disablePlugin(plugin);
        server.scheduler.shutdown();
    }

    /** Loads plugin.yml and the main class, registers Vault and the commands, then enables the plug-in. */
    private void load(File pluginsDir) throws Exception {
        ClassLoader loader = ConsoleServer.class.getClassLoader();
        InputStream yml = loader.getResourceAsStream("plugin.yml");
        if (yml == null) throw new IllegalStateException("plugin.yml is not on the class path");
        String text = new String(yml.readAllBytes(), StandardCharsets.UTF_8);
        PluginDescriptionFile description = new PluginDescriptionFile(new StringReader(text));

        JavaPlugin vault = new JavaPlugin() { };
        vault.init(server, new PluginDescriptionFile(new StringReader("name: Vault\nversion: 1.7.3\nmain: console.Vault")), new File(pluginsDir, "Vault"));
        server.getPluginManager().addPlugin(vault);
        vault.setEnabled(true);
        server.getServicesManager().register(Economy.class, economy, vault, ServicePriority.Normal);

        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsDir, description.getName()));
        readPermissions(new org.yaml.snakeyaml.Yaml().<Map<String, Object>>load(text).get("permissions"));
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> values = entry.getValue();
            if (values.get("usage") != null) command.setUsage(values.get("usage").toString());
            if (values.get("description") != null) command.setDescription(values.get("description").toString());
            if (values.get("permission") != null) command.setPermission(values.get("permission").toString());
            List<String> aliases = values.get("aliases") instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                    : values.get("aliases") != null ? List.of(values.get("aliases").toString()) : List.of();
            command.setAliases(aliases);
            for (String name : concat(entry.getKey(), aliases)) {
                server.commands.put(name.toLowerCase(Locale.ROOT), command);
                server.commands.put(description.getName().toLowerCase(Locale.ROOT) + ":" + name.toLowerCase(Locale.ROOT), command);
            }
        }
        server.getPluginManager().addPlugin(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Error occurred while enabling " + description.getFullName(), e);
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    private static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>(List.of(first));
        all.addAll(rest);
        return all;
    }

    /** Permission names hold dots, so plugin.yml's permissions are read as plain YAML maps, as the server does. */
    private void readPermissions(Object permissions) {
        if (!(permissions instanceof Map<?, ?> map)) return;
        map.forEach((name, value) -> {
            Map<?, ?> values = value instanceof Map<?, ?> m ? m : Map.of();
            String key = name.toString().toLowerCase(Locale.ROOT);
            server.permissionDefaults.put(key, String.valueOf(values.containsKey("default") ? values.get("default") : "op").toLowerCase(Locale.ROOT));
            if (values.get("children") instanceof Map<?, ?> children) {
                Map<String, Boolean> result = new LinkedHashMap<>();
                children.forEach((child, on) -> result.put(child.toString().toLowerCase(Locale.ROOT), !Boolean.FALSE.equals(on)));
                server.permissionChildren.put(key, result);
            }
        });
    }

    private void tickIfDue() {
        while (System.currentTimeMillis() >= nextTick) {
            server.scheduler.tick();
            nextTick += 50;
        }
    }

    /** Keeps ticking (up to 5 s) while async work runs or a one-shot task is due within a second. */
    private void settle() throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        while (server.scheduler.busy(20) && System.currentTimeMillis() < until) {
            Thread.sleep(Math.max(1, nextTick - System.currentTimeMillis()));
            tickIfDue();
        }
    }

    private void waitSeconds(double seconds) throws InterruptedException {
        long until = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < until) {
            Thread.sleep(Math.max(1, Math.min(until, nextTick) - System.currentTimeMillis()));
            tickIfDue();
        }
    }

    private void handle(String line) throws InterruptedException {
        String[] a = line.split("\\s+");
        String cmd = a[0].toLowerCase(Locale.ROOT);
        if (a.length >= 2 && a[1].startsWith("/") && !cmd.equals("tab") && !cmd.equals("console")) {
            server.dispatchCommand(online(a[0]), rest(line, 1));
            return;
        }
        switch (cmd) {
            case "help" -> System.out.println(HELP);
            case "op" -> {
                ops.add(a[1].toLowerCase(Locale.ROOT));
                ConsolePlayer player = server.players.get(a[1].toLowerCase(Locale.ROOT));
                if (player != null) player.setOp(true);
                System.out.println("[console] Made " + a[1] + " a server operator");
            }
            case "join" -> join(a[1], a.length > 2 ? a[2] : null);
            case "quit" -> {
                ConsolePlayer player = online(a[1]);
                server.getPluginManager().callEvent(new PlayerQuitEvent(player, player.getName() + " left the game"));
                player.closeInventory();
                player.setOnline(false);
                System.out.println("[console] " + player.getName() + " left the game");
            }
            case "cmd" -> server.dispatchCommand(online(a[1]), rest(line, 2));
            case "console" -> server.dispatchCommand(server.getConsoleSender(), rest(line, 1));
            case "tab" -> tab(a[1].equalsIgnoreCase("console") ? server.getConsoleSender() : online(a[1]), rest(line, 2));
            case "break" -> {
                ConsolePlayer player = online(a[1]);
                Block block = target(player, a, 3);
                Material type = material(a[2]);
                if (block.getType() != type) {
                    block.setBlockData(ConsoleBlockData.of(type, Integer.MAX_VALUE));
                    Block below = block.getRelative(BlockFace.DOWN);
                    if (type == Material.NETHER_WART) below.setType(Material.SOUL_SAND);
                    else if (block.getBlockData() instanceof org.bukkit.block.data.Ageable) below.setType(Material.FARMLAND);
                }
                System.out.println("[console] broken: " + player.breakBlock(block));
            }
            case "place" -> place(online(a[1]), material(a[2]), a);
            case "kill" -> {
                ConsolePlayer player = online(a[1]);
                ConsoleEntity entity = new ConsoleEntity(java.util.UUID.randomUUID(), EntityType.valueOf(a[2].toUpperCase(Locale.ROOT)),
                        player.getLocation().add(2, 0, 0));
                entity.killer = player;
                entity.fromSpawner = a.length > 3 && a[3].equalsIgnoreCase("spawner");
                entity.valid = false;
                server.getPluginManager().callEvent(new EntityDeathEvent(entity, new ArrayList<>(), 0));
            }
            case "enchant" -> {
                ConsolePlayer player = online(a[1]);
                ItemStack item = new ItemStack(material(a[2]));
                int levels = a.length > 3 ? Integer.parseInt(a[3]) : 30;
                Map<Enchantment, Integer> enchants = new LinkedHashMap<>(Map.of(Enchantment.UNBREAKING, 3));
                Block table = player.getLocation().add(0, 0, 2).getBlock();
                table.setType(Material.ENCHANTING_TABLE);
                EnchantItemEvent event = new EnchantItemEvent(player, player.getOpenInventory(), table, item, levels, enchants,
                        Enchantment.UNBREAKING, 3, 2);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    event.getEnchantsToAdd().forEach(item::addUnsafeEnchantment);
                    player.getInventory().addItem(item);
                }
            }
            case "smelt" -> {
                ConsolePlayer player = online(a[1]);
                Material type = material(a[2]);
                int amount = a.length > 3 ? Integer.parseInt(a[3]) : 1;
                Block furnace = player.getLocation().add(0, 0, -2).getBlock();
                furnace.setType(a.length > 4 ? material(a[4]) : Material.FURNACE);
                server.getPluginManager().callEvent(new FurnaceExtractEvent(player, furnace, type, amount, amount));
                player.getInventory().addItem(new ItemStack(type, amount));
            }
            case "move" -> {
                ConsolePlayer player = online(a[1]);
                Location to = new Location(server.world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                if (a.length > 5) server.world.setBiome(to.getBlockX(), to.getBlockZ(), Biome.valueOf(a[5].toUpperCase(Locale.ROOT)));
                PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) player.teleport(event.getTo());
            }
            case "hand" -> online(a[1]).getInventory().setItemInMainHand(new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "sneak" -> online(a[1]).setSneaking(a.length < 3 || !a[2].equalsIgnoreCase("off"));
            case "use" -> {
                ConsolePlayer player = online(a[1]);
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                        player.getInventory().getItemInMainHand(), null, null, EquipmentSlot.HAND));
            }
            case "gamemode" -> online(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
            case "click" -> click(online(a[1]), Integer.parseInt(a[2]), a.length > 3 ? a[3].toLowerCase(Locale.ROOT) : "left");
            case "inv" -> {
                ConsolePlayer player = online(a[1]);
                System.out.println(inventoryText(player));
                shownInventories.put(player.getName(), inventoryText(player));
            }
            case "money" -> {
                ConsolePlayer player = known(a[1]);
                System.out.println("[money] " + player.getName() + ": " + economy.format(economy.getBalance(player)));
            }
            case "wait" -> waitSeconds(Double.parseDouble(a[1]));
            default -> System.out.println("[console] Unknown command '" + a[0] + "'. Type 'help' for commands.");
        }
    }

    private static String rest(String line, int skip) {
        String[] parts = line.split("\\s+", skip + 1);
        return parts.length > skip ? parts[skip] : "";
    }

    private void join(String name, String locale) {
        String key = name.toLowerCase(Locale.ROOT);
        ConsolePlayer player = server.players.get(key);
        if (player != null && player.isOnline()) throw new IllegalArgumentException(name + " is already online");
        if (player == null) {
            player = new ConsolePlayer(name, new Location(server.world, 0.5, 64, 0.5));
            synchronized (server) {
                server.players.put(key, player);
            }
        }
        if (locale != null) player.locale = locale.toLowerCase(Locale.ROOT);
        player.setOp(ops.contains(key));
        player.setOnline(true);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        server.getPluginManager().callEvent(event);
        System.out.println("[console] " + name + " joined the game" + (player.isOp() ? " (op)" : ""));
    }

    private ConsolePlayer known(String name) {
        ConsolePlayer player = server.players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException("No such player: " + name + " (use 'join " + name + "')");
        return player;
    }

    private ConsolePlayer online(String name) {
        ConsolePlayer player = known(name);
        if (!player.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("Unknown material: " + name);
        return material;
    }

    /** The block at x y z from the arguments, or the block beside the player. */
    private Block target(ConsolePlayer player, String[] a, int from) {
        if (a.length > from + 2) {
            return server.world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
        }
        return player.getLocation().add(1, 0, 0).getBlock();
    }

    /** Places as the server does: the block is set first, then BlockPlaceEvent, and a cancelled place is undone. */
    private void place(ConsolePlayer player, Material type, String[] a) {
        Block block = target(player, a, 3);
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() != type) {
            hand = new ItemStack(type);
            player.getInventory().setItemInMainHand(hand);
        }
        BlockState replaced = block.getState();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN), hand, player, true, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update();
            System.out.println("[console] placing was cancelled");
        } else if (player.getGameMode() != GameMode.CREATIVE) {
            hand.setAmount(hand.getAmount() - 1);
            player.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);
        }
    }

    /** A click as the client sends it; if no listener cancels it, the items move (cursor pick-up/put-down or shift-move). */
    private void click(ConsolePlayer player, int rawSlot, String how) {
        InventoryView view = player.getOpenInventory();
        Inventory clicked = view.getInventory(rawSlot);
        if (clicked == null) throw new IllegalArgumentException("Slot " + rawSlot + " is outside the open inventory");
        int slot = view.convertSlot(rawSlot);
        ClickType type = switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "shift-right" -> ClickType.SHIFT_RIGHT;
            default -> ClickType.LEFT;
        };
        ItemStack current = clicked.getItem(slot);
        InventoryAction action = type.isShiftClick() ? (current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY)
                : current != null ? InventoryAction.PICKUP_ALL : player.cursor != null ? InventoryAction.PLACE_ALL : InventoryAction.NOTHING;
        InventoryType.SlotType slotType = rawSlot < view.getTopInventory().getSize() ? InventoryType.SlotType.CONTAINER
                : slot < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, type, action);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) return;
        switch (action) {
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                ItemStack left = other.addItem(current).get(0);
                clicked.setItem(slot, left);
            }
            case PICKUP_ALL -> {
                clicked.setItem(slot, player.cursor);
                player.cursor = current;
            }
            case PLACE_ALL -> {
                clicked.setItem(slot, player.cursor);
                player.cursor = null;
            }
            default -> {
            }
        }
        if (player.cursor != null) System.out.println("[console] " + player.getName() + " holds " + StandInServer.describe(player.cursor) + " on the cursor");
    }

    private void tab(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        PluginCommand command = server.getPluginCommand(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            System.out.println("[tab] unknown command " + parts[0]);
            return;
        }
        List<String> completions = command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        System.out.println("[tab] " + (completions == null ? "(player names)" : String.join(", ", completions)));
    }

    /** The open inventory as "[inv name] title (size slots)" and one "  slot: TYPE xAMOUNT ..." line per item. */
    private static String inventoryText(ConsolePlayer player) {
        InventoryView view = player.getOpenInventory();
        Inventory top = view.getType() == InventoryType.CRAFTING ? view.getBottomInventory() : view.getTopInventory();
        StringBuilder text = new StringBuilder("[inv " + player.getName() + "] " + (view.getType() == InventoryType.CRAFTING
                ? "own inventory" : view.getTitle()) + " (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null) text.append("\n  ").append(i).append(": ").append(StandInServer.describe(item));
        }
        return text.toString();
    }

    /** Prints each online player's open inventory if it changed since it was last printed. */
    private void showChangedInventories() {
        for (ConsolePlayer player : List.copyOf(server.players.values())) {
            if (!player.isOnline()) continue;
            String text = inventoryText(player);
            String before = shownInventories.put(player.getName(), text);
            boolean own = player.getOpenInventory().getType() == InventoryType.CRAFTING;
            if (!text.equals(before) && (!own || before != null && before.contains("own inventory"))) System.out.println(text);
        }
    }
}
