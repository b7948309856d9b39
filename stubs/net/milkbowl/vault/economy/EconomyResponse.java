// Stand-in for the Vault economy API (net.milkbowl.vault.economy.EconomyResponse), for the console server only.
package net.milkbowl.vault.economy;

/** Outcome of an economy transaction. */
public class EconomyResponse {
    /** Whether a transaction worked. */
    public enum ResponseType { SUCCESS, FAILURE, NOT_IMPLEMENTED }

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() { return type == ResponseType.SUCCESS; }
}
