/*
 * Spawns nexus mobs on a timer or on request, and pastes each new mob's dungeon schematic at the
 * mob's location. reload cancels any running task, picks a random due time and starts a
 * once-per-second check. The timed check and the manual methods all end in spawn, which asks the
 * mob manager for the mob and then calls pasteDungeon. nextSpawnTime is the shared state:
 * scheduleNextSpawn writes it, and the check and getMillisUntilNextSpawn read it.
 */
package com.melvarix.models;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.config.ConfigManager;
import com.melvarix.dungeon.ActiveDungeon;
import com.melvarix.dungeon.DungeonData;
import com.melvarix.worldedit.WorldEditService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class NexusMobspawner {

    private final MelvaRixPlugin plugin;
    private final Random random = new Random();
    private BukkitTask task;
    private long nextSpawnTime;

    public NexusMobspawner(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Cancelling first stops repeated reloads from stacking timers.
        if (task != null) task.cancel();
        scheduleNextSpawn();
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::checkTimedSpawn, 20L, 20L);
    }

    private void scheduleNextSpawn() {
        ConfigManager config = plugin.getConfigManager();
        double min = Math.max(0.0, config.getMinSpawnIntervalHours());
        double max = Math.max(min, config.getMaxSpawnIntervalHours());
        // The due time is uniform between min and max hours from now. With min 1, max 3 and
        // nextDouble 0.25 it is 1.5 h, or 5,400,000 ms. max is raised to min, so a reversed range
        // gives exactly min.
        nextSpawnTime = System.currentTimeMillis() + (long) ((min + random.nextDouble() * (max - min)) * 3_600_000L);
    }

    // Once the spawn time has come it waits for an online player, then spawns if fewer than the most are alive.
    private void checkTimedSpawn() {
        if (System.currentTimeMillis() < nextSpawnTime) return;
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        NexusMobType type = plugin.getConfigManager().getRandomNexusMobType();
        // The due time is kept, so with nobody online or no types the check retries every second.
        if (players.isEmpty() || type == null) return;
        // At the cap nothing spawns, yet the time is still rescheduled below.
        if (plugin.getNexusMobManager().getActiveNexusMobCount() < plugin.getConfigManager().getMaxConcurrentElites()) {
            Player player = players.get(random.nextInt(players.size()));
            double angle = random.nextDouble() * 2 * Math.PI;
            double distance = plugin.getConfig().getDouble("spawning.distance", 8.0);
            // The spawn point is random on a circle of radius spawning.distance around one random
            // player, at that player's height.
            spawn(type, player.getLocation().add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance));
        }
        scheduleNextSpawn();
    }

    public boolean manualSpawn(Player player, String typeId) {
        ConfigManager config = plugin.getConfigManager();
        NexusMobType type = typeId == null ? config.getRandomNexusMobType() : config.getNexusMobType(typeId);
        return type != null && spawn(type, player.getLocation()) != null;
    }

    public boolean spawnWeeklyBossManual(Player player) {
        String typeId = getWeeklyBossTypeId();
        return typeId != null && manualSpawn(player, typeId);
    }

    public String getWeeklyBossTypeId() {
        String typeId = plugin.getConfig().getString("weekly-boss", "");
        // A missing or blank weekly-boss entry gives null, so spawnWeeklyBossManual returns false.
        return typeId == null || typeId.isBlank() ? null : typeId;
    }

    public long getMillisUntilNextSpawn() {
        // -1 signals that no types are configured; a due time already past reads as 0.
        if (plugin.getConfigManager().getNexusMobTypes().isEmpty()) return -1L;
        return Math.max(0L, nextSpawnTime - System.currentTimeMillis());
    }

    private NexusMob spawn(NexusMobType type, Location location) {
        NexusMob mob = plugin.getNexusMobManager().spawnNexusMob(type, location);
        if (mob != null) pasteDungeon(mob, location);
        return mob;
    }

    private void pasteDungeon(NexusMob mob, Location location) {
        DungeonData data = plugin.getDungeonManager().getDungeonData(mob.getTypeId());
        WorldEditService worldEdit = plugin.getWorldEditService();
        // With no dungeon data for the type, or no WorldEdit service, the mob stands without a
        // dungeon.
        if (data == null || worldEdit == null) return;
        try {
            WorldEditService.PastedDungeonInfo info = worldEdit.pasteSchematic(location, data.getSchematicFileName(), mob.getEntityUUID());
            if (info == null) return;
            plugin.getDungeonManager().addActiveDungeon(new ActiveDungeon(mob.getEntityUUID(), mob.getTypeId(), info.pasteLocation,
                    location.getWorld(), info.chestLocations, info.originalSchematicTempFileName, info.originalPasteLocation));
        } catch (Exception e) {
            plugin.getLogger().severe("Could not paste the dungeon of " + mob.getTypeId() + ": " + e.getMessage());
        }
    }
}
