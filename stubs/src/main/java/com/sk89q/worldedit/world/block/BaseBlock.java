// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.world.block;

import org.bukkit.Material;

public record BaseBlock(Material material) {
    public BlockType getBlockType() { return new BlockType(material); }
}
