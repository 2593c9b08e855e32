// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id;
    private final int number;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private String customName;
    private boolean nameVisible, invulnerable;
    protected boolean dead, removed;

    public Entity(EntityType type, Location l, UUID id) {
        this.type = type;
        this.id = id;
        location = l.clone();
        number = ++l.getWorld().lastId;
        l.getWorld().entities.put(id, this);
    }

    public UUID getUniqueId() { return id; }
    public int getEntityId() { return number; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean teleport(Location l) { location = l.clone(); return true; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isCustomNameVisible() { return nameVisible; }
    public void setCustomNameVisible(boolean visible) { nameVisible = visible; }

    public String getName() {
        if (customName != null) return customName;
        StringBuilder b = new StringBuilder();
        for (String w : type.name().split("_")) b.append(b.length() > 0 ? " " : "").append(w.charAt(0)).append(w.substring(1).toLowerCase());
        return b.toString();
    }

    public boolean isValid() { return !dead && !removed; }
    public boolean isDead() { return dead || removed; }
    public void remove() { removed = true; getWorld().entities.remove(id); }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setGravity(boolean gravity) { }
}
