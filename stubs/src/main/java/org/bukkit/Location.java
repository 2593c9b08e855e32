// Stand-in for the Paper API.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
    public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }
    /**
     * Ignores the worlds; Bukkit throws IllegalArgumentException if either is null or they differ.
     */
    public double distanceSquared(Location o) { return toVector().subtract(o.toVector()).lengthSquared(); }
    public Vector toVector() { return new Vector(x, y, z); }
    public Block getBlock() { return world.getBlockAt(this); }
    /**
     * Compares worlds by identity and coordinates with ==; Bukkit compares the coordinates' bit
     * patterns.
     */
    public boolean equals(Object o) { return o instanceof Location l && world == l.world && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch; }
    public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }
    public String toString() { return "Location{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}"; }
}
