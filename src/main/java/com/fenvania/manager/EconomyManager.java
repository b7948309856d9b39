/*
 * Pays and charges players through one of two backends that each job picks by name: vanilla
 * experience points on an online player, or the economy that Vault registers as a service. The
 * deposit, withdraw and format methods all switch on the same backend string, where null means
 * Vault. The Vault provider is cached after the first successful lookup. When Vault has no
 * provider, payouts fail and the server and player are told through the shared missing-economy
 * path.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Pays and charges players. A job's {@code economy} key picks the backend: "exp" uses vanilla
 * experience points, anything else (or none) the Vault economy.
 */
public class EconomyManager {

    private static final String EXP = "exp";

    private final FenvaNiaPlugin plugin;
    /**
     * Holds the players already told that no economy exists; this class never clears it, so each
     * player hears it at most once.
     */
    private final Set<UUID> warned = ConcurrentHashMap.newKeySet();
    private volatile Economy economy;
    private volatile boolean loggedMissing;

    public EconomyManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** The Vault economy, looked up on first use and again while none is registered. */
    private Economy vault() {
        Economy current = economy;
        if (current == null) {
            try {
                RegisteredServiceProvider<Economy> provider =
                        plugin.getServer().getServicesManager().getRegistration(Economy.class);
                if (provider != null) {
                    // Caching the provider in the volatile field lets later calls skip the service
                    // lookup; while it stays null, every call retries.
                    current = economy = provider.getProvider();
                }
            } catch (NoClassDefFoundError e) {
                // Vault is not installed.
            }
        }
        return current;
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        return deposit(player, amount, null);
    }

    public boolean deposit(OfflinePlayer player, double amount, String backend) {
        // Zero or negative amounts count as success and change nothing, so a deposit of 0 returns
        // true.
        if (amount <= 0) {
            return true;
        }
        if (EXP.equals(backend)) {
            Player online = player.getPlayer();
            if (online == null) {
                return false;
            }
            // Experience is paid in whole points, so 2.5 is rounded to 3 and 2.4 to 2.
            online.giveExp((int) Math.round(amount));
            return true;
        }
        Economy vault = vault();
        if (vault == null) {
            missing(player);
            return false;
        }
        return vault.depositPlayer(player, amount).transactionSuccess();
    }

    /** Takes the amount if the player has it; false (and nothing taken) otherwise. */
    public boolean withdraw(OfflinePlayer player, double amount, String backend) {
        if (amount <= 0) {
            return true;
        }
        if (EXP.equals(backend)) {
            Player online = player.getPlayer();
            // The amount is rounded before the balance check, so 4.4 needs and takes 4 points; an
            // offline player cannot pay in XP.
            int points = (int) Math.round(amount);
            if (online == null || online.getTotalExperience() < points) {
                return false;
            }
            online.giveExp(-points);
            return true;
        }
        Economy vault = vault();
        if (vault == null) {
            missing(player);
            return false;
        }
        // Checking has first means a short balance returns false without calling withdrawPlayer.
        return vault.has(player, amount) && vault.withdrawPlayer(player, amount).transactionSuccess();
    }

    public String format(double amount) {
        return format(amount, null);
    }

    public String format(double amount, String backend) {
        if (EXP.equals(backend)) {
            return Math.round(amount) + " XP";
        }
        Economy vault = vault();
        // Without Vault, amounts use two decimals with a dot in every locale, e.g. 1234.5 becomes
        // "1234.50".
        return vault != null ? vault.format(amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    /** Logs the missing economy once, and tells each affected online player once. */
    private void missing(OfflinePlayer player) {
        if (!loggedMissing) {
            loggedMissing = true;
            plugin.getLogger().warning("No Vault economy is registered; money payouts are skipped.");
        }
        Player online = player.getPlayer();
        // Set.add returns false for an already warned player, which is what limits the message to
        // one per player.
        if (online != null && warned.add(online.getUniqueId())) {
            plugin.getMessageManager().send(online, "general.economy-missing");
        }
    }
}
