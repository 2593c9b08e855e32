// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private final Server server = Bukkit.getServer();
    private final PluginDescriptionFile description = server.loading;
    private final File dataFolder = new File(new File(server.workDir, "plugins"), description.getName());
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
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) { logger.log(Level.SEVERE, "Could not save config to " + new File(dataFolder, "config.yml"), e); }
    }

    public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }

    public void saveResource(String path, boolean replace) {
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        File f = new File(dataFolder, path);
        try (in) {
            if (f.exists() && !replace) {
                logger.warning("Could not save " + f.getName() + " to " + f + " because " + f.getName() + " already exists.");
                return;
            }
            f.getParentFile().mkdirs();
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { logger.log(Level.SEVERE, "Could not save " + f.getName() + " to " + f, e); }
    }

    public InputStream getResource(String path) {
        URL url = description.loader.findResource(path);
        try {
            if (url == null) return null;
            URLConnection c = url.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) { return null; }
    }
}
