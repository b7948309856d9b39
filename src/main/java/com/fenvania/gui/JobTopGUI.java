/*
 * Shows one job's cached leaderboard in a 27-slot menu, with one player-head icon per entry and
 * the viewer's own rank on the last slot. open caps the list at 26 entries so that slots 0-25 hold
 * the rankings and slot 26 stays free. render builds a fresh holder, and its onClick reacts only
 * to that last slot by returning to the first page of the job browser.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.storage.PlayerJobRepository;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** Leaderboard for one job, read from the plugin's leaderboard cache. */
public class JobTopGUI extends GuiHolder {

    /**
     * Three rows. The last slot doubles as the own-rank display and the back button.
     */
    private static final int SIZE = 27;
    private static final int SLOT_BACK = 26;

    public static void open(FenvaNiaPlugin plugin, Player player, JobDefinition job) {
        // A null job, for example an id that no longer resolves in the config, opens nothing.
        if (job == null) {
            return;
        }
        List<PlayerJobRepository.TopEntry> board = plugin.getLeaderboardCache().get(job.getId());
        // The cap equals SLOT_BACK, so a board of 40 entries is cut to 26. subList returns a view
        // of the cached list, not a copy.
        render(plugin, player, job, board.subList(0, Math.min(SLOT_BACK, board.size())));
    }

    private static void render(FenvaNiaPlugin plugin, Player player, JobDefinition job,
                               List<PlayerJobRepository.TopEntry> top) {
        JobTopGUI holder = new JobTopGUI();
        Inventory inv = holder.create(SIZE, plugin.getMessageManager().getFragment(player,
                "gui.title-top", "job", plugin.getMessageManager().jobName(player, job)));

        // The SLOT_BACK bound repeats the cap from open, so a longer list passed in still cannot
        // overwrite the back slot.
        for (int i = 0; i < top.size() && i < SLOT_BACK; i++) {
            PlayerJobRepository.TopEntry entry = top.get(i);
            // Rank numbers are one-based from slot position: slot 0 shows #1.
            inv.setItem(i, icon(Material.PLAYER_HEAD, "&6#" + (i + 1) + " &f" + entry.name(),
                    plugin.getMessageManager().getFragment(player, "gui.lore-level",
                            "level", String.valueOf(entry.level())),
                    plugin.getMessageManager().getFragment(player, "gui.lore-prestige",
                            "prestige", String.valueOf(entry.prestige()))));
        }

        // A rank above zero is printed as the viewer's position, and any other value selects the
        // unranked line.
        int own = plugin.getLeaderboardCache().rank(job.getId(), player.getUniqueId());
        inv.setItem(SLOT_BACK, icon(job.getIcon(), "&6&l" + plugin.getMessageManager().jobName(player, job),
                own > 0 ? plugin.getMessageManager().getFragment(player, "command.top-own", "position", String.valueOf(own))
                        : plugin.getMessageManager().getFragment(player, "command.top-own-unranked"),
                plugin.getMessageManager().getFragment(player, "gui.back")));
        player.openInventory(inv);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        // Only the back slot reacts, and it always returns to page 0 of the job browser.
        if (event.getSlot() == SLOT_BACK) {
            FenvaNiaGUI.open(plugin, player);
        }
    }
}
