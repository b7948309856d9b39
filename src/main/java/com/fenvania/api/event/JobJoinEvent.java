/*
 * Cancellable event raised before a player joins a job, carrying the player and the job
 * definition.
 */
package com.fenvania.api.event;

import com.fenvania.model.JobDefinition;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player joins a job; cancelling keeps the player out.
 */
public class JobJoinEvent extends Event implements Cancellable {

    /**
     * One list shared by every instance; Bukkit needs both getHandlers and the static
     * getHandlerList to return it.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final JobDefinition job;
    /**
     * Starts false, so the join goes ahead unless a listener sets it.
     */
    private boolean cancelled;

    public JobJoinEvent(Player player, JobDefinition job) {
        this.player = player;
        this.job = job;
    }

    public Player getPlayer() {
        return player;
    }

    public JobDefinition getJob() {
        return job;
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
