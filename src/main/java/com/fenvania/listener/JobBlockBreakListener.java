/*
 * Pays job rewards when a player breaks a block, then applies drop perks only to those paid
 * breaks. onBreak skips player-placed blocks that are not grown crops and silk-touched protected
 * blocks. It tries a BREAK payment, then a HARVEST payment, and on success records the block's
 * world-and-coordinate key in paidBreaks; a sneaking player may also trigger vein, which collects
 * matching neighbours and breaks them later on the player's scheduler. onDrop runs afterwards for
 * the same block and removes its key; if the key was present, it applies smelting, loot, double
 * drops, replanting and Magnet in that order. The veining set keeps breaks made by a vein task
 * from starting another vein.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.manager.FeatureSettings;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.scheduler.Scheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/** Pays for block breaking, chain-breaks on sneak, runs the Auto-Smelt/Auto-Replant
 *  perks and handles the Magnet perk. */
public class JobBlockBreakListener implements Listener {

    /**
     * Maps a crop block type to the item taken from its own drops for Auto-Replant; a crop type
     * missing from this map is never replanted, and nether wart replants from its own item.
     */
    private static final Map<Material, Material> SEEDS = Map.of(
            Material.WHEAT, Material.WHEAT_SEEDS,
            Material.CARROTS, Material.CARROT,
            Material.POTATOES, Material.POTATO,
            Material.BEETROOTS, Material.BEETROOT_SEEDS,
            Material.NETHER_WART, Material.NETHER_WART,
            Material.TORCHFLOWER_CROP, Material.TORCHFLOWER_SEEDS,
            Material.PITCHER_CROP, Material.PITCHER_POD);

    private final FenvaNiaPlugin plugin;
    /** Blocks that have granted a payment, so the drop handler applies perks only to paid breaks. */
    private final Set<String> paidBreaks = ConcurrentHashMap.newKeySet();
    /**
     * Players whose vein task is running; breaks made by that task reach onBreak again and can
     * pay, but this set keeps them from starting a nested vein.
     */
    private final Set<UUID> veining = ConcurrentHashMap.newKeySet();

    public JobBlockBreakListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();

        BlockData data = block.getBlockData();
        boolean ageable = data instanceof Ageable;
        // True for every non-Ageable block and for Ageable blocks at maximum age: stone gives
        // true, wheat at age 7 of 7 gives true, wheat at age 3 gives false; crop is only read when
        // the instanceof test matched.
        boolean grownOrNotCrop = !(data instanceof Ageable crop) || crop.getAge() == crop.getMaximumAge();

        // Anti-farm: player-placed blocks don't pay, unless they are fully grown crops.
        boolean placed = plugin.getConfigManager().isDenyPlayerPlacedBlocks()
                && plugin.getPlacedBlockTracker().consume(block);
        // Because of the short-circuit above, the tracker entry is only consumed when the deny
        // setting is on; a placed stone block returns here, placed wheat at full age goes on, and
        // placed wheat at age 3 returns.
        if (placed && (!ageable || !grownOrNotCrop)) {
            return;
        }

        String blockName = block.getType().name();

        FeatureSettings.AntiExploit antiExploit = plugin.getConfigManager().features().antiExploit();
        // The main-hand silk check runs only when silk touch is configured not to pay and this
        // block name is on the protected list.
        if (!antiExploit.silkTouchPays() && antiExploit.isSilkTouchProtected(blockName)) {
            ItemStack tool = player.getInventory().getItemInMainHand();
            if (tool.containsEnchantment(Enchantment.SILK_TOUCH)) {
                return; // silk-touched protected blocks don't pay
            }
        }

        // BREAK is tried first; HARVEST runs only if BREAK paid nothing, and since grownOrNotCrop
        // is also true for non-crops, an unpaid stone break tries HARVEST as well.
        boolean paid = plugin.getActionProcessor().process(player, ActionType.BREAK, blockName, block.getLocation());
        if (!paid && grownOrNotCrop) {
            // a fully grown crop also counts as a harvest
            paid = plugin.getActionProcessor().process(player, ActionType.HARVEST, blockName, block.getLocation());
        }

