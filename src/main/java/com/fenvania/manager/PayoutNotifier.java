package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.util.PayoutFeedback;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Tells players about their payouts: the action bar, level-ups (chat and sound) and, once per capped
 * stretch, that an income limit cut their earnings.
 */
public class PayoutNotifier {

    private final FenvaNiaPlugin plugin;
    /** Players already told that a limit caps them; cleared by the next uncapped payout. */
    private final Set<UUID> capped = ConcurrentHashMap.newKeySet();

    public PayoutNotifier(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Feedback for one job's payout of an action. */
    public void payout(Player player, JobDefinition job, JobManager.PayoutResult result) {
        if (!result.paid()) {
            return;
        }
        // Action bar and the level-up chat line.
        PayoutFeedback.notify(plugin, player, job, result);
        if (result.leveledUp()) {
            playLevelUpSound(player);
        }
        if (!result.limitReached()) {
            capped.remove(player.getUniqueId());
        } else if (capped.add(player.getUniqueId())) {
            plugin.getMessageManager().send(player, "payout.limit-reached");
        }
    }

    /** Level-up reached outside an action payout, e.g. by XP given directly. */
    public void levelUp(Player player, JobDefinition job, int level) {
        plugin.getMessageManager().send(player, "job.levelup", "job", job.getDisplayName(), "level", String.valueOf(level));
        playLevelUpSound(player);
    }

    private void playLevelUpSound(Player player) {
        ConfigManager config = plugin.getConfigManager();
        if (config.isLevelupSoundEnabled()) {
            player.playSound(player.getLocation(), config.getLevelupSound(),
                    config.getLevelupSoundVolume(), config.getLevelupSoundPitch());
        }
    }

    public void forget(UUID uuid) {
        capped.remove(uuid);
    }
}
