package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionType;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Payout balancing. Diminishing returns: past {@code balance.diminishing.free-actions} paid actions
 * in one job within a window, each further action pays {@code step} less, down to a floor. Market
 * prices: every action target has a server-wide volume that halves every half-life; targets done
 * more than the average pay less, rarer ones more, within configured bounds.
 */
public class BalanceManager {

    private final FenvaNiaPlugin plugin;
    /** "uuid:job" -> {window start millis, actions in window}. */
    private final Map<String, long[]> windows = new ConcurrentHashMap<>();
    /** "TYPE:KEY" -> {decayed volume, millis of last update}. */
    private final Map<String, double[]> volumes = new ConcurrentHashMap<>();
    /** Decayed sum of all volumes, with the same half-life. */
    private final double[] total = {0, 0};

    public BalanceManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public double diminishingFactor(UUID uuid, String jobId) {
        FileConfiguration config = plugin.getConfig();
        if (!config.getBoolean("balance.diminishing.enabled", true)) {
            return 1.0;
        }
        long[] window = windows.get(uuid + ":" + jobId);
        long windowMillis = config.getLong("balance.diminishing.window-seconds", 300L) * 1000L;
        if (window == null || System.currentTimeMillis() - window[0] >= windowMillis) {
            return 1.0;
        }
        long over = window[1] - config.getLong("balance.diminishing.free-actions", 300L);
        if (over <= 0) {
            return 1.0;
        }
        return Math.max(config.getDouble("balance.diminishing.min-factor", 0.2),
                1.0 - over * config.getDouble("balance.diminishing.step", 0.002));
    }

    /** Counts one paid action of the player in the job towards diminishing returns. */
    public void recordPlayerAction(UUID uuid, String jobId) {
        long windowMillis = plugin.getConfig().getLong("balance.diminishing.window-seconds", 300L) * 1000L;
        long now = System.currentTimeMillis();
        windows.compute(uuid + ":" + jobId, (k, window) -> {
            if (window == null || now - window[0] >= windowMillis) {
                return new long[]{now, 1};
            }
            window[1]++;
            return window;
        });
    }

    /** Market factor of an action target; 1.0 while market prices are off. */
    public double priceFactor(ActionType type, String key) {
        FileConfiguration config = plugin.getConfig();
        if (!config.getBoolean("balance.market.enabled", false) || volumes.isEmpty()) {
            return 1.0;
        }
        long now = System.currentTimeMillis();
        double[] entry = volumes.get(type.name() + ":" + key.toUpperCase(Locale.ROOT));
        double volume = entry == null ? 0 : decayed(entry, now);
        double mean;
        synchronized (total) {
            mean = decayed(total, now) / volumes.size();
        }
        double smoothing = config.getDouble("balance.market.smoothing", 100.0);
        double factor = (mean + smoothing) / (volume + smoothing);
        return Math.max(config.getDouble("balance.market.min-factor", 0.5),
                Math.min(config.getDouble("balance.market.max-factor", 1.5), factor));
    }

    /** Adds a paid action to the target's server-wide volume. */
    public void recordMarketAction(ActionType type, String key, int amount) {
        if (!plugin.getConfig().getBoolean("balance.market.enabled", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        volumes.compute(type.name() + ":" + key.toUpperCase(Locale.ROOT), (k, entry) -> {
            double[] next = entry == null ? new double[]{0, now} : entry;
            next[0] = decayed(next, now) + amount;
            next[1] = now;
            return next;
        });
        synchronized (total) {
            total[0] = decayed(total, now) + amount;
            total[1] = now;
        }
    }

    private double decayed(double[] entry, long now) {
        double halfLife = plugin.getConfig().getDouble("balance.market.half-life-minutes", 60.0) * 60_000.0;
        return halfLife <= 0 ? entry[0] : entry[0] * Math.pow(0.5, (now - entry[1]) / halfLife);
    }

    public void forget(UUID uuid) {
        String prefix = uuid + ":";
        windows.keySet().removeIf(key -> key.startsWith(prefix));
    }
}
