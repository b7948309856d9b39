/*
 * Three-level admin menu whose screen depends on jobId and type: both null shows the job list,
 * only jobId shows one job's settings and action types, and both show the rewards of one type.
 * Each screen records in slots what every clickable slot stands for, and onClick maps the clicked
 * slot back through that list. After a change the screen is rebuilt from a fresh lookup of the job
 * by id.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.manager.JobEditor;
import com.fenvania.model.JobDefinition;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Admin editor in three levels: the job list, one job (multiplier, position, icon, delete, action
 * types) and the rewards of one action type. Every change is written through JobEditor.
 */
public class EditorGUI extends GuiHolder {

    /**
     * Fixed slots of the job screen's second row; action types start at 27 and the back arrow sits
     * at 49 on all three levels.
     */
    private static final int SLOT_MULTIPLIER = 10;
    private static final int SLOT_POSITION = 12;
    private static final int SLOT_ICON = 14;
    private static final int SLOT_DELETE = 16;
    private static final int SLOT_BACK = 49;

    /** Null on the job list. */
    private final String jobId;
    /** Null unless the rewards of one type are shown. */
    private final ActionType type;
    /** What slot i stands for: a job id, an action type name or a reward key, depending on the level. */
    private final List<String> slots = new ArrayList<>();

    /**
     * Private, so screens are built only through open, which stores the resolved job id and type.
     */
    private EditorGUI(String jobId, ActionType type) {
        this.jobId = jobId;
        this.type = type;
    }

    public static void open(FenvaNiaPlugin plugin, Player player) {
        open(plugin, player, null, null);
    }

    private static void open(FenvaNiaPlugin plugin, Player player, String jobId, ActionType type) {
        MessageManager messages = plugin.getMessageManager();
        // Ids that no longer resolve fall back to the job list: a deleted job gives job == null,
        // so jobId and type are both stored as null.
        JobDefinition job = jobId == null ? null : plugin.getConfigManager().getJob(jobId);
        EditorGUI holder = new EditorGUI(job == null ? null : job.getId(), job == null ? null : type);
        Inventory inv;
        if (job == null) {
            inv = holder.create(54, messages.getFragment(player, "gui.title-editor"));
            for (JobDefinition each : plugin.getConfigManager().getJobList()) {
                // Only slots 0 to 44 carry entries, keeping the bottom row free for the back
                // arrow; any further jobs are not shown.
                if (holder.slots.size() == 45) break;
                holder.slots.add(each.getId());
                inv.setItem(holder.slots.size() - 1, icon(each.getIcon(), "&6" + messages.jobName(player, each),
                        messages.getFragment(player, "gui.editor-open")));
            }
        } else if (holder.type == null) {
            inv = holder.create(54, messages.getFragment(player, "gui.title-editor-job", "job", messages.jobName(player, job)));
            inv.setItem(SLOT_MULTIPLIER, icon(Material.GOLD_INGOT, messages.getFragment(player, "gui.editor-multiplier",
                    "value", String.format(Locale.ROOT, "%.2f", job.getPayoutMultiplier())), messages.getList(player, "gui.editor-number-hint")));
            inv.setItem(SLOT_POSITION, icon(Material.COMPASS, messages.getFragment(player, "gui.editor-position",
                    "value", String.valueOf(job.getPosition())), messages.getList(player, "gui.editor-number-hint")));
            inv.setItem(SLOT_ICON, icon(job.getIcon(), messages.getFragment(player, "gui.editor-icon"),
                    messages.getFragment(player, "gui.editor-icon-hint")));
            inv.setItem(SLOT_DELETE, icon(Material.BARRIER, messages.getFragment(player, "gui.editor-delete"),
                    messages.getFragment(player, "gui.editor-delete-hint")));
            for (ActionType each : ActionType.values()) {
                holder.slots.add(each.name());
                // The slot is computed after adding, so the first type lands at 26 + 1 = 27 and
                // type i at 27 + i, matching slot - 27 in onClick.
                inv.setItem(26 + holder.slots.size(), icon(Material.PAPER, "&e" + each.name(), messages.getFragment(player,
                        "gui.editor-rewards", "count", String.valueOf(job.getActions(each).size()))));
            }
        } else {
            inv = holder.create(54, messages.getFragment(player, "gui.title-editor-rewards",
                    "job", messages.jobName(player, job), "type", type.name()));
            for (var entry : job.getActions(type).entrySet()) {
                // Same 45-entry cap as the job list; keys beyond it get no slot and cannot be
                // edited here.
                if (holder.slots.size() == 45) break;
                holder.slots.add(entry.getKey());
                List<String> lore = new ArrayList<>(List.of(messages.getFragment(player, "gui.editor-reward",
                        "money", String.format(Locale.ROOT, "%.2f", entry.getValue().money()),
                        "xp", String.format(Locale.ROOT, "%.2f", entry.getValue().xp()))));
                lore.addAll(messages.getList(player, "gui.editor-reward-hint"));
                inv.setItem(holder.slots.size() - 1, icon(Material.PAPER, "&f" + entry.getKey(), lore));
            }
        }
        inv.setItem(SLOT_BACK, icon(Material.ARROW, messages.getFragment(player, "gui.back")));
        holder.open(player);
    }

