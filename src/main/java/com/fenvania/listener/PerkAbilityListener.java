/*
 * Activates a timed potion effect from an ABILITY perk when a sneaking player right-clicks with
 * the main hand, limited by a cooldown per perk. onInteract picks the first owned ability whose
 * tool suffix matches the held item and resolves its effect in the minecraft namespace. It then
 * checks and sets the ready time in readyAt before applying the effect. onQuit drops the player's
 * entry, so cooldowns reset when the player leaves.
 */
package com.fenvania.listener;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.util.MessageManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Shift + right-click (air or block) with the matching tool activates the first
 * owned ABILITY perk of that tool — a timed potion effect — on a per-player cooldown.
 */
public class PerkAbilityListener implements Listener {

    private final FenvaNiaPlugin plugin;
    /** player id -> ("jobId:perkId" -> earliest re-activation time in ms). */
    private final Map<UUID, Map<String, Long>> readyAt = new ConcurrentHashMap<>();

    public PerkAbilityListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only main-hand interactions are handled, so one click activates at most once.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        String holding = player.getInventory().getItemInMainHand().getType().name();

        PerkDefinition best = null;
        for (PerkDefinition perk : plugin.getPerkManager().ownedPerks(data, PerkDefinition.Type.ABILITY)) {
            // Unlike vein mining, the first match wins; the default suffix "_PICKAXE" matches e.g.
            // DIAMOND_PICKAXE.
            if (holding.endsWith(perk.optionUpper("tool", "_PICKAXE"))) {
                best = perk;
                break;
            }
        }
        if (best == null) {
            return;
        }

        // The effect name is lowercased and looked up as minecraft:<name>, defaulting to haste; an
        // unknown name gives null and the click does nothing.
        PotionEffectType effect = Registry.EFFECT.get(NamespacedKey.minecraft(best.option("effect", "haste").toLowerCase(Locale.ROOT)));
        if (effect == null) {
            return;
        }
        MessageManager messages = plugin.getMessageManager();

        // Keyed by "jobId:perkId", so each perk has its own cooldown.
        Map<String, Long> ownReady = readyAt.computeIfAbsent(player.getUniqueId(), u -> new HashMap<>());
        long now = System.currentTimeMillis();
        long ready = ownReady.getOrDefault(best.jobId() + ":" + best.id(), 0L);
        if (ready > now) {
            messages.send(player, "ability.cooldown",
                    "time", MessageManager.formatDuration((ready - now + 999) / 1000));
            return;
        }

        int level = plugin.getPerkManager().levelOf(data, best);
        // The level's value is truncated to seconds with a minimum of 1, and 20 ticks per second
        // makes 30 seconds 600 ticks.
        int seconds = Math.max(1, (int) best.valueAt(level));
        // The option is truncated to an int; the default 1.0 gives amplifier 1, which is effect
        // level II.
        int amplifier = (int) best.option("amplifier", 1.0);
        player.addPotionEffect(new PotionEffect(effect, seconds * 20, amplifier, false, true, true));
        // The cast binds before the multiply, so seconds are truncated first: 120.0 gives 120000
        // ms, and 1.5 gives 1000 ms.
        ownReady.put(best.jobId() + ":" + best.id(), now + (long) best.option("cooldown-seconds", 120.0) * 1000L);
        messages.send(player, "ability.activated",
                "perk", messages.perkName(player, best),
                "time", MessageManager.formatDuration(seconds));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removes all of the player's cooldowns, so a rejoin starts with every ability ready.
        readyAt.remove(event.getPlayer().getUniqueId());
    }
}
