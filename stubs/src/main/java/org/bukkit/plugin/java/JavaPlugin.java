// Stand-in for the Paper API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private final Server server = Bukkit.getServer();
    private final PluginDescriptionFile description = server.loading;
    private final File dataFolder = new File(new File(server.workDir, "plugins"), description.getName()), configFile = new File(dataFolder, "config.yml");
    private final Logger logger = Logger.getAnonymousLogger();
    private boolean enabled;
    private FileConfiguration config;

    public JavaPlugin() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                server.print("[" + getName() + "] " + (r.getLevel().intValue() >= Level.WARNING.intValue() ? "WARNING: " : "") + r.getMessage());
                if (r.getThrown() != null) server.report(r.getThrown());
            }

            public void flush() { }
            public void close() { }
        });
    }

    public void onEnable() { }
    public void onDisable() { }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public boolean isEnabled() { return enabled; }
    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return server; }
    public PluginCommand getCommand(String name) { return server.commands.get(name.toLowerCase()); }
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /**
     * Loads only the file; Bukkit also sets the embedded config.yml as defaults, so missing keys
     * fall back to it.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile); }
    public void saveDefaultConfig() { if (!configFile.exists()) saveResource("config.yml", false); }

    public void saveConfig() {
        try { getConfig().save(configFile); } catch (IOException e) { logger.log(Level.SEVERE, "Could not save config to " + configFile, e); }
    }

    public void saveResource(String path, boolean replace) {
        File f = new File(dataFolder, path);
        InputStream res = getResource(path);
        if (res == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        try (InputStream in = res) {
            // An existing file is skipped silently; Bukkit logs a warning when replace is false
            // and the file exists.
            if (replace || !f.exists()) { f.getParentFile().mkdirs(); Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING); }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + f.getName() + " to " + f, e);
        }
    }

    public InputStream getResource(String path) {
        java.net.URL url = description.loader.findResource(path);
        try { return url == null ? null : url.openStream(); } catch (IOException e) { return null; }
    }
}
