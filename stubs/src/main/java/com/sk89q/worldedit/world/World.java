// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.world;

public record World(org.bukkit.World bukkit) {
}
