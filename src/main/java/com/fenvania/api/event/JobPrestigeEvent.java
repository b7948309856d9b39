/*
 * Cancellable event raised before a player prestiges in a job; prestige is the tier the player
 * would reach.
 */
package com.fenvania.api.event;

import com.fenvania.model.JobDefinition;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player prestiges; carries the tier about to be reached.
 */
public class JobPrestigeEvent extends Event implements Cancellable {

    /**
     * Shared list returned by both getHandlers and getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final JobDefinition job;
    private final int prestige;
    /**
     * False by default; a listener sets it to cancel the prestige.
     */
    private boolean cancelled;

    public JobPrestigeEvent(Player player, JobDefinition job, int prestige) {
        this.player = player;
        this.job = job;
        this.prestige = prestige;
    }

    public Player getPlayer() {
        return player;
    }

    public JobDefinition getJob() {
        return job;
    }

    /**
     * The tier being reached, not the current one; it is fixed at construction.
     */
    public int getPrestige() {
        return prestige;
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
