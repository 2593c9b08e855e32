// Stand-in for the Paper API.
package org.bukkit.inventory.meta;

import java.util.*;

public class ItemMeta {
    private String name;
    private List<String> lore;
    private Integer model;

    public String getDisplayName() { return name; }
    public void setDisplayName(String name) { this.name = name; }
    public boolean hasDisplayName() { return name != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public void setCustomModelData(Integer data) { model = data; }
    public int getCustomModelData() { return model; }
    public boolean hasCustomModelData() { return model != null; }
    public ItemMeta clone() { ItemMeta m = new ItemMeta(); m.name = name; m.setLore(lore); m.model = model; return m; }
    public boolean equals(Object o) { return o instanceof ItemMeta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore) && Objects.equals(model, m.model); }
    public int hashCode() { return Objects.hash(name, lore, model); }
}
