// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, STRENGTH, BLINDNESS, REGENERATION, RESISTANCE
}
