// Stand-in for WorldEdit 7.
package com.sk89q.worldedit;

public abstract class WorldEditException extends Exception {
}
