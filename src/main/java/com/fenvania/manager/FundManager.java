package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The server job fund: {@code fund.tax-percent} of every job payout goes into it, and admins pay
 * players out of it. The balance is kept in fund.yml, written every minute while it changed and
 * on {@link #shutdown()}.
 */
public class FundManager {

    private static final long SAVE_PERIOD = 20L * 60;

    private final FenvaNiaPlugin plugin;
    private double balance;
    private boolean loaded;
    private boolean dirty;
    private boolean saving;

    public FundManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    private File file() {
        return new File(plugin.getDataFolder(), "fund.yml");
    }

    private void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            balance = YamlConfiguration.loadConfiguration(file()).getDouble("balance", 0.0);
        }
    }

    public synchronized double getBalance() {
        ensureLoaded();
        return balance;
    }

    /** Takes the amount out of the fund; false (and nothing taken) if it holds less. */
    public synchronized boolean take(double amount) {
        ensureLoaded();
        if (amount < 0 || amount > balance) {
            return false;
        }
        change(-amount);
        return true;
    }

    public synchronized void add(double amount) {
        ensureLoaded();
        change(amount);
    }

    /** Moves the tax share of a payout into the fund and returns what the player keeps. */
    public synchronized double applyTax(double money) {
        double percent = plugin.getConfig().getDouble("fund.tax-percent", 0.0);
        if (money <= 0 || percent <= 0) {
            return money;
        }
        ensureLoaded();
        double tax = money * Math.min(100.0, percent) / 100.0;
        change(tax);
        return money - tax;
    }

    private void change(double amount) {
        balance += amount;
        dirty = true;
        if (!saving) {
            saving = true;
            plugin.getScheduler().runGlobalTimer(() -> plugin.getScheduler().runAsync(this::save), SAVE_PERIOD, SAVE_PERIOD);
        }
    }

    /** Writes the balance now if it changed. */
    public void shutdown() {
        save();
    }

    private synchronized void save() {
        if (!dirty) {
            return;
        }
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("balance", balance);
        try {
            yaml.save(file());
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save fund.yml", e);
        }
    }
}
