/*
 * Builds a 54-slot chest view of the player's own job statistics and returns to the main menu from
 * its back button. A head icon at slot 4 carries the header, a no-jobs line when the player has
 * none, and the income allowance while the income limit is on. Each joined job still in the config
 * gets one icon from slot 18 onward, with level, XP towards the next level, prestige, optional
 * title and the per-job totals. `onClick` reacts only to the back slot.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.JobTitle;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.JobStats;
import com.fenvania.model.PlayerJobData;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** The player's own statistics: one icon per joined job, plus the income window when limited. */
public class StatsGUI extends GuiHolder {

    private static final int SLOT_HEAD = 4;
    private static final int SLOT_BACK = 49;

    public static void open(FenvaNiaPlugin plugin, Player player) {
        MessageManager messages = plugin.getMessageManager();
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        StatsGUI holder = new StatsGUI();
        Inventory inv = holder.create(54, messages.getFragment(player, "gui.title-stats"));

        List<String> head = new ArrayList<>();
        // The no-jobs line is added before the income line, so it comes first in the lore.
        if (data.getJobs().isEmpty()) {
            head.add(messages.getFragment(player, "job.none"));
        }
        // Remaining income and time to the window reset come from `JobManager`, formatted without
        // a job's economy backend.
        if (plugin.getConfigManager().isIncomeLimitEnabled()) {
            head.add(messages.getFragment(player, "command.stats-income",
                    "remaining", plugin.getEconomyManager().format(plugin.getJobManager().remainingIncome(data)),
                    "time", MessageManager.formatDuration(plugin.getJobManager().getIncomeWindowResetSeconds(data))));
        }
        inv.setItem(SLOT_HEAD, icon(Material.PLAYER_HEAD,
                messages.getFragment(player, "command.stats-header", "player", player.getName()), head));

        // Job icons start on the third row, leaving the second empty; slots 18–44 hold at most 27
        // jobs.
        int slot = 18;
        for (Map.Entry<String, JobProgress> entry : data.getJobs().entrySet()) {
            JobDefinition job = plugin.getConfigManager().getJob(entry.getKey());
            // Jobs no longer in the config are skipped.
            if (job == null || slot >= 45) {
                continue;
            }
            JobProgress progress = entry.getValue();
            JobStats stats = data.getStats(job.getId());
            // XP is shown against the total needed for the next level, e.g. level 4 uses
            // `xpForLevel(5)`.
            double required = plugin.getJobManager().xpForLevel(progress.getLevel() + 1);
            List<String> lore = new ArrayList<>();
            lore.add(messages.getFragment(player, "gui.lore-level", "level", String.valueOf(progress.getLevel())));
            lore.add(messages.getFragment(player, "gui.lore-xp",
                    "xp", String.valueOf((int) progress.getXp()), "required", String.valueOf((int) required)));
            lore.add(progressBar(progress.getXp(), required, 20));
            lore.add(messages.getFragment(player, "gui.lore-prestige", "prestige", String.valueOf(progress.getPrestige())));
            // The title line appears only when the job defines a title for this level.
            JobTitle title = job.getTitleFor(progress.getLevel());
            if (title != null) {
                lore.add(messages.getFragment(player, "gui.lore-title", "title", messages.titleName(player, job, title)));
            }
            // An empty lore line separates progress from the statistics block.
            lore.add("");
            lore.add(messages.getFragment(player, "gui.stats-earned",
                    "earned", plugin.getEconomyManager().format(stats.getTotalEarned(), job.getEconomyBackend())));
            lore.add(messages.getFragment(player, "gui.stats-actions", "actions", String.valueOf(stats.getActions())));
            lore.add(messages.getFragment(player, "gui.stats-time", "time", MessageManager.formatDuration(stats.getSecondsWorked())));
            // A dash stands in when no top action is recorded.
            lore.add(messages.getFragment(player, "gui.stats-top", "top", stats.topAction() != null ? stats.topAction() : "-"));
            inv.setItem(slot++, icon(job.getIcon(), "&6&l" + messages.jobName(player, job), lore));
        }
        inv.setItem(SLOT_BACK, icon(Material.ARROW, messages.getFragment(player, "gui.back")));
        holder.open(player);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        // Clicks on any other slot do nothing.
        if (event.getSlot() == SLOT_BACK) {
            FenvaNiaGUI.open(plugin, player);
        }
    }
}
