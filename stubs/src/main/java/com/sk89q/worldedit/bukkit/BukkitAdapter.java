// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockType;
import org.bukkit.Material;

public class BukkitAdapter {
    /**
     * Only the UUID; WorldEdit adapts the full player.
     */
    public static Player adapt(org.bukkit.entity.Player player) { return player::getUniqueId; }
    public static World adapt(org.bukkit.World world) { return new World(world); }
    public static Material adapt(BlockType blockType) { return blockType.material(); }
}
