/*
 * Cancellable event raised before an action is paid, carrying the player, job, action type and
 * key, plus money and XP amounts that listeners may replace.
 */
package com.fenvania.api.event;

import com.fenvania.api.ActionType;
import com.fenvania.model.JobDefinition;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before an action is paid. Listeners may cancel it or change money and XP.
 */
public class JobPayoutEvent extends Event implements Cancellable {

    /**
     * Shared list returned by both getHandlers and getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final JobDefinition job;
    private final ActionType action;
    private final String key;
    /**
     * Money and xp are the only mutable values besides the cancel flag; after dispatch the getters
     * report whatever the last listener set.
     */
    private double money;
    private double xp;
    private boolean cancelled;

    public JobPayoutEvent(Player player, JobDefinition job, ActionType action, String key, double money, double xp) {
        this.player = player;
        this.job = job;
        this.action = action;
        this.key = key;
        this.money = money;
        this.xp = xp;
    }

    public Player getPlayer() {
        return player;
    }

    public JobDefinition getJob() {
        return job;
    }

    public ActionType getAction() {
        return action;
    }

    public String getKey() {
        return key;
    }

    public double getMoney() {
        return money;
    }

    /**
     * Stores the value as given; no range is checked here.
     */
    public void setMoney(double money) {
        this.money = money;
    }

    public double getXp() {
        return xp;
    }

    /**
     * Like setMoney, accepts any value without a check.
     */
    public void setXp(double xp) {
        this.xp = xp;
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
