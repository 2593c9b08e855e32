/*
 * Keeps two YAML-backed stores for dungeons: templates from dungeons.yml, keyed by boss id, and
 * live instances from active_dungeons.yml, keyed by boss UUID. The constructor loads each file
 * before parsing it, since each parse reads the configuration field the preceding load assigns,
 * then starts a repeating task that finds instances whose despawn time has passed, asks the
 * plugin's WorldEdit service to restore their blocks and removes them. Adding or removing an
 * instance rewrites the whole active file at once, and reload re-reads both files into the
 * in-memory maps.
 */
package com.melvarix.dungeon;

import com.melvarix.MelvaRixPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.util.Vector;

public class DungeonManager {
    private final MelvaRixPlugin plugin;
    private File dungeonConfigFile;
    private FileConfiguration dungeonConfig;
    /**
     * Template cache keyed by the configured section name; entries come from
     * loadDungeonDefinitions or saveDungeonDefinition.
     */
    private final Map<String, DungeonData> dungeonDefinitions;
    /**
     * Live instances keyed by boss UUID; every save of active_dungeons.yml is built from this map
     * alone, so anything not in it drops out of the file on the next write.
     */
    private final Map<UUID, ActiveDungeon> activeDungeons;
    private File activeDungeonsDataFile;
    private FileConfiguration activeDungeonsData;

    public DungeonManager(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        this.dungeonDefinitions = new HashMap<>();
        this.activeDungeons = new HashMap<>();
        loadDungeonConfig();
        loadDungeonDefinitions();
        loadActiveDungeonsData();
        loadActiveDungeons();
        // Schedule a task to periodically check and despawn dungeons (e.g., every minute)
        Bukkit.getScheduler().runTaskTimer(plugin, this::checkAndDespawnExpiredDungeons, 20L, 1200L);
    }

    private void loadDungeonConfig() {
        dungeonConfigFile = new File(plugin.getDataFolder(), "dungeons.yml");
        if (!dungeonConfigFile.exists()) {
            // The bundled default is copied only when no file exists, and the false flag forbids
            // replacing one, so an edited dungeons.yml stays as it is.
            plugin.saveResource("dungeons.yml", false);
        }
        dungeonConfig = YamlConfiguration.loadConfiguration(dungeonConfigFile);
    }

    private void loadDungeonDefinitions() {
        // Clearing first means a boss removed from the file also disappears from the cache on
        // reload.
        dungeonDefinitions.clear();
        ConfigurationSection dungeonsSection = dungeonConfig.getConfigurationSection("dungeons");
        if (dungeonsSection == null) {
            return;
        }

        for (String bossId : dungeonsSection.getKeys(false)) {
            ConfigurationSection dungeonSection = dungeonsSection.getConfigurationSection(bossId);
            // Keys whose value is not a section, such as a plain scalar, are skipped without a
            // warning.
            if (dungeonSection == null) continue;

            String schematicFileName = dungeonSection.getString("schematic-file");
            if (schematicFileName == null || schematicFileName.isEmpty()) {
                plugin.getLogger().warning("Dungeon '" + bossId + "' has no schematic-file defined.");
                continue;
            }

            List<DungeonChest> chests = new ArrayList<>();
            if (dungeonSection.contains("chests")) {
                List<Map<?, ?>> chestList = dungeonSection.getMapList("chests");
                for (Map<?, ?> chestMap : chestList) {
                    // Missing or non-numeric coordinates fall back to 0.0, so an entry with only
                    // y: 5 becomes the offset (0, 5, 0).
                    double x = chestMap.get("x") instanceof Number ? ((Number) chestMap.get("x")).doubleValue() : 0.0;
                    double y = chestMap.get("y") instanceof Number ? ((Number) chestMap.get("y")).doubleValue() : 0.0;
                    double z = chestMap.get("z") instanceof Number ? ((Number) chestMap.get("z")).doubleValue() : 0.0;
                    // A missing loot-table-id yields null, which DungeonChest accepts.
                    String lootTableId = (String) chestMap.get("loot-table-id");
                    chests.add(new DungeonChest(new Vector(x, y, z), lootTableId));
                }
            }
            // Templates with no chests key are still registered, with an empty chest list.
            dungeonDefinitions.put(bossId, new DungeonData(bossId, schematicFileName, chests));
            plugin.getLogger().info("Loaded dungeon definition for boss: " + bossId);
        }
    }

