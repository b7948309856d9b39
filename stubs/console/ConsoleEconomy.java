// Stand-in for a Vault economy provider (net.milkbowl.vault.economy.Economy), for the console server only.
package console;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

/** In-memory economy: one balance per player id, starting at 0. */
final class ConsoleEconomy implements Economy {
    /**
     * Balances are kept only in this map, and nothing here saves them.
     */
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override
    public boolean isEnabled() { return true; }

    @Override
    public String getName() { return "ConsoleEconomy"; }

    @Override
    public String format(double amount) { return "$" + String.format(Locale.ROOT, "%,.2f", amount); }

    @Override
    public String currencyNamePlural() { return "dollars"; }

    @Override
    public String currencyNameSingular() { return "dollar"; }

    @Override
    public boolean hasAccount(OfflinePlayer player) { return balances.containsKey(player.getUniqueId()); }

    @Override
    public boolean createPlayerAccount(OfflinePlayer player) { return balances.putIfAbsent(player.getUniqueId(), 0.0) == null; }

    @Override
    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    @Override
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
        if (balance < amount) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }
}
