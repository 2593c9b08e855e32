// Stand-in for the Paper API.
package org.bukkit;

public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, OAK_PLANKS, GLASS, CHEST, BLUE_ICE, IRON_INGOT, IRON_NUGGET, GOLD_INGOT, DIAMOND, EMERALD,
    NETHER_STAR, BONE, PRISMARINE_SHARD, SOUL_LANTERN, ROTTEN_FLESH, BLAZE_ROD, ENDER_PEARL, PAPER, BOOK, PLAYER_HEAD, ZOMBIE_HEAD,
    SKELETON_SKULL, WITHER_SKELETON_SKULL, DIAMOND_SWORD, IRON_SWORD, NETHERITE_SWORD, EXPERIENCE_BOTTLE, TOTEM_OF_UNDYING,
    ARMOR_STAND, BARRIER;

    public static Material matchMaterial(String name) {
        // Only spaces become _; Bukkit also handles other whitespace and symbols.
        String n = name.toUpperCase(java.util.Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material m : values()) if (m.name().equals(n)) return m;
        return null;
    }
}
