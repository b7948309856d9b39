package com.fenvania.gui;

import com.fenvania.FenvaNiaPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/** Routes clicks in the plug-in's menus to the screen that owns them; items never move. */
public class GuiListener implements Listener {

    private final FenvaNiaPlugin plugin;

    public GuiListener(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof GuiHolder holder)) {
            return;
        }
        // Every click is cancelled while a menu is open, also in the player's own inventory, so
        // shift-clicks cannot move items into the menu. Only clicks in the menu itself act.
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player player && top.equals(event.getClickedInventory())) {
            holder.onClick(plugin, player, event);
        }
    }
}
