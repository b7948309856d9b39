/*
 * Non-cancellable event announcing that a player reached a level in a job, with the player, the
 * job and that level.
 */
package com.fenvania.api.event;

import com.fenvania.model.JobDefinition;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a player reached a new level in a job.
 */
public class JobLevelUpEvent extends Event {

    /**
     * Returned by both getHandlers and getHandlerList, as Bukkit requires for each event class.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final JobDefinition job;
    /**
     * The level just reached, fixed at construction.
     */
    private final int level;

    public JobLevelUpEvent(Player player, JobDefinition job, int level) {
        this.player = player;
        this.job = job;
        this.level = level;
    }

    public Player getPlayer() {
        return player;
    }

    public JobDefinition getJob() {
        return job;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
