/*
 * One possible drop of a nexus mob type: either a vanilla material or a custom item id, with a
 * chance and a stack size.
 */
package com.melvarix.models;

import org.bukkit.Material;

public class LootDrop {
    private final Material material;
    private final String customItemId;
    private final double chance;
    private final int amount;

    public LootDrop(Material material, String customItemId, double chance, int amount) {
        this.material = material;
        this.customItemId = customItemId;
        // Compared against a roll in [0, 1): 0.25 drops about a quarter of the time, 1.0 or more
        // always, 0 or less never.
        this.chance = chance;
        this.amount = amount;
    }

    public boolean isCustomItemDrop() {
        return customItemId != null;
    }

    public String getCustomItemId() {
        return customItemId;
    }

    public Material getMaterial() {
        return material;
    }

    public double getChance() {
        return chance;
    }

    public int getAmount() {
        return amount;
    }
}
