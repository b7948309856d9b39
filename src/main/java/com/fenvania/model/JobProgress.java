package com.fenvania.model;

/**
 * Level, XP towards the next level and prestige tier of one player in one job.
 */
public class JobProgress {

    private volatile int level;
    private volatile double xp;
    private volatile int prestige;

    public JobProgress(int level, double xp, int prestige) {
        this.level = level;
        this.xp = xp;
        this.prestige = prestige;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getXp() {
        return xp;
    }

    public void setXp(double xp) {
        this.xp = xp;
    }

    public int getPrestige() {
        return prestige;
    }

    public void setPrestige(int prestige) {
        this.prestige = prestige;
    }
}
