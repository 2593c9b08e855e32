// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public Material getType() { return world.blocks.getOrDefault(key(), Material.AIR); }
    public void setType(Material type) { if (type == Material.AIR) world.blocks.remove(key()); else world.blocks.put(key(), type); }
    private String key() { return x + " " + y + " " + z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
}
