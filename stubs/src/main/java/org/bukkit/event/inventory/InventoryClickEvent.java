// Stand-in for the Paper API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final Inventory inventory;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, int slot) { this.who = who; this.inventory = inventory; this.slot = slot; }
    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return inventory; }
    public int getRawSlot() { return slot; }
    /**
     * Raw slot here; Bukkit maps lower-inventory raw slots to that inventory's own index.
     */
    public int getSlot() { return slot; }
    public ItemStack getCurrentItem() { return inventory.getItem(slot); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
