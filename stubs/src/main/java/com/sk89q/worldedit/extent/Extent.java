// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;

public interface Extent {
    BaseBlock getFullBlock(BlockVector3 p);
    void setBlock(BlockVector3 p, BaseBlock block);
}