    private void loadActiveDungeonsData() {
        activeDungeonsDataFile = new File(plugin.getDataFolder(), "active_dungeons.yml");
        if (!activeDungeonsDataFile.exists()) {
            try {
                // If creation fails the error is only logged and loading still proceeds, leaving
                // an empty configuration in memory.
                activeDungeonsDataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create active_dungeons.yml: " + e.getMessage());
            }
        }
        activeDungeonsData = YamlConfiguration.loadConfiguration(activeDungeonsDataFile);
    }

    private void loadActiveDungeons() {
        activeDungeons.clear();
        ConfigurationSection activeSection = activeDungeonsData.getConfigurationSection("active-dungeons");
        if (activeSection == null) {
            return;
        }

        for (String uuidStr : activeSection.getKeys(false)) {
            try {
                // A key that is not a valid UUID throws IllegalArgumentException, caught below so
                // that only this entry is skipped.
                UUID bossUUID = UUID.fromString(uuidStr);
                ConfigurationSection dungeonSection = activeSection.getConfigurationSection(uuidStr);
                if (dungeonSection == null) continue;

                String bossTypeId = dungeonSection.getString("boss-type-id");
                // A missing despawn-time reads as 0, which is not the -1 sentinel, so such an
                // instance expires on the first timer run.
                long despawnTime = dungeonSection.getLong("despawn-time");
                String worldUUIDStr = dungeonSection.getString("world-uuid");
                // A missing world-uuid makes UUID.fromString throw NullPointerException, also
                // caught below; a valid UUID of a world that isn't loaded gives null and is
                // handled next.
                World world = Bukkit.getWorld(UUID.fromString(worldUUIDStr));
                // Entries skipped here stay in the file only until the next save, because
                // saveActiveDungeons rewrites the file from the in-memory map, which never
                // receives them.
                if (world == null) {
                    plugin.getLogger().warning("Active dungeon for boss " + bossUUID + " references an unloaded world: " + worldUUIDStr);
                    continue;
                }

                // Missing coordinates read as 0.0.
                double x = dungeonSection.getDouble("location.x");
                double y = dungeonSection.getDouble("location.y");
                double z = dungeonSection.getDouble("location.z");
                Location pasteLocation = new Location(world, x, y, z);

                List<Location> chestLocations = new ArrayList<>();
                List<Map<?,?>> chestLocMaps = dungeonSection.getMapList("chest-locations");
                for (Map<?,?> chestMap : chestLocMaps) {
                    // Same 0.0 fallback as template chests, but these are absolute world
                    // coordinates, all placed in the entry's own world.
                    double cx = chestMap.get("x") instanceof Number ? ((Number)chestMap.get("x")).doubleValue() : 0.0;
                    double cy = chestMap.get("y") instanceof Number ? ((Number)chestMap.get("y")).doubleValue() : 0.0;
                    double cz = chestMap.get("z") instanceof Number ? ((Number)chestMap.get("z")).doubleValue() : 0.0;
                    chestLocations.add(new Location(world, cx, cy, cz));
                }
                
                // Null when absent; saveActiveDungeons writes the key only when it is non-null, so
                // an absent value stays absent across a save and load.
                String originalSchematicTempFileName = dungeonSection.getString("original-schematic-temp-file-name", null);

                Location originalRegionPasteLocation = null;
                // Checking for the section keeps this null for entries saved without it, instead
                // of building a location at 0, 0, 0.
                if (dungeonSection.contains("original-paste-location")) {
                    double opx = dungeonSection.getDouble("original-paste-location.x");
                    double opy = dungeonSection.getDouble("original-paste-location.y");
                    double opz = dungeonSection.getDouble("original-paste-location.z");
                    originalRegionPasteLocation = new Location(world, opx, opy, opz);
                }

                ActiveDungeon activeDungeon = new ActiveDungeon(bossUUID, bossTypeId, pasteLocation, world, chestLocations, originalSchematicTempFileName, originalRegionPasteLocation);
                // Set after construction because the constructor always starts the value at -1.
                activeDungeon.setDespawnTime(despawnTime);
                activeDungeons.put(bossUUID, activeDungeon);
                plugin.getLogger().info("Loaded active dungeon for boss: " + bossTypeId + " (" + bossUUID + ")");

            } catch (IllegalArgumentException | NullPointerException e) {
                plugin.getLogger().severe("Failed to load active dungeon entry " + uuidStr + ": " + e.getMessage());
            }
        }
    }

