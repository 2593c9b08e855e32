// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.entity;

import java.util.UUID;

public interface Player {
    UUID getUniqueId();
}
