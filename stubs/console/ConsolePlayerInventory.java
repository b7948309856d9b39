// Stand-in for the server's player inventory (org.bukkit.inventory.PlayerInventory), for the console server only.
package console;

import java.util.Arrays;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots: 0-8 hotbar, 9-35 storage, 36-39 boots/leggings/chestplate/helmet, 40 off hand. */
final class ConsolePlayerInventory extends ConsoleInventory implements PlayerInventory {
    private final HumanEntity owner;
    private int heldSlot;

    ConsolePlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
        this.owner = owner;
    }

    @Override
    protected int storageSize() { return 36; }

    @Override
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }

    @Override
    public ItemStack getItemInMainHand() { return orAir(items[heldSlot]); }

    @Override
    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    @Override
    public ItemStack getItemInOffHand() { return orAir(items[40]); }

    @Override
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }

    @Override
    public int getHeldItemSlot() { return heldSlot; }

    /**
     * Any int is stored, where Bukkit throws IllegalArgumentException outside 0-8; later main-hand
     * calls then read that raw slot.
     */
    @Override
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    @Override
    public HumanEntity getHolder() { return owner; }

    /** Empty hands hold AIR, as on a real server. */
    private static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item; }
}
