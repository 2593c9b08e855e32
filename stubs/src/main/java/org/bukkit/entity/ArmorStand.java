// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    private boolean visible = true;

    public ArmorStand(Location l) { super(EntityType.ARMOR_STAND, l, UUID.randomUUID()); }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    /**
     * The marker flag is ignored here, while Paper stores it and applies it.
     */
    public void setMarker(boolean marker) { }
}
