/*
 * Boots the plugin: on enable it saves the default config, loads holograms.yml, builds each
 * manager with a reference back to this plugin, hooks WorldEdit and PlaceholderAPI only when those
 * plugins are enabled, then registers the melvarix command and the event listeners. The managers
 * reach each other through the getters here, so the plugin object is their shared hub. Disable
 * saves player stats and holograms and removes the hologram entities. Reload re-reads the config
 * and holograms.yml and refreshes the managers in turn.
 */
package com.melvarix;

import com.melvarix.commands.MelvaRixCommand;
import com.melvarix.config.ConfigManager;
import com.melvarix.dungeon.DungeonManager;
import com.melvarix.gui.GuiManager;
import com.melvarix.holograms.HologramManager;
import com.melvarix.leaderboard.LeaderboardManager;
import com.melvarix.listeners.BossEncounterListener;
import com.melvarix.listeners.ServerResourcePackListener;
import com.melvarix.loot.CustomItemManager;
import com.melvarix.models.NexusMobManager;
import com.melvarix.models.NexusMobspawner;
import com.melvarix.placeholders.MelvaRixExpansion;
import com.melvarix.resourcepack.ModelManager;
import com.melvarix.worldedit.WorldEditService;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MelvaRixPlugin extends JavaPlugin {

    private ConfigManager configManager;
    private NexusMobManager nexusMobManager;
    private NexusMobspawner nexusMobspawner;
    private CustomItemManager customItemManager;
    private ModelManager modelManager;
    private LeaderboardManager leaderboardManager;
    private GuiManager guiManager;
    private HologramManager hologramManager;
    private DungeonManager dungeonManager;
    private WorldEditService worldEditService;
    /**
     * Kept so saveHologramsConfig and reload write and re-read the same file in the data folder.
     */
    private File hologramsFile;
    private FileConfiguration hologramsConfig;

    @Override
    public void onEnable() {
        // Runs first so the default config exists on disk before any manager constructor reads
        // getConfig.
        saveDefaultConfig();
        hologramsFile = new File(getDataFolder(), "holograms.yml");
        // Loaded before the managers are built, so getHologramsConfig has a value from here on; a
        // missing file loads as an empty configuration.
        hologramsConfig = YamlConfiguration.loadConfiguration(hologramsFile);

        PluginManager pluginManager = getServer().getPluginManager();
        // Without WorldEdit the field stays null, so callers of getWorldEditService must check for
        // null.
        if (pluginManager.isPluginEnabled("WorldEdit")) {
            worldEditService = new WorldEditService(this);
        }
        // ConfigManager loads the mob types in its constructor; NexusMobManager later reads them
        // through getConfigManager when naming spawned mobs.
        configManager = new ConfigManager(this);
        customItemManager = new CustomItemManager(this);
        modelManager = new ModelManager(this);
        nexusMobManager = new NexusMobManager(this);
        leaderboardManager = new LeaderboardManager(this);
        dungeonManager = new DungeonManager(this);
        nexusMobspawner = new NexusMobspawner(this);
        guiManager = new GuiManager(this);
        hologramManager = new HologramManager(this);
        // Registered only when PlaceholderAPI is enabled, the same check NexusHologram makes
        // before resolving placeholders.
        if (pluginManager.isPluginEnabled("PlaceholderAPI")) {
            new MelvaRixExpansion(this).register();
        }
        hologramManager.loadHolograms();

        MelvaRixCommand command = new MelvaRixCommand(this);
        getCommand("melvarix").setExecutor(command);
        getCommand("melvarix").setTabCompleter(command);

        // NexusMobManager and LeaderboardManager both handle EntityDeathEvent. The leaderboard's
        // MONITOR handler runs after the normal-priority one, and the mob registry is not pruned
        // during that event, so isNexusMob still answers true for the dying mob.
        pluginManager.registerEvents(new BossEncounterListener(this), this);
        pluginManager.registerEvents(new ServerResourcePackListener(this), this);
        pluginManager.registerEvents(nexusMobManager, this);
        pluginManager.registerEvents(leaderboardManager, this);
        pluginManager.registerEvents(guiManager, this);

        getLogger().info("MelvaRix enabled: " + configManager.getNexusMobTypes().size() + " nexus mob types.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable after onEnable failed before these fields were set.
        if (leaderboardManager != null) leaderboardManager.saveStats();
        if (hologramManager != null) {
            hologramManager.saveHolograms();
            // The armor stands are removed after saving, so no hologram entities stay in the world
            // once the plugin is off.
            hologramManager.getAllHolograms().values().forEach(h -> h.destroy());
        }
        getLogger().info("MelvaRix disabled.");
    }

    public void reload() {
        // The Bukkit config is re-read first so each manager's reload below sees the new values.
        reloadConfig();
        configManager.reload();
        customItemManager.reload();
        modelManager.reload();
        // Stats are not re-read from disk here; they are only written out to stats.yml.
        leaderboardManager.saveStats();
        nexusMobspawner.reload();
        dungeonManager.reload();
        // Re-reads holograms.yml from disk before loadHolograms so edits made to the file take
        // effect.
        hologramsConfig = YamlConfiguration.loadConfiguration(hologramsFile);
        hologramManager.loadHolograms();
    }

    public FileConfiguration getHologramsConfig() {
        return hologramsConfig;
    }

    /**
     * Failures are logged, not thrown.
     */
    public void saveHologramsConfig() {
        try {
            hologramsConfig.save(hologramsFile);
        } catch (IOException e) {
            getLogger().severe("Could not save holograms.yml: " + e.getMessage());
        }
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public NexusMobManager getNexusMobManager() {
        return nexusMobManager;
    }

    public NexusMobspawner getNexusMobspawner() {
        return nexusMobspawner;
    }

    public CustomItemManager getCustomItemManager() {
        return customItemManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }

    public DungeonManager getDungeonManager() {
        return dungeonManager;
    }

    /**
     * Null when WorldEdit was not enabled at startup.
     */
    public WorldEditService getWorldEditService() {
        return worldEditService;
    }
}
