package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

/**
 * The timed server boost that {@code /jobs admin boost} writes under {@code multipliers.boost}: while
 * it runs, it multiplies money and XP of the listed jobs (all jobs when the list is empty).
 */
public class BoostManager {

    private final FenvaNiaPlugin plugin;

    public BoostManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public double moneyMultiplier(String jobId) {
        return multiplier(jobId);
    }

    public double xpMultiplier(String jobId) {
        return multiplier(jobId);
    }

    private double multiplier(String jobId) {
        ConfigManager config = plugin.getConfigManager();
        if (!config.isBoostActive()
                || (!config.getBoostJobs().isEmpty() && !config.getBoostJobs().contains(jobId))) {
            return 1.0;
        }
        return Math.max(0.0, config.getBoostMultiplier());
    }
}
