package com.fenvania.model;

import com.fenvania.api.ActionType;

import java.util.List;

import org.bukkit.Material;

/**
 * Quest template from the pool: the action and targets to count, the range the target amount is
 * rolled from, the rewards, and whether it runs per day or per week.
 */
public class Quest {

    private final String id;
    private final String jobId;
    private final ActionType actionType;
    private final List<String> targets;
    private final String displayName;
    private final Material icon;
    private final int minAmount;
    private final int maxAmount;
    private final double rewardMoney;
    private final double rewardXp;
    private final List<String> rewardCommands;
    private final int requiredLevel;
    private final boolean weekly;

    public Quest(String id, String jobId, ActionType actionType, List<String> targets, String displayName,
                 Material icon, int minAmount, int maxAmount, double rewardMoney, double rewardXp,
                 List<String> rewardCommands, int requiredLevel, boolean weekly) {
        this.id = id;
        this.jobId = jobId;
        this.actionType = actionType;
        this.targets = targets;
        this.displayName = displayName;
        this.icon = icon;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.rewardMoney = rewardMoney;
        this.rewardXp = rewardXp;
        this.rewardCommands = rewardCommands;
        this.requiredLevel = requiredLevel;
        this.weekly = weekly;
    }

    public String getId() { return id; }
    public String getJobId() { return jobId; }
    public ActionType getActionType() { return actionType; }
    /** Target keys as written in the pool; an empty list counts every target. */
    public List<String> getTargets() { return targets; }
    public String getDisplayName() { return displayName; }
    public Material getIcon() { return icon; }
    public int getMinAmount() { return minAmount; }
    public int getMaxAmount() { return maxAmount; }
    public double getRewardMoney() { return rewardMoney; }
    public double getRewardXp() { return rewardXp; }
    public List<String> getRewardCommands() { return rewardCommands; }
    public int getRequiredLevel() { return requiredLevel; }
    public boolean isWeekly() { return weekly; }
}