        if (paid) {
            // Recorded before the drop event for this block fires, so onDrop can tell this break
            // was paid.
            paidBreaks.add(key(block));
            // Only a paid break can start a vein, and not while this player's own vein task is
            // breaking blocks.
            if (player.isSneaking() && !veining.contains(player.getUniqueId())) {
                vein(player, block);
            }
        }
    }

    /** Vein-miner: sneaking breaks a contiguous vein up to the perk's limit. */
    private void vein(Player player, Block origin) {
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        Material type = origin.getType();

        // Find the last owned VEIN_MINER perk matching this block type.
        PerkDefinition best = null;
        // best is overwritten on every match, so the last matching perk in ownedPerks order wins;
        // the default suffix "_ORE" matches e.g. IRON_ORE, and names need an exact match after
        // trim and uppercasing.
        for (PerkDefinition perk : plugin.getPerkManager().ownedPerks(data, PerkDefinition.Type.VEIN_MINER)) {
            for (String suffix : perk.option("suffixes", "_ORE").split(",")) {
                if (type.name().endsWith(suffix.trim().toUpperCase(Locale.ROOT))) {
                    best = perk;
                }
            }
            for (String name : perk.option("names", "").split(",")) {
                // The empty default "names" value splits into one blank entry, which isBlank
                // skips.
                if (!name.isBlank() && type.name().equals(name.trim().toUpperCase(Locale.ROOT))) {
                    best = perk;
                }
            }
        }
        if (best == null) {
            return;
        }
        // The perk value at the owned level is truncated: 8.9 gives 8 blocks; a limit of 0 or less
        // leaves the vein empty, so nothing extra is broken.
        int limit = (int) best.valueAt(plugin.getPerkManager().levelOf(data, best));

        // BFS over the vein, bounded by the perk limit.
        List<Block> vein = new ArrayList<>();
        Set<Block> queued = new HashSet<>();
        Deque<Block> frontier = new ArrayDeque<>();
        queued.add(origin);
        frontier.add(origin);
        // Breadth-first search over all 26 neighbours of each block; the offset 0,0,0 is the block
        // itself, which queued already holds, so it is skipped.
        while (!frontier.isEmpty() && vein.size() < limit) {
            Block current = frontier.poll();
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        Block neighbour = current.getRelative(x, y, z);
                        // queued.add marks a neighbour as seen before the crop and chunk checks,
                        // so a rejected block is never examined again.
                        if (neighbour.getType() != type || !queued.add(neighbour) || vein.size() >= limit) {
                            continue;
                        }
                        // Only full-grown crops join the vein,
                        // and on Folia only blocks in the same chunk.
                        if (neighbour.getBlockData() instanceof Ageable crop && crop.getAge() < crop.getMaximumAge()) {
                            continue;
                        }
                        // Compares with the origin, not with current, so the whole vein stays
                        // inside the origin's chunk.
                        if (Scheduler.isFolia() && !sameChunk(neighbour, origin)) {
                            continue;
                        }
                        vein.add(neighbour);
                        frontier.add(neighbour);
                    }
                }
            }
        }
        if (vein.isEmpty()) {
            return;
        }

        UUID uuid = player.getUniqueId();
        // The breaks run later on the player's scheduler, so each block's type is checked again
        // inside the task.
        plugin.getScheduler().runEntity(player, () -> {
            // Added inside the task so the flag covers exactly the breakBlock calls below.
            veining.add(uuid);
            try {
                for (Block block : vein) {
                    // Re-check at execution time: the block may have changed
                    // and the player must still hold something in the main hand.
                    if (block.getType() == type && !player.getInventory().getItemInMainHand().getType().isAir()) {
                        player.breakBlock(block);
                    }
                }
            } finally {
                // finally clears the flag even if a break throws, otherwise this player could
                // never vein again.
                veining.remove(uuid);
            }
        });
    }

    private static boolean sameChunk(Block a, Block b) {
        // Shifting right by 4 floor-divides by 16 into chunk coordinates, negatives included: x =
        // -1 gives -1, x = 15 gives 0, x = 16 gives 1.
        return (a.getX() >> 4) == (b.getX() >> 4) && (a.getZ() >> 4) == (b.getZ() >> 4);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrop(BlockDropItemEvent event) {
        Block block = event.getBlock();
        // remove both tests and clears the key, so each paid break gets perks once and drops of
        // unpaid breaks are left alone.
        if (!paidBreaks.remove(key(block))) {
            return;
        }
        Player player = event.getPlayer();
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        // The block is already broken here, so its type and data are read from the captured
        // pre-break state.
        BlockState state = event.getBlockState();

        // AUTO_SMELT: swap raw materials for smelted results in the drops.
        if (plugin.getPerkManager().hasPerk(data, PerkDefinition.Type.AUTO_SMELT)
                && !player.getInventory().getItemInMainHand().containsEnchantment(Enchantment.SILK_TOUCH)) {
            // Runs before the double-drop step, so duplicated items are the smelted ones.
            smelt(event);
        }

        // Roll perk loot for break actions.
        plugin.getPerkManager().rollLoot(data, "BREAK", block.getLocation().add(0.5, 0.5, 0.5));

        boolean magnet = plugin.getPerkManager().hasPerk(data, PerkDefinition.Type.MAGNET);
        double doubleChance = plugin.getPerkManager().bestBonus(data, PerkDefinition.Type.DOUBLE_DROP);
        // A chance of 0.25 duplicates about a quarter of paid breaks; 0 or less never does.
        if (doubleChance > 0 && ThreadLocalRandom.current().nextDouble() < doubleChance) {
            // duplicate the drops of this break, honoring Magnet's inventory routing
            for (Item original : List.copyOf(event.getItems())) {
                if (original.getItemStack().getItemMeta() instanceof BlockStateMeta) {
                    continue; // shulker-style meta copies would duplicate nested contents
                }
                ItemStack extra = original.getItemStack().clone();
                if (magnet) {
                    // With Magnet the extra copy goes straight to the inventory, and what doesn't
                    // fit drops at the block.
                    giveOrDrop(player, extra, block);
                } else {
                    block.getWorld().dropItemNaturally(block.getLocation(), extra);
                }
            }
        }

        // AUTO_REPLANT: consume one seed from the drops to replant the crop.
        Material seed = SEEDS.get(state.getType());
        if (seed != null && state.getBlockData() instanceof Ageable
                && plugin.getPerkManager().hasPerk(data, PerkDefinition.Type.AUTO_REPLANT)
                && takeOne(event, seed)) {
            Material crop = state.getType();
            // Delayed one tick at the block's location, after the break has left air behind.
            plugin.getScheduler().runAtLater(block.getLocation(), () -> {
                Material below = block.getRelative(0, -1, 0).getType();
                // re-check soil at execution time
                boolean soil = crop == Material.NETHER_WART
                        ? below == Material.SOUL_SAND
                        : below == Material.FARMLAND;
                // Only an air block is replaced, so anything placed there during the tick is kept;
                // setType places the crop with its default block data.
                if (block.getType().isAir() && soil) {
                    block.setType(crop);
                }
            }, 1L);
        }

        // Runs last, so it collects drops already smelted and reduced by the replant seed.
        if (magnet) {
            // pull remaining drops into the inventory, leaving any overflow in the drops
            Iterator<Item> iterator = event.getItems().iterator();
            while (iterator.hasNext()) {
                Item item = iterator.next();
                // addItem returns what didn't fit; a single stack is passed, so there is at most
                // one leftover, and null means everything was taken.
                ItemStack leftover = player.getInventory().addItem(item.getItemStack()).values().stream().findFirst().orElse(null);
                if (leftover == null) {
                    // An item removed from the event's list is not spawned in the world.
                    iterator.remove(); // fully taken
                } else {
                    // The overflow stays on the ground with the reduced amount.
                    item.setItemStack(leftover);
                }
            }
        }
    }

    /**
     * Gives the stack to the player and drops any part that doesn't fit at the block.
     */
    private void giveOrDrop(Player player, ItemStack stack, Block block) {
        for (ItemStack leftover : player.getInventory().addItem(stack).values()) {
            block.getWorld().dropItemNaturally(block.getLocation(), leftover);
        }
    }

    private void smelt(BlockDropItemEvent event) {
        // Maps a raw drop material to its smelted result; materials missing from the map stay as
        // they are.
        Map<Material, Material> results = plugin.getConfigManager().getSmeltResults();
        int smelted = 0;
        for (Item item : event.getItems()) {
            ItemStack stack = item.getItemStack();
            Material result = results.get(stack.getType());
            if (result != null) {
                // Counts items, not stacks: 3 raw iron and 2 raw gold give 5.
                smelted += stack.getAmount();
                // A new stack of the result with the same amount replaces the drop; the original
                // item's meta is not carried over.
                item.setItemStack(new ItemStack(result, stack.getAmount()));
            }
        }
        if (smelted > 0) {
            // award furnace-style experience for the smelted amount
            int orbs = (int) Math.floor(smelted * plugin.getConfigManager().getSmeltXp());
            if (Math.random() < (smelted * plugin.getConfigManager().getSmeltXp()) - orbs) {
                orbs++;
            }
            if (orbs > 0) {
                Location at = event.getBlock().getLocation().add(0.5, 0.5, 0.5);
                final int amount = orbs;
                // The experience is set in the spawn callback, before the orb enters the world.
                at.getWorld().spawn(at, ExperienceOrb.class, orb -> orb.setExperience(amount));
            }
        }
    }

    /**
     * Takes one item of the seed type from the first matching drop and reports whether any was
     * found.
     */
    private boolean takeOne(BlockDropItemEvent event, Material seed) {
        for (Item item : event.getItems()) {
            ItemStack stack = item.getItemStack();
            if (stack.getType() == seed) {
                if (stack.getAmount() <= 1) {
                    // Removing from the list while iterating is followed by an immediate return,
                    // so the loop never advances after the change.
                    event.getItems().remove(item);
                } else {
                    stack.setAmount(stack.getAmount() - 1);
                    // The decremented stack is written back so the dropped entity holds one item
                    // less.
                    item.setItemStack(stack);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds "world:x:y:z", for example "world:10:64:-3"; onBreak and onDrop both use it, so their
     * keys match for the same block.
     */
    private static String key(Block block) {
        return block.getWorld().getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }
}
