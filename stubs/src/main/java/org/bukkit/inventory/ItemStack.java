// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Never null here, even for air, where Bukkit's getItemMeta returns null.
     */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta m) { meta = m == null ? null : m.clone(); return true; }
    public boolean hasItemMeta() { return !getItemMeta().equals(new ItemMeta()); }
    public boolean isSimilar(ItemStack o) { return o != null && type == o.type && Objects.equals(getItemMeta(), o.getItemMeta()); }
    public ItemStack clone() { ItemStack c = new ItemStack(type, amount); c.setItemMeta(meta); return c; }
}
