// Stand-in for the Paper API.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends Event {
    private final LivingEntity entity;
    private final List<ItemStack> drops;

    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) { this.entity = entity; this.drops = drops; }
    public LivingEntity getEntity() { return entity; }
    public List<ItemStack> getDrops() { return drops; }
}
