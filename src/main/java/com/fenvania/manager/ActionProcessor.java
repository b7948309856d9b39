package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.model.JobDefinition;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Entry point for the listeners: turns one job action into payouts for every joined job that
 * rewards it, then feeds notices, market volume and quest progress.
 */
public class ActionProcessor {

    private final FenvaNiaPlugin plugin;

    public ActionProcessor(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean process(Player player, ActionType type, String key, Location location) {
        return process(player, type, key, location, 1, 1.0);
    }

    public boolean process(Player player, ActionType type, String key, Location location, int amount) {
        return process(player, type, key, location, amount, 1.0);
    }

    /**
     * Pays the action {@code amount} times over with the extra factor (e.g. for spawner mobs).
     * Returns true if at least one job paid.
     */
    public boolean process(Player player, ActionType type, String key, Location location, int amount, double multiplier) {
        JobManager jobs = plugin.getJobManager();
        UUID uuid = player.getUniqueId();
        // Data still loading (or never loaded) has no jobs to pay.
        if (amount <= 0 || !jobs.isCached(uuid)
                || jobs.checkBlocked(player, location) != JobManager.Blocked.NONE) {
            return false;
        }
        boolean paid = false;
        // The block cooldown is checked by the first job's payout only: once it paid, the
        // other jobs pay for the same action without consuming the cooldown again.
        Location cooldownAt = location;
        for (String jobId : new ArrayList<>(jobs.getData(uuid).getJobs().keySet())) {
            JobDefinition job = plugin.getConfigManager().getJob(jobId);
            ActionReward reward = job == null ? null : job.getReward(type, key);
            if (reward == null) {
                continue;
            }
            if (amount != 1) {
                reward = new ActionReward(reward.money() * amount, reward.xp() * amount);
            }
            JobManager.PayoutResult result = jobs.payout(player, job.getId(), type, key, reward, cooldownAt, multiplier);
            if (!result.paid()) {
                continue;
            }
            paid = true;
            cooldownAt = null;
            plugin.getPayoutNotifier().payout(player, job, result);
            plugin.getQuestManager().progress(player, job.getId(), type, key, amount);
        }
        if (paid) {
            plugin.getBalanceManager().recordMarketAction(type, key, amount);
        }
        return paid;
    }
}
