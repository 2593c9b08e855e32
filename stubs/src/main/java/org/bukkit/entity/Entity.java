// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.*;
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
    private final Set<String> tags = new HashSet<>();
    protected boolean dead, removed;

    public Entity(EntityType type, Location l, UUID id) {
        this.type = type; this.id = id; location = l.clone(); number = ++l.getWorld().lastId;
        l.getWorld().entities.put(id, this);
    }

    public UUID getUniqueId() { return id; }
    public int getEntityId() { return number; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * This stub always succeeds, while Paper can refuse to teleport, for example an entity that
     * carries passengers.
     */
    public boolean teleport(Location l) { location = l.clone(); return true; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isCustomNameVisible() { return nameVisible; }
    public void setCustomNameVisible(boolean visible) { nameVisible = visible; }
    public String getName() { return customName != null ? customName : type.name().charAt(0) + type.name().substring(1).toLowerCase().replace('_', ' '); }
    public boolean isValid() { return !dead && !removed; }
    public boolean isDead() { return dead || removed; }
    public void remove() { removed = true; getWorld().entities.remove(id); }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public boolean isInvulnerable() { return invulnerable; }
    /**
     * Gravity is ignored here, unlike Paper, where false stops the entity from falling.
     */
    public void setGravity(boolean gravity) { }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
}
