// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

public interface Clipboard extends Extent {
    Region getRegion();
    BlockVector3 getOrigin();
    default BlockVector3 getMinimumPoint() { return getRegion().getMinimumPoint(); }
    default BlockVector3 getDimensions() { return getRegion().getMaximumPoint().subtract(getMinimumPoint()).add(BlockVector3.at(1, 1, 1)); }
}
