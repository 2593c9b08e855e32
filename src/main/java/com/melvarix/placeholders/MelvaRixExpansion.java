/*
 * Resolves the "melvarix" PlaceholderAPI placeholders from leaderboard statistics and the boss
 * spawner timer. onRequest tests the identifier in a fixed order: exact server-wide names first,
 * then "player_" names that need a player and their stats, then ranked top-N names whose numeric
 * suffix picks a list size or rank, and finally the next spawn countdown. Decimal values use two
 * places with Locale.US. Identifiers that match nothing return null.
 */
package com.melvarix.placeholders;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.leaderboard.PlayerStats;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * MelvaRix PlaceholderAPI Expansion
 * Provides leaderboard and statistics placeholders.
 */
public class MelvaRixExpansion extends PlaceholderExpansion {

    /**
     * Source of the leaderboard manager, the spawner and the version string. Every request reads
     * through it, so values are live rather than cached here.
     */
    private final MelvaRixPlugin plugin;

    public MelvaRixExpansion(MelvaRixPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        // Placeholders are written as %melvarix_<identifier>%, and onRequest receives only the
        // part after the underscore.
        return "melvarix";
    }

    @Override
    public @NotNull String getAuthor() {
        return "MelvaRixTeam";
    }

    @Override
    public @NotNull String getVersion() {
        // Taken from the plugin's own description, so the expansion version follows the plugin's
        // plugin.yml.
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true; // This expansion persists through PlaceholderAPI reloads
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String identifier) {
        // --- Global Placeholders (do not require player context) ---
        if (identifier.equals("total_kills")) {
            // The global branches never touch the player argument, so they still resolve when the
            // player is null.
            return String.valueOf(plugin.getLeaderboardManager().getTotalServerKills());
        }
        if (identifier.equals("total_damage")) {
            return String.valueOf(plugin.getLeaderboardManager().getTotalServerDamage());
        }
        if (identifier.equals("total_deaths")) {
            return String.valueOf(plugin.getLeaderboardManager().getTotalServerDeaths());
        }
        if (identifier.equals("total_kd_ratio")) {
            // Locale.US forces a dot as the decimal separator, e.g. 1.5 becomes "1.50" rather than
            // "1,50" on a comma locale.
            return String.format(Locale.US, "%.2f", plugin.getLeaderboardManager().getTotalServerKDRatio());
        }
        if (identifier.equals("top_player_name")) {
            // Asks for at most one entry. An empty leaderboard gives an empty list, which falls
            // back to "N/A".
            List<PlayerStats> top = plugin.getLeaderboardManager().getTopKillers(1);
            return top.isEmpty() ? "N/A" : top.get(0).getPlayerName();
        }
        if (identifier.equals("top_player_kills")) {
            List<PlayerStats> top = plugin.getLeaderboardManager().getTopKillers(1);
            return top.isEmpty() ? "0" : String.valueOf(top.get(0).getTotalKills());
        }
        if (identifier.equals("top_player_damage")) {
            // Reads the damage of whoever leads the kill ranking, not of whoever leads a damage
            // ranking.
            List<PlayerStats> top = plugin.getLeaderboardManager().getTopKillers(1);
            return top.isEmpty() ? "0" : String.valueOf(top.get(0).getTotalDamageDealt());
        }
        if (identifier.equals("top_kd_player_name")) {
            List<PlayerStats> top = plugin.getLeaderboardManager().getTopKDRatioPlayers(1);
            return top.isEmpty() ? "N/A" : top.get(0).getPlayerName();
        }
        if (identifier.equals("top_kd_player_kd")) {
            List<PlayerStats> top = plugin.getLeaderboardManager().getTopKDRatioPlayers(1);
            // The fallback keeps the same two-decimal shape as a real value.
            return top.isEmpty() ? "0.00" : String.format(Locale.US, "%.2f", top.get(0).getKDRatio());
        }


        // For all remaining placeholders, we require a player context.
        if (player == null && identifier.startsWith("player_")) {
            // Null tells PlaceholderAPI the placeholder was not handled here.
            return null;
        }

        // Stats may be null here for identifiers without the "player_" prefix. That is harmless,
        // because every later branch that dereferences stats or player is behind that prefix.
        PlayerStats stats = player == null ? null : plugin.getLeaderboardManager().getPlayerStats(player.getUniqueId());

        // Default values for when player has no stats
        if (stats == null && identifier.startsWith("player_")) {
            // Every "player_" identifier falls back to plain "0" when no stats exist, including
            // player_kd_ratio and player_rank. From here on, those branches can assume a non-null
            // player and stats.
            return "0";
        }

        // --- Player-Specific Placeholders ---
        if (identifier.equals("player_kills")) {
            return String.valueOf(stats.getTotalKills());
        }
        if (identifier.equals("player_damage")) {
            return String.valueOf(stats.getTotalDamageDealt());
        }
        if (identifier.equals("player_deaths")) {
            return String.valueOf(stats.getDeathsToElites());
        }
        if (identifier.equals("player_kd_ratio")) {
            return String.format(Locale.US, "%.2f", stats.getKDRatio());
        }
        if (identifier.startsWith("player_kills_by_type_")) {
            // The text after the prefix is used as the map key, e.g. "player_kills_by_type_zombie"
            // looks up "zombie". An unknown key counts as 0.
            String mobId = identifier.substring("player_kills_by_type_".length());
            return String.valueOf(stats.getKillsByType().getOrDefault(mobId, 0));
        }
        if (identifier.equals("player_rank")) {
            // player is non-null here, because a null player with this identifier already returned
            // at the guard above.
            return String.valueOf(plugin.getLeaderboardManager().getPlayerRank(player.getUniqueId()));
        }

        // --- Top N Leaderboard Placeholders (Player-agnostic) ---
        if (identifier.startsWith("top_killers_formatted_")) {
            try {
                // The suffix is the list size, e.g. "top_killers_formatted_3" requests three
                // entries. A non-numeric suffix throws NumberFormatException and yields "N/A". The
                // returned list may be shorter, so the loop uses its real size.
                int limit = Integer.parseInt(identifier.substring("top_killers_formatted_".length()));
                List<PlayerStats> topKillers = plugin.getLeaderboardManager().getTopKillers(limit);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < topKillers.size(); i++) {
                    PlayerStats p = topKillers.get(i);
                    // Ranks are numbered from 1, giving lines such as "1. PlayerA (12 kills)".
                    sb.append((i + 1)).append(". ").append(p.getPlayerName()).append(" (").append(p.getTotalKills()).append(" kills)\n");
                }
                // trim removes the newline after the last entry. An empty list yields "".
                return sb.toString().trim();
            } catch (NumberFormatException e) {
                return "N/A";
            }
        }
        if (identifier.startsWith("top_damage_formatted_")) {
            try {
                int limit = Integer.parseInt(identifier.substring("top_damage_formatted_".length()));
                List<PlayerStats> topDamage = plugin.getLeaderboardManager().getTopDamage(limit);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < topDamage.size(); i++) {
                    PlayerStats p = topDamage.get(i);
                    sb.append((i + 1)).append(". ").append(p.getPlayerName()).append(" (").append(p.getTotalDamageDealt()).append(" damage)\n");
                }
                return sb.toString().trim();
            } catch (NumberFormatException e) {
                return "N/A";
            }
        }
        if (identifier.startsWith("top_kd_formatted_")) {
            try {
                int limit = Integer.parseInt(identifier.substring("top_kd_formatted_".length()));
                List<PlayerStats> topKDRatioPlayers = plugin.getLeaderboardManager().getTopKDRatioPlayers(limit);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < topKDRatioPlayers.size(); i++) {
                    PlayerStats p = topKDRatioPlayers.get(i);
                    // Each K/D is formatted to two decimals with Locale.US, e.g. "2. PlayerB (3.25
                    // K/D)".
                    sb.append((i + 1)).append(". ").append(p.getPlayerName()).append(" (").append(String.format(Locale.US, "%.2f", p.getKDRatio())).append(" K/D)\n");
                }
                return sb.toString().trim();
            } catch (NumberFormatException e) {
                return "N/A";
            }
        }

        // --- More specific individual top N placeholders ---
        if (identifier.startsWith("top_killer_name_")) {
            try {
                // The suffix is a 1-based rank. Exactly rank entries are fetched and the last is
                // used, e.g. "top_killer_name_2" fetches up to two entries and reads index 1, or
                // returns "N/A" if fewer than two exist.
                int rank = Integer.parseInt(identifier.substring("top_killer_name_".length()));
                List<PlayerStats> topKillers = plugin.getLeaderboardManager().getTopKillers(rank);
                if (topKillers.size() < rank) return "N/A";
                return topKillers.get(rank - 1).getPlayerName();
            } catch (NumberFormatException e) {
                return "N/A";
            }
        }
        if (identifier.startsWith("top_killer_kills_")) {
            try {
                int rank = Integer.parseInt(identifier.substring("top_killer_kills_".length()));
                List<PlayerStats> topKillers = plugin.getLeaderboardManager().getTopKillers(rank);
                // Numeric placeholders fall back to "0" instead of "N/A", both for a missing rank
                // and for a bad suffix.
                if (topKillers.size() < rank) return "0";
                return String.valueOf(topKillers.get(rank - 1).getTotalKills());
            } catch (NumberFormatException e) {
                return "0";
            }
        }
        if (identifier.startsWith("top_damage_name_")) {
            try {
                int rank = Integer.parseInt(identifier.substring("top_damage_name_".length()));
                List<PlayerStats> topDamage = plugin.getLeaderboardManager().getTopDamage(rank);
                if (topDamage.size() < rank) return "N/A";
                return topDamage.get(rank - 1).getPlayerName();
            } catch (NumberFormatException e) {
                return "N/A";
            }
        }
        if (identifier.startsWith("top_damage_value_")) {
            try {
                int rank = Integer.parseInt(identifier.substring("top_damage_value_".length()));
                List<PlayerStats> topDamage = plugin.getLeaderboardManager().getTopDamage(rank);
                if (topDamage.size() < rank) return "0";
                return String.valueOf(topDamage.get(rank - 1).getTotalDamageDealt());
            } catch (NumberFormatException e) {
                return "0";
            }
        }
        if (identifier.startsWith("top_kd_name_")) {
            try {
                int rank = Integer.parseInt(identifier.substring("top_kd_name_".length()));
                List<PlayerStats> topKDRatioPlayers = plugin.getLeaderboardManager().getTopKDRatioPlayers(rank);
                if (topKDRatioPlayers.size() < rank) return "N/A";
                return topKDRatioPlayers.get(rank - 1).getPlayerName();
            } catch (NumberFormatException e) {
                return "N/A";
            }
        }
        if (identifier.startsWith("top_kd_value_")) {
            try {
                int rank = Integer.parseInt(identifier.substring("top_kd_value_".length()));
                List<PlayerStats> topKDRatioPlayers = plugin.getLeaderboardManager().getTopKDRatioPlayers(rank);
                // K/D fallbacks use "0.00" to match the formatted value.
                if (topKDRatioPlayers.size() < rank) return "0.00";
                return String.format(Locale.US, "%.2f", topKDRatioPlayers.get(rank - 1).getKDRatio());
            } catch (NumberFormatException e) {
                return "0.00";
            }
        }

        if (identifier.equals("next_boss_spawn_time")) {
            // The spawner reports the remaining time in milliseconds. formatDuration turns a
            // negative value into "N/A".
            long millis = plugin.getNexusMobspawner().getMillisUntilNextSpawn();
            return formatDuration(millis);
        }

        // Also reached by a non-"player_" identifier with no match, whether or not a player was
        // given.
        return null; // Placeholder is not supported by this expansion.
    }

    /**
     * Renders a countdown using only its largest units. For example, 90061000 ms is 90061 s, which
     * gives 1 day, 1 hour, 1 minute and 1 second, shown as "1d 1h 1m". 125000 ms gives "2m 5s".
     */
    private String formatDuration(long millis) {
        if (millis < 0) {
            return "N/A";
        }

        // Integer division drops leftover milliseconds, so 1999 ms shows as "1s" and 999 ms as
        // "0s".
        long seconds = millis / 1000;
        long days = seconds / (24 * 3600);
        long hours = (seconds % (24 * 3600)) / 3600;
        long minutes = (seconds % 3600) / 60;
        long remainingSeconds = seconds % 60;

        // The format with days omits seconds. The shorter formats add seconds and drop the empty
        // larger units.
        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m " + remainingSeconds + "s";
        } else if (minutes > 0) {
            return minutes + "m " + remainingSeconds + "s";
        } else {
            return remainingSeconds + "s";
        }
    }
}
