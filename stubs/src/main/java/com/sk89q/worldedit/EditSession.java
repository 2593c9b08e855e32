// Stand-in for WorldEdit 7.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;
import org.bukkit.World;

public class EditSession implements Extent, AutoCloseable {
    private final World world;

    EditSession(World world) { this.world = world; }
    public BaseBlock getFullBlock(BlockVector3 p) { return new BaseBlock(world.getBlockAt(p.x(), p.y(), p.z()).getType()); }
    /**
     * Writes at once; WorldEdit can queue changes until close.
     */
    public void setBlock(BlockVector3 p, BaseBlock block) { world.getBlockAt(p.x(), p.y(), p.z()).setType(block.material()); }
    public void close() {}
}
