/*
 * Holds one player's job state in memory: progress in joined and archived jobs, owned perk levels
 * per job, statistics and current quests. Scalar fields cover the income window, the last job
 * change, notifications, locale and the quest day and week values. The getters return the live
 * maps, so callers change the stored state directly, and PlayerJobRepository saves and reloads all
 * of it.
 */
package com.fenvania.model;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything stored per player: joined and archived jobs, perks, statistics, quests, the income
 * window and personal settings. The maps are concurrent, because saves read them off the main
 * thread.
 */
public class PlayerJobData {

    private final UUID uuid;
    /**
     * Joined jobs by job id; the repository stores these as rows of the jobs table.
     */
    private final Map<String, JobProgress> jobs = new ConcurrentHashMap<>();
    /**
     * Progress kept for jobs no longer joined, saved in the JSON part of the player row.
     */
    private final Map<String, JobProgress> archived = new ConcurrentHashMap<>();
    /** job id -> (perk id -> owned level). */
    private final Map<String, Map<String, Integer>> perks = new ConcurrentHashMap<>();
    private final Map<String, JobStats> stats = new ConcurrentHashMap<>();
    /** quest id -> progress of the quests currently handed out. */
    private final Map<String, QuestProgress> quests = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds; zero when never set or never stored.
     */
    private volatile long lastJobChangeMillis;
    private volatile long incomeWindowStartMillis;
    private volatile double incomeInWindow;
    /**
     * True unless turned off, matching the table default of 1.
     */
    private volatile boolean notifyEnabled = true;
    private volatile String locale;
    private volatile long questDay;
    private volatile long questWeek;

    public PlayerJobData(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }

    /**
     * The live map, not a copy; the repository iterates it while saving.
     */
    public Map<String, JobProgress> getJobs() { return jobs; }
    public boolean hasJob(String jobId) { return jobs.containsKey(jobId); }
    public JobProgress getProgress(String jobId) { return jobs.get(jobId); }
    public void putProgress(String jobId, JobProgress progress) { jobs.put(jobId, progress); }
    public void removeJob(String jobId) { jobs.remove(jobId); }

    public Map<String, JobProgress> getArchived() { return archived; }
    public JobProgress getArchivedProgress(String jobId) { return archived.get(jobId); }
    public void putArchived(String jobId, JobProgress progress) { archived.put(jobId, progress); }
    public void removeArchived(String jobId) { archived.remove(jobId); }

    public Map<String, Map<String, Integer>> getPerks() { return perks; }

    public int getPerkLevel(String jobId, String perkId) {
        Map<String, Integer> owned = perks.get(jobId);
        // Zero when the job has no perk map or the perk is absent from it.
        return owned == null ? 0 : owned.getOrDefault(perkId, 0);
    }

    public void setPerkLevel(String jobId, String perkId, int level) {
        // Creates the job's inner map as a concurrent map on first use, like the outer one.
        perks.computeIfAbsent(jobId, id -> new ConcurrentHashMap<>()).put(perkId, level);
    }

    /** Creates empty statistics for a job on first access. */
    public JobStats getStats(String jobId) { return stats.computeIfAbsent(jobId, id -> new JobStats()); }
    public Map<String, JobStats> getAllStats() { return stats; }

    public Map<String, QuestProgress> getQuests() { return quests; }
    public long getQuestDay() { return questDay; }
    public void setQuestDay(long questDay) { this.questDay = questDay; }
    public long getQuestWeek() { return questWeek; }
    public void setQuestWeek(long questWeek) { this.questWeek = questWeek; }

    public long getLastJobChangeMillis() { return lastJobChangeMillis; }
    public void setLastJobChangeMillis(long millis) { this.lastJobChangeMillis = millis; }

    public long getIncomeWindowStartMillis() { return incomeWindowStartMillis; }
    public void setIncomeWindowStartMillis(long millis) { this.incomeWindowStartMillis = millis; }
    public double getIncomeInWindow() { return incomeInWindow; }
    public void setIncomeInWindow(double amount) { this.incomeInWindow = amount; }
    /**
     * Synchronized because += on a volatile is a read followed by a write; two concurrent calls
     * here cannot lose an amount.
     */
    public synchronized void addIncomeInWindow(double amount) { this.incomeInWindow += amount; }

    public boolean isNotifyEnabled() { return notifyEnabled; }
    public void setNotifyEnabled(boolean notifyEnabled) { this.notifyEnabled = notifyEnabled; }
    /** Chosen message locale in lower case, or null to use the default. */
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
}
