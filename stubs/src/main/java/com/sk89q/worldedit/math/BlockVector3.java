// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {
    public static BlockVector3 at(int x, int y, int z) { return new BlockVector3(x, y, z); }
    public static BlockVector3 at(double x, double y, double z) { return at((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public BlockVector3 add(BlockVector3 o) { return at(x + o.x, y + o.y, z + o.z); }
    public BlockVector3 subtract(BlockVector3 o) { return subtract(o.x, o.y, o.z); }
    public BlockVector3 subtract(int x, int y, int z) { return at(this.x - x, this.y - y, this.z - z); }
    public BlockVector3 getMinimum(BlockVector3 o) { return at(Math.min(x, o.x), Math.min(y, o.y), Math.min(z, o.z)); }
    public BlockVector3 getMaximum(BlockVector3 o) { return at(Math.max(x, o.x), Math.max(y, o.y), Math.max(z, o.z)); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public int getBlockX() { return x; }
    public int getBlockY() { return y; }
    public int getBlockZ() { return z; }
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
