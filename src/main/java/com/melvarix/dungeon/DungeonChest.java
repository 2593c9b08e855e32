/*
 * Describes one loot chest in a dungeon template as an offset from the schematic origin plus a
 * loot table id, which is null when the config omits it. Equality and hashing cover both fields,
 * so two chests at the same offset with different tables count as distinct, and null ids compare
 * equal through Objects.equals.
 */
package com.melvarix.dungeon;

import java.util.Objects;

import org.bukkit.util.Vector;

public class DungeonChest {
    private final Vector relativePosition; // Position relative to the schematic's origin
    private final String lootTableId;

    public DungeonChest(Vector relativePosition, String lootTableId) {
        this.relativePosition = relativePosition;
        this.lootTableId = lootTableId;
    }

    public Vector getRelativePosition() {
        return relativePosition;
    }

    public String getLootTableId() {
        return lootTableId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DungeonChest that = (DungeonChest) o;
        return Objects.equals(relativePosition, that.relativePosition) &&
               Objects.equals(lootTableId, that.lootTableId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(relativePosition, lootTableId);
    }
}
