// Stand-in for the Vault economy API (net.milkbowl.vault.economy.Economy), for the console server only.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy provider. */
public interface Economy {
    boolean isEnabled();

    String getName();

    String format(double amount);

    String currencyNamePlural();

    String currencyNameSingular();

    boolean hasAccount(OfflinePlayer player);

    boolean createPlayerAccount(OfflinePlayer player);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
