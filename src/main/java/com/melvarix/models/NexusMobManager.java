/*
 * Spawns nexus mobs from their types, keeps a registry of them keyed by entity UUID, and on any
 * entity death rolls the dying nexus mob's loot into the drops. The death handler also pushes back
 * the despawn time of an active dungeon tied to the dying entity. Other classes call isNexusMob
 * and getNexusMobTypeId to tell registered mobs apart, which works during death events because the
 * registry is pruned lazily.
 */
package com.melvarix.models;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.dungeon.ActiveDungeon;
import com.melvarix.dungeon.DungeonManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public class NexusMobManager implements Listener {

    private final MelvaRixPlugin plugin;
    // Dead or removed mobs are forgotten lazily (never inside their death event, whose listeners still ask about them).
    private final Map<UUID, NexusMob> nexusMobs = new LinkedHashMap<>();
    private final Random random = new Random();

    public NexusMobManager(MelvaRixPlugin plugin) {
        this.plugin = plugin;
    }

    public NexusMob spawnNexusMob(NexusMobType type, Location location) {
        if (type == null || location == null || location.getWorld() == null) return null;
        Entity entity = location.getWorld().spawnEntity(location, type.getBaseEntity());
        // Non-living base types are removed right away, so each registered mob is a LivingEntity.
        if (!(entity instanceof LivingEntity living)) {
            entity.remove();
            return null;
        }
        AttributeInstance maxHealth = living.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null) {
            // The max is raised before the health is set, as Bukkit rejects health above the
            // current max.
            maxHealth.setBaseValue(type.getMaxHealth());
            living.setHealth(type.getMaxHealth());
        }
        living.setCustomName(plugin.getConfigManager().getMobDisplayName(type.getId()));
        living.setCustomNameVisible(true);
        NexusMob mob = new NexusMob(living, type.getId());
        // Keyed by the entity UUID, which is what isNexusMob and the death handler look up.
        nexusMobs.put(living.getUniqueId(), mob);
        return mob;
    }

    public NexusMob spawnTestMob(NexusMobType type, Location location) {
        return spawnNexusMob(type, location);
    }

    public Collection<NexusMob> getActiveNexusMobs() {
        // Entities that died, were removed or were unloaded fail isValid and are dropped here; the
        // returned copy is not affected by later changes.
        nexusMobs.values().removeIf(mob -> !mob.getEntity().isValid());
        return new ArrayList<>(nexusMobs.values());
    }

    public int getActiveNexusMobCount() {
        return getActiveNexusMobs().size();
    }

    public boolean isNexusMob(LivingEntity entity) {
        return entity != null && nexusMobs.containsKey(entity.getUniqueId());
    }

    public String getNexusMobTypeId(Entity entity) {
        NexusMob mob = entity == null ? null : nexusMobs.get(entity.getUniqueId());
        return mob == null ? null : mob.getTypeId();
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        DungeonManager dungeonManager = plugin.getDungeonManager();
        ActiveDungeon dungeon = dungeonManager == null ? null : dungeonManager.getActiveDungeon(entity.getUniqueId());
        if (dungeon != null) {
            // The delay defaults to 300 seconds, so the dungeon despawns 300000 ms after this
            // death.
            dungeon.setDespawnTime(System.currentTimeMillis() + plugin.getConfig().getLong("dungeons.despawn-delay-seconds", 300L) * 1000L);
            dungeonManager.addActiveDungeon(dungeon);
        }

        // A non-nexus entity gives a null type id and no type, so only registered mobs get loot.
        NexusMobType type = plugin.getConfigManager().getNexusMobType(getNexusMobTypeId(entity));
        if (type == null) return;
        for (LootDrop drop : type.getDrops()) {
            // nextDouble is in [0, 1), so a chance of 1.0 always drops and 0 never does.
            if (random.nextDouble() >= drop.getChance()) continue;
            ItemStack item = drop.isCustomItemDrop()
                    ? plugin.getCustomItemManager().createItemStack(entity.getKiller(), drop.getCustomItemId())
                    : new ItemStack(drop.getMaterial());
            if (item == null) {
                plugin.getLogger().warning("Nexus mob type " + type.getId() + " drops an unknown custom item: " + drop.getCustomItemId());
                continue;
            }
            // The configured amount becomes the stack size.
            item.setAmount(drop.getAmount());
            event.getDrops().add(item);
        }
    }
}