    @Override
    public void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        ClickType click = event.getClick();
        JobDefinition job = jobId == null ? null : plugin.getConfigManager().getJob(jobId);
        // From the rewards screen, back returns to the job screen; from the job screen or the
        // list, type is null, so it opens the list.
        if (slot == SLOT_BACK) {
            open(plugin, player, type == null ? null : jobId, null);
            return;
        }
        if (job == null) {
            // On the list, a slot inside slots opens that id; empty slots do nothing.
            if (slot >= 0 && slot < slots.size()) open(plugin, player, slots.get(slot), null);
            return;
        }
        // A new editor is built for every click that gets past the back and list cases.
        JobEditor editor = new JobEditor(plugin, plugin.getConfigManager());
        // Left raises and right lowers a number; with shift the step is ten times larger.
        double step = (click.isShiftClick() ? 10 : 1) * (click.isRightClick() ? -1 : 1);
        // step is 1, -1, 10 or -10 for left, right, shift-left and shift-right.
        if (type == null) {
            if (slot == SLOT_MULTIPLIER) {
                // Moves the multiplier by step × 0.1, rounds to two decimals and floors at zero;
                // e.g. 1.25 with shift-right gives 1.25 - 1.0 = 0.25, and 0.05 with right gives
                // -0.05, clamped to 0.
                editor.setField(jobId, "payout-multiplier", Math.max(0, Math.round((job.getPayoutMultiplier() + step * 0.1) * 100) / 100.0));
            } else if (slot == SLOT_POSITION) {
                // Position moves by 1 or 10 and never goes below 0.
                editor.setField(jobId, "position", Math.max(0, job.getPosition() + (int) step));
            } else if (slot == SLOT_ICON) {
                // Clicks in the player's own inventory are cancelled while a menu is open, so the
                // new icon is taken from the item in hand.
                ItemStack hand = player.getInventory().getItemInMainHand();
                // An empty hand changes nothing and, by returning, also skips the reopen.
                if (hand.getType().isAir()) return;
                editor.setField(jobId, "icon", hand.getType().name());
            } else if (slot == SLOT_DELETE && click == ClickType.SHIFT_RIGHT) {
                // Only shift-right deletes; any other click on the barrier falls to the final else
                // and returns unchanged. The name is read first, while the job still resolves.
                String name = plugin.getMessageManager().jobName(player, job);
                if (editor.deleteJob(jobId)) plugin.getMessageManager().send(player, "editor.job-deleted", "job", name);
                // After a delete attempt, successful or not, the list is shown instead of the job
                // screen.
                open(plugin, player);
                return;
            } else if (slot >= 27 && slot - 27 < slots.size()) {
                // slots holds ActionType names on this screen, so valueOf maps the name back.
                open(plugin, player, jobId, ActionType.valueOf(slots.get(slot - 27)));
                return;
            } else {
                return;
            }
        } else {
            // On the rewards screen slot i is slots.get(i); clicks past the listed keys are
            // ignored.
            if (slot < 0 || slot >= slots.size()) return;
            String key = slots.get(slot);
            // Null when the key no longer exists; then only a drop acts and other clicks just
            // reopen.
            ActionReward reward = job.getReward(type, key);
            // Drop, with or without Ctrl, removes the reward.
            if (click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
                editor.removeReward(jobId, type, key);
            } else if (reward != null && click.isShiftClick()) {
                // With shift, step is ±10, so XP moves by ±1 per click, floored at 0; money is
                // kept.
                editor.setReward(jobId, type, key, reward.money(), Math.max(0, reward.xp() + step / 10));
            } else if (reward != null) {
                // Plain clicks move money by ±0.1, floored at 0 but not rounded, unlike the
                // multiplier; XP is kept.
                editor.setReward(jobId, type, key, Math.max(0, reward.money() + step * 0.1), reward.xp());
            }
        }
        // Every editing branch ends here and rebuilds the same screen from a fresh job lookup.
        open(plugin, player, jobId, type);
    }
}
