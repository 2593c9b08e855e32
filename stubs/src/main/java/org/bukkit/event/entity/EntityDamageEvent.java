// Stand-in for the Paper API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.*;

public class EntityDamageEvent extends Event implements Cancellable {
    private final Entity entity;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity entity, double damage) { this.entity = entity; this.damage = damage; }
    public Entity getEntity() { return entity; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    /**
     * This returns the raw damage unchanged, while Paper subtracts armor and other modifiers.
     */
    public double getFinalDamage() { return damage; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
