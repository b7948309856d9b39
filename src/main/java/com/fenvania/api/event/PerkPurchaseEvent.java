/*
 * Cancellable event raised before a perk level is bought, carrying player, job, perk id and the
 * level the purchase would reach.
 */
package com.fenvania.api.event;

import com.fenvania.model.JobDefinition;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a perk level is bought; carries the level about to be reached.
 */
public class PerkPurchaseEvent extends Event implements Cancellable {

    /**
     * Shared list returned by both getHandlers and getHandlerList, as Bukkit expects.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final JobDefinition job;
    /**
     * Only the id is carried; the perk definition is found through the config by job id and perk
     * id, as PerkGUI does.
     */
    private final String perkId;
    private final int level;
    private boolean cancelled;

    public PerkPurchaseEvent(Player player, JobDefinition job, String perkId, int level) {
        this.player = player;
        this.job = job;
        this.perkId = perkId;
        this.level = level;
    }

    public Player getPlayer() {
        return player;
    }

    public JobDefinition getJob() {
        return job;
    }

    public String getPerkId() {
        return perkId;
    }

    /**
     * The level after the purchase; e.g. a player owning level 2 of a perk gets 3 here.
     */
    public int getLevel() {
        return level;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
