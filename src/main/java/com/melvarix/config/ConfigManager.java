/*
 * Turns the elite-mobs section of the plugin config into NexusMobType objects with their loot
 * drops, and serves them by id, at random or as colored display names. It also reads the spawn
 * limit and spawn intervals and builds chat messages with placeholders from the messages section.
 * reload clears and rebuilds the type map, so a reload replaces every type at once.
 */
package com.melvarix.config;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.models.LootDrop;
import com.melvarix.models.NexusMobType;
import com.melvarix.util.TextStyleUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class ConfigManager {

    private final MelvaRixPlugin plugin;
    /**
     * LinkedHashMap keeps the config's order, which the GUI uses to place the mob icons.
     */
    private final Map<String, NexusMobType> nexusMobTypes = new LinkedHashMap<>();
    private final Random random = new Random();

    public ConfigManager(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        nexusMobTypes.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("elite-mobs");
        // With no elite-mobs section the map stays empty after the clear above.
        if (section == null) return;
        for (String id : section.getKeys(false)) {
            ConfigurationSection mob = section.getConfigurationSection(id);
            if (mob == null) continue;
            String entityName = mob.getString("entity", "");
            EntityType entity;
            try {
                // Matching is by enum name after upper-casing, so 'zombie' becomes ZOMBIE; an
                // empty or unknown name throws and the type is skipped with a warning.
                entity = EntityType.valueOf(entityName.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Nexus mob type " + id + " skipped: unknown entity '" + entityName + "'.");
                continue;
            }
            // Max health is clamped to at least 1, so 0 or a negative value becomes 1.0; the
            // display name defaults to the id.
            nexusMobTypes.put(id, new NexusMobType(id, entity, mob.getString("display-name", id),
                    Math.max(1.0, mob.getDouble("max-health", 20.0)), loadDrops(id, mob.getMapList("drops"))));
        }
    }

    private List<LootDrop> loadDrops(String id, List<Map<?, ?>> maps) {
        List<LootDrop> drops = new ArrayList<>();
        for (Map<?, ?> map : maps) {
            // A missing or non-numeric chance means a guaranteed drop (1.0), and a missing amount
            // means one item.
            double chance = map.get("chance") instanceof Number n ? n.doubleValue() : 1.0;
            int amount = map.get("amount") instanceof Number n ? n.intValue() : 1;
            // A custom-item key wins over material; the id is not checked here, only when the drop
            // is rolled on death.
            if (map.get("custom-item") != null) {
                drops.add(new LootDrop(null, String.valueOf(map.get("custom-item")), chance, amount));
                continue;
            }
            Material material = Material.matchMaterial(String.valueOf(map.get("material")));
            if (material == null) {
                plugin.getLogger().warning("Nexus mob type " + id + ": drop skipped, unknown material '" + map.get("material") + "'.");
                continue;
            }
            drops.add(new LootDrop(material, null, chance, amount));
        }
        return drops;
    }

    public Map<String, NexusMobType> getNexusMobTypes() {
        return nexusMobTypes;
    }

    public NexusMobType getNexusMobType(String id) {
        return nexusMobTypes.get(id);
    }

    public NexusMobType getRandomNexusMobType() {
        if (nexusMobTypes.isEmpty()) return null;
        // Copies the values into a list on each call to pick one uniformly.
        return new ArrayList<>(nexusMobTypes.values()).get(random.nextInt(nexusMobTypes.size()));
    }

    public String getMobDisplayName(Player player, String id) {
        return getMobDisplayName(id);
    }

    /**
     * An unknown id comes back as the raw id, uncolored.
     */
    public String getMobDisplayName(String id) {
        NexusMobType type = nexusMobTypes.get(id);
        return type == null ? id : TextStyleUtil.colorize(type.getDisplayName());
    }

    public int getMaxConcurrentElites() {
        return plugin.getConfig().getInt("spawning.max-concurrent", 5);
    }

    public double getMinSpawnIntervalHours() {
        return plugin.getConfig().getDouble("spawning.min-interval-hours", 1.0);
    }

    public double getMaxSpawnIntervalHours() {
        return plugin.getConfig().getDouble("spawning.max-interval-hours", 3.0);
    }

    /**
     * {prefix} is replaced before the caller's placeholders, then color codes are applied.
     * Example: '{prefix}Spawned {mob}' with prefix '&5[MR] ' and mob 'Zombie King' gives '&5[MR]
     * Spawned Zombie King' before colorizing. A missing key yields an empty string, and null
     * placeholder values become empty.
     */
    public String getMessage(Player player, String key, Map<String, String> placeholders) {
        String message = plugin.getConfig().getString("messages." + key, "")
                .replace("{prefix}", plugin.getConfig().getString("messages.chat-prefix", ""));
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                message = message.replace("{" + entry.getKey() + "}", Objects.toString(entry.getValue(), ""));
            }
        }
        return TextStyleUtil.colorize(message);
    }
}
