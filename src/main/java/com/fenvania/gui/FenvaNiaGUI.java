/*
 * Builds a 54-slot chest menu that lists the configured jobs 45 per page and routes clicks on it
 * back to job actions and other menus. open clamps the requested page and fills slots 0-44 with
 * job icons. It records each shown job id in slot order on a fresh holder, so onClick can turn a
 * slot index back into a job, and it places bottom-row buttons according to page position and
 * feature flags. onClick handles the button slots first. On a job slot the click type picks the
 * info, perk or leaderboard menu, and any other click toggles membership and redraws the same
 * page.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.JobTitle;
import com.fenvania.command.FenvaNiaCommand;
import com.fenvania.manager.JobManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PlayerJobData;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Paginated browser listing every configured job. */
public class FenvaNiaGUI extends GuiHolder {

    /**
     * Job icons fill the first five rows (slots 0-44), and the sixth row (45-53) holds only the
     * buttons below, so no button slot can collide with a job slot.
     */
    private static final int PAGE_SIZE = 45;
    private static final int SLOT_PREV = 45;
    private static final int SLOT_STATS = 47;
    private static final int SLOT_QUESTS = 49;
    private static final int SLOT_PERKS = 51;
    private static final int SLOT_NEXT = 53;

    /**
     * The page after clamping in open, so onClick steps from the page actually shown, not the one
     * requested.
     */
    private final int page;
    /**
     * Holds only the current page's ids, with the index equal to the inventory slot, so its size
     * also bounds which slots count as job clicks.
     */
    private final List<String> jobIds = new ArrayList<>();

    private FenvaNiaGUI(int page) {
        this.page = page;
    }

    public static void open(FenvaNiaPlugin plugin, Player player) {
        open(plugin, player, 0);
    }

    public static void open(FenvaNiaPlugin plugin, Player player, int page) {
        List<JobDefinition> jobs = plugin.getConfigManager().getJobList();
        // This is the zero-based index of the last page, not a count: 45 jobs give 44/45 = 0 (one
        // page), 46 jobs give 45/45 = 1 (two pages), and with no jobs Java's truncating division
        // gives -1/45 = 0.
        int totalPages = Math.max(0, (jobs.size() - 1) / PAGE_SIZE);
        // Clamps into 0..last index, so a request for page 5 with 46 jobs opens page 1, and
        // onClick's page + 1 can never go past the end.
        int current = Math.max(0, Math.min(page, totalPages));

        FenvaNiaGUI holder = new FenvaNiaGUI(current);
        // Title placeholders are one-based: the last-page index + 1 is the page count.
        Inventory inv = holder.create(54, plugin.getMessageManager().getFragment(player,
                "gui.title-jobs", "page", String.valueOf(current + 1), "pages", String.valueOf(totalPages + 1)));

        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        int maxJobs = plugin.getJobManager().getMaxJobs(player);
        int start = current * PAGE_SIZE;
        int end = Math.min(jobs.size(), start + PAGE_SIZE);
        for (int i = start; i < end; i++) {
            JobDefinition job = jobs.get(i);
            holder.jobIds.add(job.getId());
            // Subtracting start maps job i onto slot 0..44 of this page, matching its position in
            // jobIds.
            inv.setItem(i - start, buildIcon(plugin, player, job, data, maxJobs));
        }

        // Arrows appear only when a neighbouring page exists, so the first and last pages leave
        // those slots empty.
        if (current > 0) {
            inv.setItem(SLOT_PREV, icon(Material.ARROW, plugin.getMessageManager().getFragment(player, "gui.previous-page")));
        }
        if (current < totalPages) {
            inv.setItem(SLOT_NEXT, icon(Material.ARROW, plugin.getMessageManager().getFragment(player, "gui.next-page")));
        }
        // The quest and perk buttons depend on feature flags, and onClick checks the same flags
        // again before acting.
        if (plugin.getConfigManager().isQuestsEnabled()) {
            inv.setItem(SLOT_QUESTS, icon(Material.BOOK, plugin.getMessageManager().getFragment(player, "gui.quests-button")));
        }
        inv.setItem(SLOT_STATS, icon(Material.WRITABLE_BOOK, plugin.getMessageManager().getFragment(player, "gui.stats-button")));
        if (plugin.getConfigManager().features().perks().enabled()) {
            inv.setItem(SLOT_PERKS, icon(Material.NETHER_STAR, plugin.getMessageManager().getFragment(player, "gui.perks-button")));
        }

        player.openInventory(inv);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        // On page 0 the previous-page slot falls through to the range check below and is ignored,
        // because slot 45 is never below jobIds.size().
        if (slot == SLOT_PREV && page > 0) {
            open(plugin, player, page - 1);
            return;
        }
        // No page check is needed, because open clamps: on the last page this empty slot just
        // reopens that same page.
        if (slot == SLOT_NEXT) {
            open(plugin, player, page + 1);
            return;
        }
        if (slot == SLOT_QUESTS && plugin.getConfigManager().isQuestsEnabled()) {
            QuestGUI.open(plugin, player);
            return;
        }
        if (slot == SLOT_STATS) {
            StatsGUI.open(plugin, player);
            return;
        }
        if (slot == SLOT_PERKS && plugin.getConfigManager().features().perks().enabled()) {
            // The perk button has no job of its own, so it uses the player's primary job and sends
            // a message instead when there is none.
            JobDefinition primary = plugin.getJobManager().getPrimaryJob(player);
            if (primary == null) {
                plugin.getMessageManager().send(player, "job.none");
            } else {
                PerkGUI.open(plugin, player, primary);
            }
            return;
        }
        // Drops negative slots, empty icon slots on a short page, and button slots whose feature
        // is off, since all of them are at or beyond the number of shown jobs.
        if (slot < 0 || slot >= jobIds.size()) {
            return;
        }

        String jobId = jobIds.get(slot);
        // Right-click opens details, shift-left opens perks (only while perks are enabled), and
        // shift-right opens the leaderboard. Any other click type, including shift-left with perks
        // off, falls through to a toggle.
        if (event.getClick() == ClickType.RIGHT) {
            JobInfoGUI.open(plugin, player, plugin.getConfigManager().getJob(jobId));
            return;
        }
        if (event.getClick() == ClickType.SHIFT_LEFT && plugin.getConfigManager().features().perks().enabled()) {
            PerkGUI.open(plugin, player, plugin.getConfigManager().getJob(jobId));
            return;
        }
        if (event.getClick() == ClickType.SHIFT_RIGHT) {
            JobTopGUI.open(plugin, player, plugin.getConfigManager().getJob(jobId));
            return;
        }
        toggleJob(plugin, player, jobId);
        // Reopening the same page rebuilds every icon, so lore such as level, cooldown or locked
        // state reflects the join or leave that just ran.
        open(plugin, player, page);
    }

