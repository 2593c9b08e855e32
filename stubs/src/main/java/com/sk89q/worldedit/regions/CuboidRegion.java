// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import java.util.*;

public class CuboidRegion implements Region {
    private BlockVector3 min, max;

    public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
        min = pos1.getMinimum(pos2);
        max = pos1.getMaximum(pos2);
    }

    public BlockVector3 getMinimumPoint() { return min; }
    public BlockVector3 getMaximumPoint() { return max; }

    public void shift(BlockVector3 change) { min = min.add(change); max = max.add(change); }

    public CuboidRegion clone() { return new CuboidRegion(min, max); }

    /**
     * All points are listed first; WorldEdit iterates lazily.
     */
    public Iterator<BlockVector3> iterator() {
        List<BlockVector3> points = new ArrayList<>();
        for (int x = min.x(); x <= max.x(); x++)
            for (int y = min.y(); y <= max.y(); y++)
                for (int z = min.z(); z <= max.z(); z++) points.add(BlockVector3.at(x, y, z));
        return points.iterator();
    }
}
