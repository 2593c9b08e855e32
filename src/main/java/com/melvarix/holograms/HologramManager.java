/*
 * Keeps the spawned holograms in a map keyed by ID, filled from the "holograms" section of the
 * holograms config. loadHolograms destroys any holograms already held, spawns those read from
 * config, and restarts a repeating task that calls update on each. Each edit method looks up its
 * hologram, changes the spawned object, then rewrites the whole section through saveHolograms so
 * the file matches the map. Unknown IDs are ignored without saving.
 */
package com.melvarix.holograms;

import com.melvarix.MelvaRixPlugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class HologramManager {
    
    private final MelvaRixPlugin plugin;
    /**
     * A concurrent map, whose iteration in the update task does not throw
     * ConcurrentModificationException if entries change meanwhile.
     */
    private final Map<String, NexusHologram> holograms;
    /**
     * Kept so a reload can cancel the previous timer instead of running a second one alongside it.
     */
    private BukkitTask updateTask;

    public HologramManager(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        this.holograms = new ConcurrentHashMap<>();
    }

    /**
     * Load all holograms from the holograms config.
     * Creates NexusHologram objects and spawns them.
     */
    public void loadHolograms() {
        // Clear existing holograms before loading
        holograms.values().forEach(NexusHologram::destroy);
        holograms.clear();

        ConfigurationSection hologramsSection = plugin.getHologramsConfig().getConfigurationSection("holograms");
        if (hologramsSection != null) {
            for (String id : hologramsSection.getKeys(false)) {
                ConfigurationSection hologramSection = hologramsSection.getConfigurationSection(id);
                // fromConfig may return null for an entry; that entry is skipped and not counted
                // in the log message.
                NexusHologram hologram = NexusHologram.fromConfig(plugin, id, hologramSection);
                if (hologram != null) {
                    holograms.put(id, hologram);
                    hologram.createHologram(); // Spawn the hologram
                }
            }
        }

        plugin.getLogger().info("Loaded " + holograms.size() + " holograms.");
        
        // Start text update task (every 5 seconds)
        if (updateTask != null) updateTask.cancel();
        // The first run comes after 20 ticks, then one every 100 ticks; at the nominal 20 ticks
        // per second that is 1 second, then every 5 seconds.
        updateTask = new BukkitRunnable() {
            @Override
            public void run() {
                holograms.values().forEach(NexusHologram::update);
            }
        }.runTaskTimer(plugin, 20L, 100L);
    }

    /**
     * Save all holograms to the holograms config.
     */
    public void saveHolograms() {
        // createSection replaces the old section, so holograms no longer in the map are dropped
        // from the file rather than left behind.
        ConfigurationSection hologramsSection = plugin.getHologramsConfig().createSection("holograms");
        holograms.forEach((id, hologram) -> hologram.toConfig(hologramsSection.createSection(id)));
        plugin.saveHologramsConfig();
    }

    /**
     * Create a new hologram.
     */
    public NexusHologram createHologram(String id, Location location, List<String> lines) {
        // A duplicate ID returns null and leaves the existing hologram and the file untouched.
        if (holograms.containsKey(id)) return null;
        
        NexusHologram hologram = new NexusHologram(plugin, id, location, lines);
        // Spawned before being stored and saved, so the saved entry is written from a hologram
        // already created.
        hologram.createHologram();
        holograms.put(id, hologram);
        saveHolograms();
        return hologram;
    }

    /**
     * Delete a hologram.
     */
    public void deleteHologram(String id) {
        // remove returns null for an unknown ID, in which case nothing is destroyed or saved.
        NexusHologram hologram = holograms.remove(id);
        if (hologram != null) {
            hologram.destroy();
            saveHolograms();
        }
    }

    /**
     * Get a hologram by ID.
     */
    public NexusHologram getHologram(String id) {
        return holograms.get(id);
    }

    /**
     * Get all holograms (the backing, modifiable map).
     */
    public Map<String, NexusHologram> getAllHolograms() {
        return holograms;
    }

    /**
     * Set a line in a hologram.
     */
    public void setHologramLine(String holoId, int lineNumber, String text) {
        NexusHologram hologram = holograms.get(holoId);
        if (hologram != null) {
            // The line number is passed straight through; any range check is left to the hologram.
            hologram.setLine(lineNumber, text);
            saveHolograms();
        }
    }

    /**
     * Add a line to a hologram.
     */
    public void addHologramLine(String holoId, String text) {
        NexusHologram hologram = holograms.get(holoId);
        if (hologram != null) {
            hologram.addLine(text);
            saveHolograms();
        }
    }

    /**
     * Remove a line from a hologram.
     */
    public void removeHologramLine(String holoId, int lineNumber) {
        NexusHologram hologram = holograms.get(holoId);
        if (hologram != null) {
            hologram.removeLine(lineNumber);
            saveHolograms();
        }
    }

    /**
     * Move a hologram (update its location).
     */
    public void moveHologram(String id, Location newLocation) {
        NexusHologram hologram = holograms.get(id);
        if (hologram != null) {
            hologram.teleport(newLocation);
            saveHolograms();
        }
    }
}
