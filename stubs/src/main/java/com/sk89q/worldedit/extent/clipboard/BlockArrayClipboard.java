// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BaseBlock;
import java.util.*;
import org.bukkit.Material;

public class BlockArrayClipboard implements Clipboard {
    private final Region region;
    private final Map<BlockVector3, BaseBlock> blocks = new HashMap<>();

    public BlockArrayClipboard(Region region) { this.region = region.clone(); }
    public Region getRegion() { return region; }
    public BlockVector3 getOrigin() { return region.getMinimumPoint(); }
    public BaseBlock getFullBlock(BlockVector3 p) { return blocks.getOrDefault(p, new BaseBlock(Material.AIR)); }
    /**
     * Keeps points outside the region too; WorldEdit ignores those.
     */
    public void setBlock(BlockVector3 p, BaseBlock block) { blocks.put(p, block); }
}
