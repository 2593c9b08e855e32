// Stand-in for the Paper API.
package org.bukkit.event.inventory;

import org.bukkit.event.*;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends Event implements Cancellable {
    private final Inventory inventory;
    private boolean cancelled;

    public InventoryDragEvent(Inventory inventory) { this.inventory = inventory; }
    public Inventory getInventory() { return inventory; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