    private void saveActiveDungeons() {
        // Dropping the whole section before rebuilding it keeps removed instances out of the file;
        // with an empty map the file is saved without the section at all.
        activeDungeonsData.set("active-dungeons", null); // Clear old data
        if (!activeDungeons.isEmpty()) {
            ConfigurationSection activeSection = activeDungeonsData.createSection("active-dungeons");
            for (Map.Entry<UUID, ActiveDungeon> entry : activeDungeons.entrySet()) {
                ActiveDungeon activeDungeon = entry.getValue();
                ConfigurationSection dungeonSection = activeSection.createSection(entry.getKey().toString());
                dungeonSection.set("boss-type-id", activeDungeon.getBossTypeId());
                dungeonSection.set("despawn-time", activeDungeon.getDespawnTime());
                dungeonSection.set("world-uuid", activeDungeon.getWorldUUID().toString());
                dungeonSection.set("location.x", activeDungeon.getPasteLocation().getX());
                dungeonSection.set("location.y", activeDungeon.getPasteLocation().getY());
                dungeonSection.set("location.z", activeDungeon.getPasteLocation().getZ());

                if (activeDungeon.getOriginalSchematicTempFileName() != null) {
                    dungeonSection.set("original-schematic-temp-file-name", activeDungeon.getOriginalSchematicTempFileName());
                }
                if (activeDungeon.getOriginalRegionPasteLocation() != null) {
                    dungeonSection.set("original-paste-location.x", activeDungeon.getOriginalRegionPasteLocation().getX());
                    dungeonSection.set("original-paste-location.y", activeDungeon.getOriginalRegionPasteLocation().getY());
                    dungeonSection.set("original-paste-location.z", activeDungeon.getOriginalRegionPasteLocation().getZ());
                }

                // Chest locations are written without their world, since loadActiveDungeons
                // rebuilds them in the world named by world-uuid.
                List<Map<String, Object>> chestLocMaps = activeDungeon.getChestLocations().stream()
                    .map(loc -> {
                        Map<String, Object> map = new HashMap<>();
                        map.put("x", loc.getX());
                        map.put("y", loc.getY());
                        map.put("z", loc.getZ());
                        return map;
                    })
                    .collect(Collectors.toList());
                dungeonSection.set("chest-locations", chestLocMaps);
            }
        }
        try {
            // A failed save is only logged; the in-memory map still holds the change, so memory
            // and disk differ until a later save succeeds.
            activeDungeonsData.save(activeDungeonsDataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save active_dungeons.yml: " + e.getMessage());
        }
    }

    public DungeonData getDungeonData(String bossId) {
        return dungeonDefinitions.get(bossId);
    }

    public void addActiveDungeon(ActiveDungeon activeDungeon) {
        activeDungeons.put(activeDungeon.getBossUUID(), activeDungeon);
        saveActiveDungeons(); // Save immediately upon adding
    }

    public ActiveDungeon getActiveDungeon(UUID bossUUID) {
        return activeDungeons.get(bossUUID);
    }

    public void removeActiveDungeon(UUID bossUUID) {
        activeDungeons.remove(bossUUID);
        saveActiveDungeons(); // Save immediately upon removing
    }

    public void saveDungeonDefinition(DungeonData data) {
        // createSection replaces any existing section for this boss id, so chests previously
        // stored under it are discarded rather than merged.
        ConfigurationSection dungeonSection = dungeonConfig.createSection("dungeons." + data.getBossId());
        dungeonSection.set("schematic-file", data.getSchematicFileName());
        List<Map<String, Object>> chestList = data.getChests().stream()
            .map(chest -> {
                Map<String, Object> chestMap = new HashMap<>();
                chestMap.put("x", chest.getRelativePosition().getX());
                chestMap.put("y", chest.getRelativePosition().getY());
                chestMap.put("z", chest.getRelativePosition().getZ());
                // Omitting a null or empty id means a reload reads it back as null, so an empty id
                // comes back as null.
                if (chest.getLootTableId() != null && !chest.getLootTableId().isEmpty()) {
                    chestMap.put("loot-table-id", chest.getLootTableId());
                }
                return chestMap;
            })
            .collect(Collectors.toList());
        dungeonSection.set("chests", chestList);
        try {
            // The cache is updated only after the write succeeds; on failure dungeonConfig in
            // memory already holds the new section while the cache keeps the previous template.
            dungeonConfig.save(dungeonConfigFile);
            dungeonDefinitions.put(data.getBossId(), data); // Update in-memory cache
            plugin.getLogger().info("Saved dungeon definition for boss: " + data.getBossId());
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save dungeon definition for " + data.getBossId() + ": " + e.getMessage());
        }
    }

    private void checkAndDespawnExpiredDungeons() {
        long now = System.currentTimeMillis();
        // Expired UUIDs are gathered first because removeActiveDungeon changes activeDungeons,
        // which would break iteration over its values.
        List<UUID> toDespawn = new ArrayList<>();
        for (ActiveDungeon dungeon : activeDungeons.values()) {
            // -1 marks an instance with no scheduled despawn; a despawn time of 1000 with now at
            // 1500 qualifies, as does one exactly equal to now.
            if (dungeon.getDespawnTime() != -1L && now >= dungeon.getDespawnTime()) {
                toDespawn.add(dungeon.getBossUUID());
            }
        }

        for (UUID bossUUID : toDespawn) {
            ActiveDungeon dungeon = activeDungeons.get(bossUUID);
            if (dungeon != null) {
                plugin.getLogger().info("Despawning dungeon for boss " + dungeon.getBossTypeId() + " (" + bossUUID + ")");
                try {
                    // Without a WorldEdit service the blocks are left as they are, but the
                    // instance is still removed below.
                    if (plugin.getWorldEditService() != null) {
                        plugin.getWorldEditService().restoreBlocks(
                            dungeon.getPasteLocation().getWorld(),
                            dungeon.getOriginalSchematicTempFileName(),
                            dungeon.getOriginalRegionPasteLocation()
                        );
                        plugin.getLogger().info("Dungeon for boss " + dungeon.getBossTypeId() + " (" + bossUUID + ") restored on despawn.");
                    }
                } catch (Exception e) {
                    plugin.getLogger().severe("Error restoring dungeon for boss " + dungeon.getBossTypeId() + " (" + bossUUID + ") on despawn: " + e.getMessage());
                    e.printStackTrace();
                }
                // Each removal rewrites active_dungeons.yml, so despawning three instances in one
                // run saves the file three times.
                removeActiveDungeon(bossUUID); 
            }
        }
    }
    
    /**
     * No new timer is scheduled here; the one from the constructor keeps reading the same map.
     * Despawn times changed through setDespawnTime since the last save are replaced by the stored
     * values.
     */
    public void reload() {
        loadDungeonConfig();
        loadDungeonDefinitions();
        loadActiveDungeonsData();
        loadActiveDungeons(); // Repopulate from storage
    }
}
