/*
 * Builds a one-off screen for a job, with no click state kept. A header icon shows the description
 * and, if joined, the level, XP against the next level's requirement, a 20-cell bar and the
 * prestige. An optional icon lists titles. Paper icons, one per action type the job has, list
 * rewards with money scaled as the prices command does. Only the back arrow reacts to clicks.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** Details of one job: the player's progress, its titles, and one icon per action type with its rewards. */
public class JobInfoGUI extends GuiHolder {

    private static final int SLOT_JOB = 4;
    private static final int SLOT_TITLES = 6;
    private static final int SLOT_BACK = 49;
    /** Reward rows per action icon; the rest are summed up in one "more" line. */
    private static final int MAX_ROWS = 20;

    public static void open(FenvaNiaPlugin plugin, Player player, JobDefinition job) {
        // Nothing opens for a null job.
        if (job == null) {
            return;
        }
        MessageManager messages = plugin.getMessageManager();
        JobInfoGUI holder = new JobInfoGUI();
        Inventory inv = holder.create(54, messages.getFragment(player, "gui.title-info", "job", messages.jobName(player, job)));

        List<String> lore = new ArrayList<>();
        lore.add("&7" + messages.jobDescription(player, job));
        JobProgress progress = plugin.getJobManager().getData(player.getUniqueId()).getProgress(job.getId());
        // No progress entry means the player has not joined this job.
        if (progress == null) {
            lore.add(messages.getFragment(player, "gui.lore-not-joined"));
        } else {
            // Requirement of the next level; e.g. 50 XP of a 200 requirement gives floor(50 / 200
            // × 20) = 5 green cells and 15 grey.
            double required = plugin.getJobManager().xpForLevel(progress.getLevel() + 1);
            lore.add(messages.getFragment(player, "gui.lore-level", "level", String.valueOf(progress.getLevel())));
            // XP and requirement are cast to int, so fractions are cut off, not rounded.
            lore.add(messages.getFragment(player, "gui.lore-xp",
                    "xp", String.valueOf((int) progress.getXp()), "required", String.valueOf((int) required)));
            lore.add(progressBar(progress.getXp(), required, 20));
            lore.add(messages.getFragment(player, "gui.lore-prestige", "prestige", String.valueOf(progress.getPrestige())));
        }
        inv.setItem(SLOT_JOB, icon(job.getIcon(), "&6&l" + messages.jobName(player, job), lore));

        // The titles icon is left out when the job has none.
        if (!job.getTitles().isEmpty()) {
            List<String> titles = new ArrayList<>();
            for (JobTitle title : job.getTitles()) {
                titles.add(messages.getFragment(player, "gui.info-title-entry",
                        "level", String.valueOf(title.level()), "title", messages.titleName(player, job, title)));
            }
            inv.setItem(SLOT_TITLES, icon(Material.NAME_TAG, messages.getFragment(player, "gui.info-titles"), titles));
        }

        // Money is shown the way the prices command shows it: reward x market factor x global and
        // job payout multipliers.
        double multiplier = plugin.getConfigManager().getPayoutMultiplier() * job.getPayoutMultiplier();
        // Action icons fill slots 18 to 44 in ActionType order; types without actions take no
        // slot.
        int slot = 18;
        for (ActionType type : ActionType.values()) {
            // Once slot 45 is reached, the remaining types are skipped rather than drawn over the
            // bottom row.
            if (!job.hasAction(type) || slot >= 45) {
                continue;
            }
            List<String> rows = new ArrayList<>();
            int shown = 0;
            for (Map.Entry<String, ActionReward> entry : job.getActions(type).entrySet()) {
                // Checked before each entry, so at most 20 rows are listed; with 25 rewards the
                // 21st becomes a "more" line counting 5, and exactly 20 rewards give no such line.
                if (shown++ == MAX_ROWS) {
                    rows.add(messages.getFragment(player, "gui.info-more",
                            "count", String.valueOf(job.getActions(type).size() - MAX_ROWS)));
                    break;
                }
                ActionReward reward = entry.getValue();
                // The market factor is looked up per type and key, so each row can differ; the
                // amount is then formatted for the job's economy backend.
                double money = reward.money() * plugin.getBalanceManager().priceFactor(type, entry.getKey()) * multiplier;
                rows.add("&f" + entry.getKey() + " &8- &a" + plugin.getEconomyManager().format(money, job.getEconomyBackend())
                        + " &7/ &b" + String.format(Locale.ROOT, "%.2f", reward.xp()) + " XP");
            }
            inv.setItem(slot++, icon(Material.PAPER, "&e" + type.name(), rows));
        }
        inv.setItem(SLOT_BACK, icon(Material.ARROW, messages.getFragment(player, "gui.back")));
        holder.open(player);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        // Back returns to the main menu; every other click is ignored.
        if (event.getSlot() == SLOT_BACK) {
            FenvaNiaGUI.open(plugin, player);
        }
    }
}
