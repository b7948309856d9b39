/*
 * Decides whether an item stack counts as a configured boost item and for which jobs, and carries
 * the money and XP multipliers and the slot the item must occupy. matches checks the material
 * first, then the optional name and lore filters, using a substring test that ignores colour and
 * case.
 */
package com.fenvania.model;

import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item that multiplies money and XP while it is held or worn. Name and lore filters match
 * case-insensitively against the text without colour codes.
 */
public class BoostItem {

    public enum Slot { HAND, OFFHAND, ARMOR, ANY }

    private final String id;
    private final Material material;
    private final String nameContains;
    private final String loreContains;
    private final Slot slot;
    private final List<String> jobIds;
    private final double moneyMultiplier;
    private final double xpMultiplier;

    public BoostItem(String id, Material material, String nameContains, String loreContains, Slot slot,
                     List<String> jobIds, double moneyMultiplier, double xpMultiplier) {
        this.id = id;
        this.material = material;
        this.nameContains = nameContains;
        this.loreContains = loreContains;
        this.slot = slot;
        this.jobIds = jobIds;
        this.moneyMultiplier = moneyMultiplier;
        this.xpMultiplier = xpMultiplier;
    }

    /** An empty job list applies to every job. */
    public boolean appliesTo(String jobId) {
        return jobIds.isEmpty() || jobIds.contains(jobId);
    }

    public boolean matches(ItemStack item) {
        // Null items and any other material fail before the meta is read.
        if (item == null || item.getType() != material) {
            return false;
        }
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        // A name filter needs a display name, so items without meta or without a name fail it.
        if (nameContains != null && (meta == null || !meta.hasDisplayName()
                || !contains(meta.getDisplayName(), nameContains))) {
            return false;
        }
        // A null lore filter passes; otherwise at least one lore line must contain it.
        return loreContains == null || meta != null && meta.hasLore()
                && meta.getLore().stream().anyMatch(line -> contains(line, loreContains));
    }

    private static boolean contains(String text, String part) {
        // Both sides get &-codes turned into colour codes and then stripped, so a filter of
        // "&6Lucky" matches a name shown as "§aLUCKY Pick".
        String plain = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));
        String wanted = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', part));
        return plain.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
    }

    public String getId() { return id; }
    public Slot getSlot() { return slot; }
    public double getMoneyMultiplier() { return moneyMultiplier; }
    public double getXpMultiplier() { return xpMultiplier; }
}
