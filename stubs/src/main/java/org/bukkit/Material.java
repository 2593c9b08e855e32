// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, OAK_PLANKS, GLASS, CHEST, BLUE_ICE, IRON_INGOT, IRON_NUGGET, GOLD_INGOT, DIAMOND, EMERALD,
    NETHER_STAR, BONE, PRISMARINE_SHARD, SOUL_LANTERN, ROTTEN_FLESH, BLAZE_ROD, ENDER_PEARL(16), PAPER, BOOK, PLAYER_HEAD, ZOMBIE_HEAD,
    SKELETON_SKULL, WITHER_SKELETON_SKULL, DIAMOND_SWORD(1), IRON_SWORD(1), NETHERITE_SWORD(1), EXPERIENCE_BOTTLE, TOTEM_OF_UNDYING(1),
    ARMOR_STAND(16), BARRIER;

    private final int maxStack;

    Material() { this(64); }
    Material(int maxStack) { this.maxStack = maxStack; }
    public int getMaxStackSize() { return maxStack; }

    public static Material matchMaterial(String name) {
        String n = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material m : values()) if (m.name().equals(n)) return m;
        return null;
    }
}
