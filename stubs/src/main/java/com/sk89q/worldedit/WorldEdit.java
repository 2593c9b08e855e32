// Stand-in for WorldEdit 7.
package com.sk89q.worldedit;

import com.sk89q.worldedit.entity.Player;
import com.sk89q.worldedit.world.World;
import java.util.*;

public class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();
    private final SessionManager sessionManager = new SessionManager();

    public static WorldEdit getInstance() { return INSTANCE; }
    public SessionManager getSessionManager() { return sessionManager; }
    public EditSessionBuilder newEditSessionBuilder() { return new EditSessionBuilder(null); }

    public static class SessionManager {
        private final Map<UUID, LocalSession> sessions = new HashMap<>();

        public LocalSession get(Player owner) { return sessions.computeIfAbsent(owner.getUniqueId(), id -> new LocalSession()); }
    }

    public record EditSessionBuilder(World world) {
        public EditSessionBuilder world(World world) { return new EditSessionBuilder(world); }
        public EditSession build() { return new EditSession(world.bukkit()); }
    }
}
