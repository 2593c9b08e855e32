// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public interface Region extends Iterable<BlockVector3>, Cloneable {
    BlockVector3 getMinimumPoint();
    BlockVector3 getMaximumPoint();
    void shift(BlockVector3 change) throws RegionOperationException;
    Region clone();
}
