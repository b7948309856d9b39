package com.fenvania.model;

/**
 * Progress of one handed-out quest towards its rolled target amount.
 */
public class QuestProgress {

    private final String questId;
    private final int target;
    private volatile int progress;
    private volatile boolean claimed;

    public QuestProgress(String questId, int target) {
        this.questId = questId;
        this.target = target;
    }

    /** Adds to the progress, capped at the target. */
    public synchronized void addProgress(int amount) {
        progress = Math.min(target, progress + amount);
    }

    public boolean isComplete() { return progress >= target; }
    public String getQuestId() { return questId; }
    public int getTarget() { return target; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isClaimed() { return claimed; }
    public void setClaimed(boolean claimed) { this.claimed = claimed; }
}
