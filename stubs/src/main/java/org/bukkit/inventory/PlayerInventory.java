// Stand-in for the Paper API.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    /**
     * 36 storage slots only; Bukkit adds armor and offhand.
     */
    public PlayerInventory(InventoryHolder owner) { super(owner, 36, "Inventory"); }
}
