package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Base of every plug-in menu: owns the inventory, so GuiListener can find the screen behind a click. */
public abstract class GuiHolder implements InventoryHolder {

    private Inventory inventory;

    /** Creates this screen's inventory; the title may carry '&' colour codes. */
    protected Inventory create(int size, String title) {
        inventory = Bukkit.createInventory(this, size, MessageManager.colorize(title));
        return inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Opens this screen's inventory for the player. */
    public void open(Player player) {
        player.openInventory(inventory);
    }

    /** Handles a click inside this screen's own (top) inventory; the event is already cancelled. */
    public abstract void onClick(FenvaNiaPlugin plugin, Player player, InventoryClickEvent event);

    protected static ItemStack icon(Material material, String name, String... lore) {
        return icon(material, name, Arrays.asList(lore));
    }

    /** An item with a coloured display name and lore. */
    protected static ItemStack icon(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material == null ? Material.PAPER : material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageManager.colorize(name));
            List<String> lines = new ArrayList<>();
            for (String line : lore) {
                lines.add(MessageManager.colorize(line));
            }
            meta.setLore(lines);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** A bar of {@code length} cells, green for the done share of value/max and grey for the rest. */
    protected static String progressBar(double value, double max, int length) {
        int done = max <= 0 ? length : (int) Math.max(0, Math.min(length, Math.floor(value / max * length)));
        return "&a" + "|".repeat(done) + "&7" + "|".repeat(length - done);
    }
}
