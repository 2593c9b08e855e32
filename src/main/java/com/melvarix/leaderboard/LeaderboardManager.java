/*
 * Tracks per-player nexus mob stats: it listens for damage and deaths, and credits damage dealt to
 * nexus mobs, kills of them and player deaths caused by them, keyed by player UUID. The
 * constructor loads stats.yml and saveStats writes the whole map back; in between, stats live only
 * in memory. Rank, top lists and server totals are computed from the map on each call.
 */
package com.melvarix.leaderboard;

import com.melvarix.MelvaRixPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class LeaderboardManager implements Listener {

    private final MelvaRixPlugin plugin;
    private final File file;
    private final Map<UUID, PlayerStats> stats = new LinkedHashMap<>();

    public LeaderboardManager(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        // A missing file loads as an empty configuration, so the players section is null and
        // nothing is loaded.
        ConfigurationSection players = YamlConfiguration.loadConfiguration(file).getConfigurationSection("players");
        if (players == null) return;
        for (String key : players.getKeys(false)) {
            ConfigurationSection section = players.getConfigurationSection(key);
            if (section == null) continue;
            try {
                // The stats are built before the key is parsed; UUID.fromString throws
                // IllegalArgumentException for a bad key, so that entry is skipped with a warning.
                PlayerStats playerStats = new PlayerStats(section.getString("name", key), section.getInt("kills", 0),
                        section.getDouble("damage", 0), section.getInt("deaths", 0));
                ConfigurationSection byType = section.getConfigurationSection("kills-by-type");
                if (byType != null) {
                    for (String typeId : byType.getKeys(false)) {
                        playerStats.getKillsByType().put(typeId, byType.getInt(typeId, 0));
                    }
                }
                stats.put(UUID.fromString(key), playerStats);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Skipping stats of invalid player id: " + key);
            }
        }
        plugin.getLogger().info("Loaded stats of " + stats.size() + " players.");
    }

    public void saveStats() {
        // Loading the existing file first keeps other top-level keys; createSection then replaces
        // the whole players section with the in-memory map.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = config.createSection("players");
        stats.forEach((uuid, playerStats) -> {
            ConfigurationSection section = players.createSection(uuid.toString());
            section.set("name", playerStats.getPlayerName());
            section.set("kills", playerStats.getTotalKills());
            section.set("damage", playerStats.getTotalDamageDealt());
            section.set("deaths", playerStats.getDeathsToElites());
            ConfigurationSection byType = section.createSection("kills-by-type");
            playerStats.getKillsByType().forEach(byType::set);
        });
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save stats.yml: " + e.getMessage());
        }
    }

    /**
     * MONITOR with ignoreCancelled records the final damage after other plugins have changed it
     * and skips cancelled hits.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player player && event.getEntity() instanceof LivingEntity entity
                && plugin.getNexusMobManager().isNexusMob(entity)) {
            getPlayerStats(player).addDamage(event.getFinalDamage());
        }
    }

    // Also receives PlayerDeathEvent: a player's death counts when a nexus mob dealt the last blow
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // A player's death counts only when the last damage came from an entity that is a
        // registered nexus mob.
        if (entity instanceof Player player) {
            if (player.getLastDamageCause() instanceof EntityDamageByEntityEvent cause
                    && cause.getDamager() instanceof LivingEntity damager
                    && plugin.getNexusMobManager().isNexusMob(damager)) {
                getPlayerStats(player).addDeath();
            }
        } else if (entity.getKiller() != null && plugin.getNexusMobManager().isNexusMob(entity)) {
            // A mob kill counts only with a player killer; the mob is still registered here
            // because NexusMobManager does not forget it during the death event.
            getPlayerStats(entity.getKiller()).addKill(plugin.getNexusMobManager().getNexusMobTypeId(entity));
        }
    }

    public PlayerStats getPlayerStats(Player player) {
        // Creates an empty entry on first use and refreshes the stored name on each call, so
        // renamed players show their current name.
        PlayerStats playerStats = stats.computeIfAbsent(player.getUniqueId(), id -> new PlayerStats(player.getName(), 0, 0, 0));
        playerStats.setPlayerName(player.getName());
        return playerStats;
    }

    public PlayerStats getPlayerStats(UUID uuid) {
        // Returns null for an unknown player and adds no entry.
        return stats.get(uuid);
    }

    public int getPlayerRank(UUID uuid) {
        PlayerStats playerStats = stats.get(uuid);
        int kills = playerStats == null ? 0 : playerStats.getTotalKills();
        // One plus the number of players with strictly more kills; unknown players count as 0.
        // Example: kills 10, 7, 7, 3 give ranks 1, 2, 2, 4.
        return 1 + (int) stats.values().stream().filter(s -> s.getTotalKills() > kills).count();
    }

    public List<PlayerStats> getTopKillers(int limit) {
        return top(Comparator.comparingInt(PlayerStats::getTotalKills), limit);
    }

    public List<PlayerStats> getTopDamage(int limit) {
        return top(Comparator.comparingDouble(PlayerStats::getTotalDamageDealt), limit);
    }

    public List<PlayerStats> getTopKDRatioPlayers(int limit) {
        return top(Comparator.comparingDouble(PlayerStats::getKDRatio), limit);
    }

    private List<PlayerStats> top(Comparator<PlayerStats> order, int limit) {
        // Sorts descending; the stream sort is stable, so ties keep insertion order. Negative
        // limits are clamped to 0, which Stream.limit would reject.
        return stats.values().stream().sorted(order.reversed()).limit(Math.max(0, limit)).collect(Collectors.toList());
    }

    public int getTotalServerKills() {
        return stats.values().stream().mapToInt(PlayerStats::getTotalKills).sum();
    }

    public double getTotalServerDamage() {
        return stats.values().stream().mapToDouble(PlayerStats::getTotalDamageDealt).sum();
    }

    public int getTotalServerDeaths() {
        return stats.values().stream().mapToInt(PlayerStats::getDeathsToElites).sum();
    }

    public double getTotalServerKDRatio() {
        // Zero deaths divide by 1: 12 kills and 0 deaths give 12.0, 12 kills and 5 deaths give
        // 2.4.
        return (double) getTotalServerKills() / Math.max(1, getTotalServerDeaths());
    }
}
