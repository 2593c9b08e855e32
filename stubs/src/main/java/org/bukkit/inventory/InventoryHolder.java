// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
