// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.WorldEditException;

public class RegionOperationException extends WorldEditException {
}
