// Stand-in for WorldEdit 7.
package com.sk89q.worldedit;

public class IncompleteRegionException extends WorldEditException {
}
