/*
 * Lists the perks configured for one job, each with its level, cost, requirements and a buy or
 * maxed hint, with the player's free points in the title. A click maps the slot back to a perk id,
 * asks PerkManager to buy it, reports the result as a message and reopens the screen. The job
 * passed to open is kept, but on each click the perk and the job are looked up again by id.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.manager.PerkManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** The perks of one job; clicking a perk buys its next level with perk points. */
public class PerkGUI extends GuiHolder {

    private static final int SLOT_BACK = 49;

    /**
     * Only its id is used on click, so a reloaded config is picked up through those fresh lookups.
     */
    private final JobDefinition job;
    /** Slot i holds perkIds.get(i). */
    private final List<String> perkIds = new ArrayList<>();

    private PerkGUI(JobDefinition job) {
        this.job = job;
    }

    public static void open(FenvaNiaPlugin plugin, Player player, JobDefinition job) {
        if (job == null) {
            return;
        }
        MessageManager messages = plugin.getMessageManager();
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        PerkManager perks = plugin.getPerkManager();
        PerkGUI holder = new PerkGUI(job);
        // The points shown are those free when the screen is built; they update after a purchase
        // only because the screen is reopened.
        Inventory inv = holder.create(54, messages.getFragment(player, "gui.title-perks",
                "job", messages.jobName(player, job), "points", String.valueOf(perks.availablePoints(data, job.getId()))));

        // Perks appear in the order the perk map yields them, filling slots from 0.
        for (PerkDefinition perk : plugin.getConfigManager().getPerks(job.getId()).values()) {
            // Capped at 45 so the bottom row stays free for the back arrow; further perks get no
            // slot.
            if (holder.perkIds.size() >= 45) {
                break;
            }
            // Read from the same data object used for the points in the title.
            int level = perks.levelOf(data, perk);
            List<String> lore = new ArrayList<>();
            // A null or empty description adds no line.
            if (perk.description() != null && !perk.description().isEmpty()) {
                lore.add("&7" + perk.description());
            }
            lore.add(messages.getFragment(player, "gui.perk-level", "level", String.valueOf(level), "max", String.valueOf(perk.maxLevel())));
            lore.add(messages.getFragment(player, "gui.perk-cost", "cost", String.valueOf(perk.cost())));
            // A required level of 0 or less adds no line.
            if (perk.requiredLevel() > 0) {
                lore.add(messages.getFragment(player, "gui.perk-required-level", "level", String.valueOf(perk.requiredLevel())));
            }
            if (perk.requires() != null) {
                lore.add(messages.getFragment(player, "gui.perk-requires", "perk", requiredName(plugin, player, perk)));
            }
            lore.add("");
            // At or above maxLevel the hint says maxed, e.g. level 3 of 3; the click still goes to
            // PerkManager.buy, which decides.
            lore.add(messages.getFragment(player, level >= perk.maxLevel() ? "gui.perk-maxed" : "gui.perk-buy"));
            holder.perkIds.add(perk.id());
            inv.setItem(holder.perkIds.size() - 1, icon(perk.icon(), "&6" + messages.perkName(player, perk), lore));
        }
        inv.setItem(SLOT_BACK, icon(Material.ARROW, messages.getFragment(player, "gui.back")));
        holder.open(player);
    }

    /**
     * Slot i maps to perkIds.get(i); clicks outside the listed perks, other than back, are
     * ignored. If the job is no longer configured, the reopen at the end gets null and nothing is
     * rebuilt.
     */
    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        if (slot == SLOT_BACK) {
            FenvaNiaGUI.open(plugin, player);
            return;
        }
        if (slot < 0 || slot >= perkIds.size()) {
            return;
        }
        // Looked up before buying, so the messages can use its name, cost and required level.
        PerkDefinition perk = plugin.getConfigManager().getPerk(job.getId(), perkIds.get(slot));
        MessageManager messages = plugin.getMessageManager();
        // Each result of buy gets its own message, except CANCELLED, which sends none.
        switch (plugin.getPerkManager().buy(player, job.getId(), perkIds.get(slot))) {
            // The level is read again after the purchase, so the message shows the new level.
            case SUCCESS -> messages.send(player, "perk.bought", "perk", messages.perkName(player, perk),
                    "level", String.valueOf(plugin.getPerkManager().levelOf(
                            plugin.getJobManager().getData(player.getUniqueId()), perk)));
            case DISABLED -> messages.send(player, "perk.disabled");
            case UNKNOWN -> messages.send(player, "perk.unknown");
            case NOT_JOINED -> messages.send(player, "job.not-joined");
            case MAXED -> messages.send(player, "perk.maxed");
            case LEVEL_TOO_LOW -> messages.send(player, "perk.level-too-low", "level", String.valueOf(perk.requiredLevel()));
            case MISSING_REQUIREMENT -> messages.send(player, "perk.missing-requirement",
                    "perk", requiredName(plugin, player, perk));
            case MASTERY_LOCKED -> messages.send(player, "perk.mastery-locked");
            case NOT_ENOUGH_POINTS -> messages.send(player, "perk.not-enough-points", "cost", String.valueOf(perk.cost()));
            case CANCELLED -> { }
        }
        // Reopened so levels and the points in the title are current.
        open(plugin, player, plugin.getConfigManager().getJob(job.getId()));
    }

    /** The display name of the perk that must be owned first, or its raw id when it is not configured. */
    private static String requiredName(FenvaNiaPlugin plugin, Player player, PerkDefinition perk) {
        // Looked up in the same job as the perk that requires it.
        PerkDefinition required = plugin.getConfigManager().getPerk(perk.jobId(), perk.requires());
        return required != null ? plugin.getMessageManager().perkName(player, required) : perk.requires();
    }
}
