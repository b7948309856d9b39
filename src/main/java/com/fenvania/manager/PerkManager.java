/*
 * Tracks the skill points players spend on per-job perks and turns owned perks into gameplay
 * effects. Earned points come from a job's level and prestige, and spent points from each owned
 * perk level times that perk's cost. buy runs its checks in a fixed order, fires a cancellable
 * event, then records the new level and runs the perk's command or permission side effects. The
 * read-side queries walk the player's joined jobs and their owned-perk maps, resolving each id
 * through the config, so ids missing from the config are skipped. Permission attachments are kept
 * per player UUID so each refresh can replace the previous one.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.event.PerkPurchaseEvent;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PerkManager {

    /**
     * Outcomes of buy, listed in the same order as the checks buy performs.
     */
    public enum BuyResult { SUCCESS, DISABLED, UNKNOWN, NOT_JOINED, MAXED, LEVEL_TOO_LOW, MISSING_REQUIREMENT, MASTERY_LOCKED, NOT_ENOUGH_POINTS, CANCELLED }

    private final FenvaNiaPlugin plugin;
    /**
     * Holds, per player UUID, the attachment created by the latest refreshPermissions run, so the
     * next run can detach it before granting again; the map is written from scheduler tasks.
     */
    private final Map<UUID, PermissionAttachment> attachments = new ConcurrentHashMap<>();

    public PerkManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    private ConfigManager config() {
        return plugin.getConfigManager();
    }

    /** The skill points a job has earned so far — total across every prestige. */
    public int earnedPoints(JobProgress progress) {
        FeatureSettings.Perks settings = config().features().perks();
        // One prestige covers the levels from 1 up to the prestige level, so it is worth those
        // levels' points plus the flat prestige bonus. For example, with prestige at level 50, 1
        // point per level and a bonus of 5, one prestige is worth 49 + 5 = 54, and level 10 after
        // two prestiges earns 9 + 108 = 117; level 1 with no prestige earns 0.
        int levelsPerPrestige = config().getPrestigeFromLevel() - 1;
        int perPrestige = levelsPerPrestige * settings.pointsPerLevel() + settings.pointsPerPrestige();
        return (progress.getLevel() - 1) * settings.pointsPerLevel() + progress.getPrestige() * perPrestige;
    }

    /**
     * Each owned level costs the perk's flat cost, so a perk held at level 3 with cost 2 counts as
     * 6. Perks no longer in the config count as nothing, which frees their points.
     */
    public int spentPoints(PlayerJobData data, String jobId) {
        int spent = 0;
        Map<String, Integer> owned = data.getPerks().get(jobId);
        if (owned == null) return 0;
        for (var entry : owned.entrySet()) {
            PerkDefinition perk = config().getPerk(jobId, entry.getKey());
            if (perk != null) spent += perk.cost() * entry.getValue();
        }
        return spent;
    }

    public int availablePoints(PlayerJobData data, String jobId) {
        JobProgress progress = data.getProgress(jobId);
        // Falls back to archived progress so a job the player has left still reports points; the
        // result is clamped at zero when spending exceeds earnings, for example after costs are
        // raised in the config.
        if (progress == null) progress = data.getArchivedProgress(jobId);
        if (progress == null) return 0;
        return Math.max(0, earnedPoints(progress) - spentPoints(data, jobId));
    }

    public BuyResult buy(Player player, String jobId, String perkId) {
        if (!config().features().perks().enabled()) return BuyResult.DISABLED;
        JobDefinition job = config().getJob(jobId);
        PerkDefinition perk = config().getPerk(jobId, perkId);
        if (job == null || perk == null) return BuyResult.UNKNOWN;
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        JobProgress progress = data.getProgress(job.getId());
        if (progress == null) return BuyResult.NOT_JOINED;
        // Perk levels start at 0 when the perk is not owned, so the first purchase requests level
        // 1.
        int current = data.getPerkLevel(job.getId(), perk.id());
        if (current >= perk.maxLevel()) return BuyResult.MAXED;
        // Players who have prestiged at least once skip the level requirement.
        if (progress.getLevel() < perk.requiredLevel() && progress.getPrestige() == 0) return BuyResult.LEVEL_TOO_LOW;
        // A prerequisite counts as met once it is owned at any level above zero.
        if (perk.requires() != null && data.getPerkLevel(job.getId(), perk.requires()) <= 0) return BuyResult.MISSING_REQUIREMENT;
        if (isMastery(perk) && !masteryOpen(data, perk)) return BuyResult.MASTERY_LOCKED;
        // Only a single level's cost is checked, because each purchase raises the perk by exactly
        // one level.
        if (availablePoints(data, job.getId()) < perk.cost()) return BuyResult.NOT_ENOUGH_POINTS;

        // The event carries the level about to be reached, and listeners can cancel it before any
        // state changes.
        PerkPurchaseEvent purchase = new PerkPurchaseEvent(player, job, perk.id(), current + 1);
        plugin.getServer().getPluginManager().callEvent(purchase);
        if (purchase.isCancelled()) return BuyResult.CANCELLED;

        // The level is stored before the side effects run, so the commands and the permission
        // refresh see the new state.
        data.setPerkLevel(job.getId(), perk.id(), current + 1);
        if (perk.type() == PerkDefinition.Type.COMMAND && !perk.commands().isEmpty()) {
            // The name and level are captured now, and the commands then run as the console on the
            // global scheduler with %player% and %level% filled in; "give %player% diamond
            // %level%" at level 2 becomes "give <name> diamond 2".
            List<String> commands = perk.commands();
            String name = player.getName();
            String level = String.valueOf(current + 1);
            plugin.getScheduler().runGlobal(() -> {
                for (String command : commands) {
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
                            command.replace("%player%", name).replace("%level%", level));
                }
            });
        }
        // Permission perks rebuild the player's whole attachment rather than adding one node.
        if (perk.type() == PerkDefinition.Type.PERMISSION) refreshPermissions(player);
        return BuyResult.SUCCESS;
    }

    public enum ResetResult { SUCCESS, DISABLED, NOT_JOINED, NOTHING, NO_MONEY }

    /**
     * Refund every skill point the job has spent, for a configurable fee.
     */
    public ResetResult reset(Player player, String jobId) {
        // Defaults to enabled with a cost of 5000. A cost of zero or less skips the withdrawal
        // entirely, and a failed withdrawal changes nothing.
        if (!plugin.getConfig().getBoolean("perk-reset.enabled", true)) return ResetResult.DISABLED;
        JobDefinition job = config().getJob(jobId);
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        if (job == null || !data.hasJob(job.getId())) return ResetResult.NOT_JOINED;
        Map<String, Integer> owned = data.getPerks().get(job.getId());
        if (owned == null || owned.isEmpty()) return ResetResult.NOTHING;

        double cost = plugin.getConfig().getDouble("perk-reset.cost", 5000.0);
        if (cost > 0 && !plugin.getEconomyManager().withdraw(player, cost, job.getEconomyBackend())) {
            return ResetResult.NO_MONEY;
        }
        // Dropping the job's whole perk map refunds every point, because spentPoints returns 0
        // when the map is missing. Permissions are then refreshed so the granted nodes are
        // revoked.
        data.getPerks().remove(job.getId());
        refreshPermissions(player);
        return ResetResult.SUCCESS;
    }

    /** Sum of the bonus values of owned perks of a type for a job (already scaled by level). */
    public double bonus(PlayerJobData data, String jobId, PerkDefinition.Type type) {
        // Returns 0 when perks are disabled, so callers can add the result without checking the
        // flag.
        if (!config().features().perks().enabled()) return 0.0;
        Map<String, Integer> owned = data.getPerks().get(jobId);
        if (owned == null || owned.isEmpty()) return 0.0;
        double total = 0.0;
        for (var entry : owned.entrySet()) {
            PerkDefinition perk = config().getPerk(jobId, entry.getKey());
            if (perk == null || perk.type() != type) continue;
            total += perk.valueAt(entry.getValue());
        }
        return total;
    }

    /** The best bonus of a type across every job the player has joined. */
    public double bestBonus(PlayerJobData data, PerkDefinition.Type type) {
        // Takes the highest single job's total rather than summing jobs, and never returns less
        // than 0.
        double best = 0.0;
        for (String jobId : data.getJobs().keySet()) {
            best = Math.max(best, bonus(data, jobId, type));
        }
        return best;
    }

    public boolean hasPerk(PlayerJobData data, PerkDefinition.Type type) {
        return config().features().perks().enabled() && firstOwned(data, type) != null;
    }

    /**
     * Does not check whether perks are enabled (hasPerk does), and skips entries stored at level
     * 0. Which perk is found first depends on the maps' iteration order.
     */
    public PerkDefinition firstOwned(PlayerJobData data, PerkDefinition.Type type) {
        for (String jobId : data.getJobs().keySet()) {
            Map<String, Integer> owned = data.getPerks().get(jobId);
            if (owned == null) continue;
            for (var entry : owned.entrySet()) {
                PerkDefinition perk = config().getPerk(jobId, entry.getKey());
                if (perk != null && perk.type() == type && entry.getValue() > 0) return perk;
            }
        }
        return null;
    }

    public List<PerkDefinition> ownedPerks(PlayerJobData data, PerkDefinition.Type type) {
        List<PerkDefinition> result = new ArrayList<>();
        if (!config().features().perks().enabled()) return result;
        for (String jobId : data.getJobs().keySet()) {
            Map<String, Integer> owned = data.getPerks().get(jobId);
            if (owned == null) continue;
            for (var entry : owned.entrySet()) {
                PerkDefinition perk = config().getPerk(jobId, entry.getKey());
                if (perk != null && perk.type() == type && entry.getValue() > 0) result.add(perk);
            }
        }
        return result;
    }

    public List<PerkDefinition> chancePerks(PlayerJobData data, String on) {
        List<PerkDefinition> result = new ArrayList<>();
        if (!config().features().perks().enabled()) return result;
        for (String jobId : data.getJobs().keySet()) {
            Map<String, Integer> owned = data.getPerks().get(jobId);
            if (owned == null) continue;
            for (var entry : owned.entrySet()) {
                PerkDefinition perk = config().getPerk(jobId, entry.getKey());
                if (perk == null || perk.type() != PerkDefinition.Type.CHANCE_BONUS || entry.getValue() <= 0) continue;
                // The action option (BREAK when absent) is a comma list with its spaces stripped,
                // so "BREAK, PLACE" yields BREAK and PLACE. Each entry is then compared exactly
                // with on.
                var actions = List.of(perk.optionUpper("action", "BREAK").replace(" ", "").split(","));
                if (!actions.contains(on)) continue;
                result.add(perk);
            }
        }
        return result;
    }

    /** Roll a chance perk and, on success, drop its configured loot at the block. */
    public void rollLoot(PlayerJobData data, String on, Location at) {
        for (PerkDefinition perk : chancePerks(data, on)) {
            if (perk.loot().isEmpty()) continue;
            // The perk fires when a draw in [0, 1) falls below its scaled value, so a value of
            // 0.25 drops loot about a quarter of the time and a value of 1 or more always does.
            // Each perk rolls independently.
            if (ThreadLocalRandom.current().nextDouble() >= perk.valueAt(levelOf(data, perk))) continue;
            // One material is picked uniformly from the loot list. The amount option is truncated
            // and raised to at least 1.
            Material material = perk.loot().get(ThreadLocalRandom.current().nextInt(perk.loot().size()));
            at.getWorld().dropItemNaturally(at, new ItemStack(material, Math.max(1, (int) perk.option("amount", 1.0))));
        }
    }

    public boolean isMastery(PerkDefinition perk) {
        return perk.option("mastery", false);
    }

    /**
     * A mastery perk stays locked until every normal perk of the job is at its maximum level.
     */
    public boolean masteryOpen(PlayerJobData data, PerkDefinition mastery) {
        // Checks every other non-mastery perk of the job, so a job whose perks are all mastery
        // perks unlocks them at once.
        for (PerkDefinition other : config().getPerks(mastery.jobId()).values()) {
            if (other.id().equals(mastery.id())) continue;
            if (isMastery(other)) continue;
            if (levelOf(data, other) < other.maxLevel()) return false;
        }
        return true;
    }

    public double extraChance(PlayerJobData data, String on) {
        double best = 0.0;
        for (PerkDefinition perk : chancePerks(data, on)) {
            // Loot-table perks are handled by rollLoot.
            if (!perk.loot().isEmpty()) continue;
            if (perk.option("refund", false)) continue; // refund perks are read by refundChance
            // Keeps the single best chance rather than summing the perks.
            best = Math.max(best, perk.valueAt(levelOf(data, perk)));
        }
        return best;
    }

    /** Best refund chance among owned chance perks for an action (scaled by level). */
    public double refundChance(PlayerJobData data, String on) {
        double best = 0.0;
        for (PerkDefinition perk : chancePerks(data, on)) {
            if (!perk.option("refund", false)) continue;
            best = Math.max(best, perk.valueAt(levelOf(data, perk)));
        }
        return best;
    }

    public int levelOf(PlayerJobData data, PerkDefinition perk) {
        Map<String, Integer> owned = data.getPerks().get(perk.jobId());
        // Returns 0 when the job has no perk map or the perk is not owned.
        return owned == null ? 0 : owned.getOrDefault(perk.id(), 0);
    }

    public void applyPassiveEffects(Player player) {
        if (!config().features().perks().enabled()) return;
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        for (String jobId : data.getJobs().keySet()) {
            Map<String, Integer> owned = data.getPerks().get(jobId);
            if (owned == null) continue;
            for (var entry : owned.entrySet()) {
                PerkDefinition perk = config().getPerk(jobId, entry.getKey());
                if (perk == null || perk.type() != PerkDefinition.Type.PASSIVE_EFFECT || entry.getValue() <= 0) continue;
                PotionEffectType effect = Registry.EFFECT.get(NamespacedKey.minecraft(perk.option("effect", "speed").toLowerCase(Locale.ROOT)));
                if (effect == null) continue;
                // Level n maps to amplifier n-1, capped by max-amplifier (default 4); level 3
                // gives amplifier 2, shown in game as effect III.
                int amplifier = Math.min(entry.getValue() - 1, (int) perk.option("max-amplifier", 4.0));
                PotionEffect active = player.getPotionEffect(effect);
                // A stronger effect from another source is left untouched rather than downgraded.
                if (active != null && active.getAmplifier() > amplifier) continue;
                // Short duration, so the effect lapses once it is no longer reapplied.
                player.addPotionEffect(new PotionEffect(effect, 140, amplifier, true, false, true));
            }
        }
    }

    public void refreshPermissions(Player player) {
        // Runs on the player's entity scheduler. The old attachment is removed first so that
        // revoked or reset perks stop applying.
        plugin.getScheduler().runEntity(player, () -> {
            PermissionAttachment old = attachments.remove(player.getUniqueId());
            if (old != null) {
                // removeAttachment throws IllegalArgumentException when the attachment is no
                // longer on the player, and that case is ignored.
                try { player.removeAttachment(old); } catch (IllegalArgumentException ignored) { /* already gone */ }
            }
            // When perks are disabled, the player is left with no perk attachment.
            if (!config().features().perks().enabled()) return;
            PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
            PermissionAttachment attachment = null;
            for (String jobId : data.getJobs().keySet()) {
                Map<String, Integer> owned = data.getPerks().get(jobId);
                if (owned == null) continue;
                for (var entry : owned.entrySet()) {
                    PerkDefinition perk = config().getPerk(jobId, entry.getKey());
                    if (perk == null || perk.type() != PerkDefinition.Type.PERMISSION || perk.permission() == null) continue;
                    // The attachment is created only when there is something to grant, so players
                    // without permission perks get no stored entry.
                    if (attachment == null) attachment = player.addAttachment(plugin);
                    attachment.setPermission(perk.permission(), true);
                }
            }
            if (attachment != null) attachments.put(player.getUniqueId(), attachment);
        });
    }

    /**
     * Only drops the stored entry and does not detach it from the player.
     */
    public void forget(UUID uuid) {
        attachments.remove(uuid);
    }
}
