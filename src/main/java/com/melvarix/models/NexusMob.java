/*
 * Pairs a spawned living entity with the id of the nexus mob type it was spawned as.
 */
package com.melvarix.models;

import java.util.UUID;

import org.bukkit.entity.LivingEntity;

public class NexusMob {
    private final LivingEntity entity;
    private final String typeId;

    public NexusMob(LivingEntity entity, String typeId) {
        this.entity = entity;
        this.typeId = typeId;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    /**
     * Read from the live entity on each call.
     */
    public UUID getEntityUUID() {
        return entity.getUniqueId();
    }

    public String getTypeId() {
        return typeId;
    }
}
