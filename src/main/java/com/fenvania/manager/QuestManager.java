package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.Quest;
import com.fenvania.model.QuestProgress;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Player;

/**
 * Hands out daily and weekly quests from the pool for the player's jobs, counts matching paid
 * actions towards them and pays the rewards once a quest is done. A day starts at the configured
 * reset hour; a week starts on Monday.
 */
public class QuestManager {

    private final FenvaNiaPlugin plugin;

    public QuestManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Replaces the daily (weekly) quests when the day (week) has changed since they were handed out. */
    public void refreshIfNeeded(Player player) {
        ConfigManager config = plugin.getConfigManager();
        if (!config.isQuestsEnabled()) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        long day = LocalDateTime.now().minusHours(config.getQuestResetHour()).toLocalDate().toEpochDay();
        // Epoch day 0 was a Thursday, so shifting by 3 makes weeks start on Monday.
        long week = Math.floorDiv(day + 3, 7);
        if (data.getQuestDay() != day && handOut(data, false, config.getQuestsPerDay())) {
            data.setQuestDay(day);
        }
        if (data.getQuestWeek() != week && handOut(data, true, plugin.getConfig().getInt("quests.per-week", 1))) {
            data.setQuestWeek(week);
        }
    }

    /**
     * Drops the quests of the period and rolls new ones from the templates of the player's jobs
     * and levels. Returns false when no template fits, so a later refresh tries again.
     */
    private boolean handOut(PlayerJobData data, boolean weekly, int count) {
        ConfigManager config = plugin.getConfigManager();
        data.getQuests().values().removeIf(progress -> {
            Quest quest = config.getQuest(progress.getQuestId());
            return quest == null || quest.isWeekly() == weekly;
        });
        List<Quest> candidates = new ArrayList<>();
        for (Quest quest : config.getQuests().values()) {
            JobProgress job = data.getProgress(quest.getJobId());
            if (quest.isWeekly() == weekly && job != null && job.getLevel() >= quest.getRequiredLevel()) {
                candidates.add(quest);
            }
        }
        Collections.shuffle(candidates);
        for (Quest quest : candidates.subList(0, Math.min(Math.max(0, count), candidates.size()))) {
            int target = ThreadLocalRandom.current().nextInt(quest.getMinAmount(), quest.getMaxAmount() + 1);
            data.getQuests().put(quest.getId(), new QuestProgress(quest.getId(), Math.max(1, target)));
        }
        return !candidates.isEmpty();
    }

    /** Counts an action that the job paid for towards the player's open quests of that job. */
    public void progress(Player player, String jobId, ActionType type, String key, int amount) {
        if (!plugin.getConfigManager().isQuestsEnabled()) {
            return;
        }
        refreshIfNeeded(player);
        for (QuestProgress progress : plugin.getJobManager().getData(player.getUniqueId()).getQuests().values()) {
            Quest quest = plugin.getConfigManager().getQuest(progress.getQuestId());
            if (quest == null || progress.isClaimed() || !quest.getJobId().equals(jobId)
                    || quest.getActionType() != type || !matches(quest, key)) {
                continue;
            }
            progress.addProgress(amount);
            if (progress.isComplete()) {
                progress.setClaimed(true);
                reward(player, quest);
            }
        }
    }

    private static boolean matches(Quest quest, String key) {
        if (quest.getTargets().isEmpty()) {
            return true;
        }
        for (String target : quest.getTargets()) {
            if (target.equals("*") || target.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    private void reward(Player player, Quest quest) {
        JobDefinition job = plugin.getConfigManager().getJob(quest.getJobId());
        plugin.getEconomyManager().deposit(player, quest.getRewardMoney(), job != null ? job.getEconomyBackend() : null);
        plugin.getJobManager().giveXp(player, quest.getJobId(), quest.getRewardXp());
        List<String> commands = quest.getRewardCommands();
        if (!commands.isEmpty()) {
            String name = player.getName();
            plugin.getScheduler().runGlobal(() -> {
                for (String command : commands) {
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("%player%", name));
                }
            });
        }
        plugin.getMessageManager().send(player, "quest.completed", "quest", quest.getDisplayName(),
                "money", plugin.getEconomyManager().format(quest.getRewardMoney(), job != null ? job.getEconomyBackend() : null),
                "xp", String.valueOf((int) quest.getRewardXp()));
    }

    /** One line for lists: name and progress, marked when done. */
    public String describe(Quest quest, QuestProgress progress) {
        return plugin.getMessageManager().getFragment(null, progress.isComplete() ? "quest.describe-done" : "quest.describe",
                "quest", quest.getDisplayName(),
                "progress", String.valueOf(progress.getProgress()), "target", String.valueOf(progress.getTarget()));
    }
}
