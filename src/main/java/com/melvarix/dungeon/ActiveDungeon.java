/*
 * Records one spawned dungeon instance with its boss, paste position, world, absolute chest
 * positions and the data needed to restore the area afterwards. DungeonManager builds these from
 * active_dungeons.yml or receives them through addActiveDungeon, writes every field back to that
 * file, and reads the despawn time on a timer to decide when to restore and drop the instance.
 */
package com.melvarix.dungeon;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class ActiveDungeon {
    private final UUID bossUUID;
    private final String bossTypeId;
    private final Location pasteLocation; // Paste location of the schematic
    private final UUID worldUUID;
    private final List<Location> chestLocations; // Absolute locations of chests in the world
    /**
     * Epoch milliseconds compared against System.currentTimeMillis by the manager; as the only
     * mutable field, a change here reaches disk only on the manager's next save.
     */
    private long despawnTime;
    private final String originalSchematicTempFileName;
    private final Location originalRegionPasteLocation;

    public ActiveDungeon(UUID bossUUID, String bossTypeId, Location pasteLocation, World world, List<Location> chestLocations, String originalSchematicTempFileName, Location originalRegionPasteLocation) {
        this.bossUUID = bossUUID;
        this.bossTypeId = bossTypeId;
        this.pasteLocation = pasteLocation;
        // Only the world's UUID is kept as its own field, since that is what gets written to disk;
        // the paste location still carries its own world reference.
        this.worldUUID = world.getUID();
        // The caller's list is stored as passed, with no copy made here, and the getter hands back
        // that same list.
        this.chestLocations = chestLocations;
        this.despawnTime = -1L; // -1 means not scheduled for despawn
        this.originalSchematicTempFileName = originalSchematicTempFileName;
        this.originalRegionPasteLocation = originalRegionPasteLocation;
    }

    public UUID getBossUUID() {
        return bossUUID;
    }

    public String getBossTypeId() {
        return bossTypeId;
    }

    public Location getPasteLocation() {
        return pasteLocation;
    }

    public UUID getWorldUUID() {
        return worldUUID;
    }

    public List<Location> getChestLocations() {
        return chestLocations;
    }

    public long getDespawnTime() {
        return despawnTime;
    }

    public void setDespawnTime(long despawnTime) {
        this.despawnTime = despawnTime;
    }

    public String getOriginalSchematicTempFileName() {
        return originalSchematicTempFileName;
    }

    public Location getOriginalRegionPasteLocation() {
        return originalRegionPasteLocation;
    }
}
