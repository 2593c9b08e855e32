/*
 * Holds one custom item definition from the custom-items config: base material, display name with
 * color codes, custom model data and lore.
 */
package com.melvarix.loot;

import java.util.List;

import org.bukkit.Material;

public class CustomItem {

    private final Material material;
    private final String displayName;
    private final int customModelData;
    /**
     * Raw lines with color codes; CustomItemManager colorizes them when building a stack.
     */
    private final List<String> lore;

    public CustomItem(Material material, String displayName, int customModelData, List<String> lore) {
        this.material = material;
        this.displayName = displayName;
        this.customModelData = customModelData;
        this.lore = lore;
    }

    public Material getMaterial() {
        return material;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public List<String> getLore() {
        return lore;
    }
}
