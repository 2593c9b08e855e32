/*
 * Pairs a material with a custom model data number, the two values ModelManager reads for each
 * mob-models entry.
 */
package com.melvarix.resourcepack;

import org.bukkit.Material;

public class MobModel {

    private final Material material;
    private final int customModelData;

    public MobModel(Material material, int customModelData) {
        this.material = material;
        this.customModelData = customModelData;
    }

    public Material getMaterial() {
        return material;
    }

    public int getCustomModelData() {
        return customModelData;
    }
}
