// Stand-in for the Paper API.
package org.bukkit.block;

import org.bukkit.*;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public Material getType() { return world.blocks.getOrDefault(x + " " + y + " " + z, Material.AIR); }

    public void setType(Material type) {
        if (type == Material.AIR) world.blocks.remove(x + " " + y + " " + z);
        else world.blocks.put(x + " " + y + " " + z, type);
    }

    public Location getLocation() { return new Location(world, x, y, z); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
}
