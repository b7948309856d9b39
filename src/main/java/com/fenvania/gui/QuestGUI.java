/*
 * Builds a 54-slot chest view of the player's stored quest progress entries and returns to the
 * main menu from its back button. `open` creates the holder, fills up to 45 icons by matching each
 * entry with its quest template from the config, adds the back arrow and then shows the inventory.
 * `onClick` reacts only to the back slot.
 */
package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.Quest;
import com.fenvania.model.QuestProgress;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** The player's current daily and weekly quests with their progress; view only. */
public class QuestGUI extends GuiHolder {

    /**
     * Slot 49 is the middle of the sixth row (slots 45–53), below the 45 quest slots.
     */
    private static final int SLOT_BACK = 49;

    public static void open(FenvaNiaPlugin plugin, Player player) {
        MessageManager messages = plugin.getMessageManager();
        QuestGUI holder = new QuestGUI();
        Inventory inv = holder.create(54, messages.getFragment(player, "gui.title-quests"));

        int slot = 0;
        // Icons follow the iteration order of the quest map, one slot per shown entry.
        for (QuestProgress progress : plugin.getJobManager().getData(player.getUniqueId()).getQuests().values()) {
            Quest quest = plugin.getConfigManager().getQuest(progress.getQuestId());
            // Quests whose template was removed from the config are skipped, as in the stats text.
            if (quest == null || slot >= 45) {
                continue;
            }
            JobDefinition job = plugin.getConfigManager().getJob(quest.getJobId());
            List<String> lore = new ArrayList<>();
            // Falls back to the raw job id when the quest's job is no longer defined.
            lore.add(messages.getFragment(player, quest.isWeekly() ? "gui.quest-weekly" : "gui.quest-daily",
                    "job", job != null ? messages.jobName(player, job) : quest.getJobId()));
            // The number is capped at the target, so progress 12 of target 10 reads "10/10".
            lore.add(progressBar(progress.getProgress(), progress.getTarget(), 20) + " &f"
                    + Math.min(progress.getProgress(), progress.getTarget()) + "/" + progress.getTarget());
            lore.add(messages.getFragment(player, "gui.quest-reward",
                    "money", plugin.getEconomyManager().format(quest.getRewardMoney(),
                            job != null ? job.getEconomyBackend() : null),
                    "xp", String.valueOf((int) quest.getRewardXp())));
            // A claimed entry counts as done even if its completion flag is off.
            lore.add(messages.getFragment(player, progress.isClaimed() || progress.isComplete()
                    ? "gui.quest-done" : "gui.quest-open"));
            inv.setItem(slot++, icon(progress.isComplete() ? Material.ENCHANTED_BOOK : quest.getIcon(),
                    "&e" + plugin.getQuestManager().describe(quest, progress), lore));
        }
        // Also shows the placeholder when every entry was skipped; slot 22 is the centre of the
        // 45-slot area.
        if (slot == 0) {
            inv.setItem(22, icon(Material.BARRIER, messages.getFragment(player, "gui.quest-none")));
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
