/*
 * A floating text display made of one invisible marker armor stand per line, stacked downward from
 * a base location. Lines and location persist through fromConfig and toConfig. Each change to the
 * lines respawns all stands through createHologram, while teleport moves the existing ones. update
 * writes each line as its stand's name, resolving PlaceholderAPI placeholders against the player
 * nearest to the base when that plugin is enabled.
 */
package com.melvarix.holograms;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.util.TextStyleUtil;

import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class NexusHologram {

    /**
     * Blocks between lines; line i sits i times this below the base, so at y 64 three lines stand
     * at 64, 63.75 and 63.5.
     */
    private static final double LINE_SPACING = 0.25;

    private final String name;
    private final List<String> lines;
    /**
     * Filled only by createHologram; empty before it runs and after destroy.
     */
    private final List<ArmorStand> stands = new ArrayList<>();
    private Location location;

    public NexusHologram(MelvaRixPlugin plugin, String name, Location location, List<String> lines) {
        this.name = name;
        // Copied so later changes to the caller's Location do not move the hologram.
        this.location = location.clone();
        this.lines = new ArrayList<>(lines);
    }

    public static NexusHologram fromConfig(MelvaRixPlugin plugin, String id, ConfigurationSection section) {
        if (section == null) return null;
        World world = Bukkit.getWorld(section.getString("world", ""));
        // A missing world key or an unloaded world returns null with a warning; missing
        // coordinates default to 0.
        if (world == null || !section.contains("lines")) {
            plugin.getLogger().warning("Hologram " + id + " skipped: its world is not loaded or it has no lines.");
            return null;
        }
        Location location = new Location(world, section.getDouble("x"), section.getDouble("y"), section.getDouble("z"));
        return new NexusHologram(plugin, id, location, section.getStringList("lines"));
    }

    public void toConfig(ConfigurationSection section) {
        section.set("world", location.getWorld().getName());
        section.set("x", location.getX());
        section.set("y", location.getY());
        section.set("z", location.getZ());
        section.set("lines", new ArrayList<>(lines));
    }

    public void createHologram() {
        // Removing the old stands first keeps exactly one stand per line when this is called
        // again.
        destroy();
        for (int i = 0; i < lines.size(); i++) {
            ArmorStand stand = (ArmorStand) location.getWorld().spawnEntity(lineLocation(i), EntityType.ARMOR_STAND);
            stand.setVisible(false);
            // Marker and no gravity keep the stands from colliding or falling.
            stand.setMarker(true);
            stand.setGravity(false);
            stand.setCustomNameVisible(true);
            stands.add(stand);
        }
        update();
    }

    public void destroy() {
        stands.forEach(ArmorStand::remove);
        stands.clear();
    }

    public void update() {
        // One viewer serves all lines and all players; it is null when the world has no players.
        Player viewer = nearestPlayer();
        boolean papi = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
        for (int i = 0; i < stands.size(); i++) {
            String text = lines.get(i);
            if (papi) text = PlaceholderAPI.setPlaceholders(viewer, text);
            stands.get(i).setCustomName(TextStyleUtil.colorize(text));
        }
    }

    public void setLine(int index, String text) {
        if (index < 0) return;
        while (lines.size() <= index) lines.add("");
        lines.set(index, text);
        createHologram();
    }

    public void addLine(String text) {
        lines.add(text);
        createHologram();
    }

    public void removeLine(int index) {
        if (index < 0 || index >= lines.size()) return;
        lines.remove(index);
        createHologram();
    }

    /**
     * Moves the existing stands without respawning them.
     */
    public void teleport(Location newLocation) {
        location = newLocation.clone();
        for (int i = 0; i < stands.size(); i++) {
            stands.get(i).teleport(lineLocation(i));
        }
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    private Location lineLocation(int index) {
        return location.clone().add(0, -index * LINE_SPACING, 0);
    }

    private Player nearestPlayer() {
        Player nearest = null;
        for (Player player : location.getWorld().getPlayers()) {
            if (nearest == null || player.getLocation().distanceSquared(location)
                    < nearest.getLocation().distanceSquared(location)) {
                nearest = player;
            }
        }
        return nearest;
    }
}
