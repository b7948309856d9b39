package com.fenvania.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lifetime statistics of one player in one job, plus the money earned on the current day.
 * Time worked adds up the gaps between actions that follow each other within a minute.
 */
public class JobStats {

    private static final long IDLE_GAP_MILLIS = 60_000L;

    private double totalEarned;
    private double totalXp;
    private long actions;
    private long workedMillis;
    /** "TYPE:KEY" -> number of paid actions. */
    private ConcurrentHashMap<String, Long> actionCounts = new ConcurrentHashMap<>();
    private long day;
    private double dailyEarned;
    private transient long lastActionMillis;

    /** Counts one paid action under its "TYPE:KEY" name. */
    public synchronized void record(String action, double money, double xp) {
        long now = System.currentTimeMillis();
        if (lastActionMillis > 0 && now - lastActionMillis <= IDLE_GAP_MILLIS) {
            workedMillis += now - lastActionMillis;
        }
        lastActionMillis = now;
        totalEarned += money;
        totalXp += xp;
        actions++;
        actionCounts.merge(action, 1L, Long::sum);
    }

    /** Adds money to the given epoch day; a new day starts again from zero. */
    public synchronized void addDailyEarned(long epochDay, double money) {
        if (day != epochDay) {
            day = epochDay;
            dailyEarned = 0;
        }
        dailyEarned += money;
    }

    public synchronized double getDailyEarned(long epochDay) {
        return day == epochDay ? dailyEarned : 0;
    }

    /** The action done most often, or null before the first one. */
    public String topAction() {
        return actionCounts.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }

    public synchronized double getTotalEarned() { return totalEarned; }
    public synchronized double getTotalXp() { return totalXp; }
    public synchronized long getActions() { return actions; }
    public synchronized long getSecondsWorked() { return workedMillis / 1000L; }
    public Map<String, Long> getActionCounts() { return actionCounts; }
}
