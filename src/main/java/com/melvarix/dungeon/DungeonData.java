/*
 * Holds the template for one dungeon: the boss id that names its section in dungeons.yml and keys
 * it in the manager's map, the schematic file name, and the chest list, stored as passed without
 * copying.
 */
package com.melvarix.dungeon;

import java.util.List;

public class DungeonData {
    private final String bossId;
    private final String schematicFileName;
    private final List<DungeonChest> chests;

    public DungeonData(String bossId, String schematicFileName, List<DungeonChest> chests) {
        this.bossId = bossId;
        this.schematicFileName = schematicFileName;
        this.chests = chests;
    }

    public String getBossId() {
        return bossId;
    }

    public String getSchematicFileName() {
        return schematicFileName;
    }

    public List<DungeonChest> getChests() {
        return chests;
    }
}
