/*
 * Sends feedback for a job payout. Unpaid results produce nothing. Paid ones show the formatted
 * money and the job name on the action bar when both the player's notify toggle and the config
 * flag allow it. A level-up chat message follows if the result reports one.
 */
package com.fenvania.util;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.manager.JobManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.PlayerJobData;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Shared action-bar / level-up feedback for paid job actions.
 */
public final class PayoutFeedback {

    private PayoutFeedback() {
    }

    public static void notify(FenvaNiaPlugin plugin, Player player, JobDefinition job, JobManager.PayoutResult result) {
        if (!result.paid()) {
            return;
        }
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        // A missing config key counts as true, so only an explicit false turns the action bar off
        // for every player.
        if (data.isNotifyEnabled() && plugin.getConfig().getBoolean("messages.actionbar-notification", true)) {
            String amount = plugin.getEconomyManager().format(result.money());
            String msg = MessageManager.colorize(plugin.getMessageManager()
                    .getFragment(player, "payout.actionbar", "amount", amount, "job", job.getDisplayName()));
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(msg));
        }
        // The level-up message ignores both notification switches and goes out whenever the payout
        // raised the level.
        if (result.leveledUp()) {
            plugin.getMessageManager().send(player, "job.levelup", "job", job.getDisplayName(), "level", String.valueOf(result.newLevel()));
        }
    }
}
