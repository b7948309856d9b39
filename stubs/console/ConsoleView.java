// Stand-in for the server's inventory views (org.bukkit.inventory.InventoryView), for the console server only.
package console;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Top inventory (raw slots 0..size-1) above the player's storage (27 slots) and hotbar (9 slots). */
record ConsoleView(Inventory top, Inventory bottom, HumanEntity player, InventoryType type, String title) implements InventoryView {
    @Override
    public Inventory getTopInventory() { return top; }

    @Override
    public Inventory getBottomInventory() { return bottom; }

    @Override
    public HumanEntity getPlayer() { return player; }

    @Override
    public InventoryType getType() { return type; }

    @Override
    public String getTitle() { return title; }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top;
        return rawSlot < top.getSize() + 36 ? bottom : null;
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }

    @Override
    public void close() { player.closeInventory(); }
}
