// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.world.block;

import org.bukkit.Material;

public record BlockType(Material material) {
}
