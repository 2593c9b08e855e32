// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * No from point; offsets start at region minimum.
 */
public record ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) implements Operation {
    public Operation resume() {
        for (BlockVector3 p : region) destination.setBlock(to.add(p.subtract(region.getMinimumPoint())), source.getFullBlock(p));
        return null;
    }
}
