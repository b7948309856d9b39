// Stand-in for the Bukkit server API (org.bukkit.event.inventory.InventoryInteractEvent), for the console server only.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/** A player acts on an inventory; cancelling denies the result. */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private Result result = Result.DEFAULT;

    public InventoryInteractEvent(InventoryView transaction) { super(transaction); }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }

    public void setResult(Result newResult) { result = newResult; }

    public Result getResult() { return result; }

    @Override
    public boolean isCancelled() { return result == Result.DENY; }

    @Override
    public void setCancelled(boolean toCancel) { result = toCancel ? Result.DENY : Result.DEFAULT; }
}
