/*
 * Holds one kind of nexus mob: its id, the entity type it is built on, its display name, maximum
 * health and loot list. The fields are set once by the constructor and only read through getters.
 */
package com.melvarix.models;

import java.util.List;

import org.bukkit.entity.EntityType;

public class NexusMobType {
    private final String id;
    private final EntityType baseEntity;
    private final String displayName;
    private final double maxHealth;
    /**
     * The list is kept as passed in and returned as is by getDrops.
     */
    private final List<LootDrop> drops;

    public NexusMobType(String id, EntityType baseEntity, String displayName, double maxHealth, List<LootDrop> drops) {
        this.id = id;
        this.baseEntity = baseEntity;
        this.displayName = displayName;
        this.maxHealth = maxHealth;
        this.drops = drops;
    }

    public String getId() {
        return id;
    }

    public EntityType getBaseEntity() {
        return baseEntity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public List<LootDrop> getDrops() {
        return drops;
    }
}
