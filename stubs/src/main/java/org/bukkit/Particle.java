// Stand-in for the Paper API.
package org.bukkit;

public enum Particle {
    EXPLOSION_EMITTER, EXPLOSION, REVERSE_PORTAL, PORTAL, WITCH, TRIAL_SPAWNER_DETECTION, END_ROD, ENCHANT, ANGRY_VILLAGER, CLOUD, WAX_OFF,
    SOUL_FIRE_FLAME, SOUL, DUST, DAMAGE_INDICATOR, CRIT, ELECTRIC_SPARK, HEART;

    public static class DustOptions {
        /**
         * Drops color and size, unlike Bukkit.
         */
        public DustOptions(Color color, float size) { }
    }
}