    /**
     * Leaves a job the player holds or joins one they lack. It returns early when the id no longer
     * resolves to a configured job, and on a leave it stops when confirmLeave returns false.
     */
    private void toggleJob(FenvaNiaPlugin plugin, Player player, String jobId) {
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        if (job == null) {
            return;
        }

        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        if (data.hasJob(jobId)) {
            if (!plugin.getJobManager().confirmLeave(player, jobId)) {
                return;
            }
            JobManager.LeaveResult result = plugin.getJobManager().leave(player, jobId);
            // The leave message with old and new levels is sent only when the leave actually took
            // effect.
            if (result.left()) {
                plugin.getMessageManager().send(player, "job.left",
                        "job", plugin.getMessageManager().jobName(player, job),
                        "old", String.valueOf(result.oldLevel()),
                        "new", String.valueOf(result.newLevel()));
            }
        } else {
            // Join outcomes are reported through the command's shared reporter, so GUI and command
            // joins produce the same messages.
            FenvaNiaCommand.sendJoinResult(plugin, player, job, plugin.getJobManager().join(player, jobId));
        }
    }

    /**
     * Builds one job's lore. A held job shows level, XP toward the next level, a 20-wide bar,
     * prestige and title. A job not held shows its archived level or a not-joined line, plus a
     * cooldown and a join or locked hint measured against maxJobs.
     */
    private static ItemStack buildIcon(FenvaNiaPlugin plugin, Player player, JobDefinition job,
                                       PlayerJobData data, int maxJobs) {
        List<String> lore = new ArrayList<>();
        lore.add("&7" + plugin.getMessageManager().jobDescription(player, job));
        lore.add("");

        MessageManager messages = plugin.getMessageManager();
        if (data.hasJob(job.getId())) {
            JobProgress progress = data.getProgress(job.getId());
            // XP needed to reach the next level, used for both the number and the bar.
            double required = plugin.getJobManager().xpForLevel(progress.getLevel() + 1);
            lore.add(messages.getFragment(player, "gui.lore-level", "level", String.valueOf(progress.getLevel())));
            lore.add(messages.getFragment(player, "gui.lore-xp",
                    "xp", String.valueOf((int) progress.getXp()), "required", String.valueOf((int) required)));
            lore.add(progressBar(progress.getXp(), required, 20));
            // Prestige is listed only once it is above zero.
            if (progress.getPrestige() > 0) {
                lore.add(messages.getFragment(player, "gui.lore-prestige", "prestige", String.valueOf(progress.getPrestige())));
            }
            JobTitle title = job.getTitleFor(progress.getLevel());
            if (title != null) {
                lore.add(messages.getFragment(player, "gui.lore-title",
                        "title", plugin.getMessageManager().titleName(player, job, title)));
            }
            lore.add("");
            lore.add(messages.getFragment(player, "gui.item-leave"));
        } else {
            JobProgress archived = data.getArchivedProgress(job.getId());
            if (archived != null) {
                lore.add(messages.getFragment(player, "gui.lore-archived", "level", String.valueOf(archived.getLevel())));
            } else {
                lore.add(messages.getFragment(player, "gui.lore-not-joined"));
            }
            lore.add("");
            long wait = plugin.getJobManager().getRemainingCooldownSeconds(player);
            // The cooldown line is shown only while a free job slot exists, because at the job cap
            // the icon shows locked instead.
            if (wait > 0 && data.getJobs().size() < maxJobs) {
                lore.add(messages.getFragment(player, "gui.item-cooldown", "time", MessageManager.formatDuration(wait)));
            }
            // Locked once the held job count reaches maxJobs: with maxJobs 2 and two jobs held,
            // every job the player lacks reads locked.
            lore.add(data.getJobs().size() >= maxJobs
                    ? messages.getFragment(player, "gui.item-locked")
                    : messages.getFragment(player, "gui.item-join"));
        }

        lore.add(messages.getFragment(player, "gui.item-details"));
        return icon(job.getIcon(), "&6&l" + plugin.getMessageManager().jobName(player, job), lore);
    }
}
