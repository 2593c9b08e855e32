// Stand-in for the Paper API.
package org.bukkit.attribute;

public enum Attribute {
    /**
     * Base values here ignore entity type.
     */
    MAX_HEALTH(20), ATTACK_DAMAGE(2), ARMOR(0), ATTACK_SPEED(4), MOVEMENT_SPEED(0.25);

    final double base;

    Attribute(double base) { this.base = base; }
}
