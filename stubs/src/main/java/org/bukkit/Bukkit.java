// Stand-in for the Paper API.
package org.bukkit;

import java.util.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }
    /**
     * Replaces any earlier server, which each new Server does; Bukkit throws once one is set.
     */
    public static void setServer(Server s) { server = s; }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static World getWorld(UUID id) { return server.getWorld(id); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(owner, size, title); }
}
