// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.inventory.*;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    public Inventory open;

    public HumanEntity(EntityType type, Location l, UUID id) { super(type, l, id); }
    public PlayerInventory getInventory() { return inventory; }
    public void openInventory(Inventory inv) { open = inv; Bukkit.getServer().printInventory("[" + getName() + "] opened inventory: " + inv.title, inv); }
    /**
     * No close event fires here, unlike Paper.
     */
    public void closeInventory() { open = null; }
}
