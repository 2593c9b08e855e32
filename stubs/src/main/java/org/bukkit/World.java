// Stand-in for the Paper API.
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;

public class World {
    private final String name;
    public final Map<String, Material> blocks = new HashMap<>();
    public final Map<UUID, Entity> entities = new LinkedHashMap<>();
    public int lastId;

    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public UUID getUID() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public List<Player> getPlayers() { return entities.values().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList(); }
    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public Entity spawnEntity(Location l, EntityType type) {
        if (type == EntityType.PLAYER) throw new IllegalArgumentException("Cannot spawn a player");
        return type == EntityType.ARMOR_STAND ? new ArmorStand(l) : new LivingEntity(type, l, UUID.randomUUID());
    }

    /**
     * All three particle overloads have empty bodies, so nothing is shown, whereas Paper sends the
     * particles to nearby players.
     */
    public void spawnParticle(Particle p, Location l, int count) { }
    public void spawnParticle(Particle p, Location l, int count, double dx, double dy, double dz, double speed) { }
    public <T> void spawnParticle(Particle p, Location l, int count, double dx, double dy, double dz, double speed, T data) { }

    public void playSound(Location l, Sound sound, float volume, float pitch) {
        double r = 16 * Math.max(1, volume);
        for (Player p : getPlayers()) if (p.getLocation().distanceSquared(l) <= r * r) p.hear(sound.name());
    }
}
