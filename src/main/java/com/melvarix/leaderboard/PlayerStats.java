/*
 * Mutable counters for one player's kills of, damage to and deaths from nexus mobs, plus kills per
 * mob type id.
 */
package com.melvarix.leaderboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerStats {

    private String playerName;
    private int totalKills;
    private double totalDamageDealt;
    private int deathsToElites;
    private final Map<String, Integer> killsByType = new LinkedHashMap<>();

    public PlayerStats(String playerName, int totalKills, double totalDamageDealt, int deathsToElites) {
        this.playerName = playerName;
        this.totalKills = totalKills;
        this.totalDamageDealt = totalDamageDealt;
        this.deathsToElites = deathsToElites;
    }

    public void addKill(String typeId) {
        totalKills++;
        // A null type id still raises the total, so the per-type counts can sum to less than
        // totalKills.
        if (typeId != null) {
            killsByType.merge(typeId, 1, Integer::sum);
        }
    }

    public void addDamage(double damage) {
        totalDamageDealt += damage;
    }

    public void addDeath() {
        deathsToElites++;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getTotalKills() {
        return totalKills;
    }

    public double getTotalDamageDealt() {
        return totalDamageDealt;
    }

    public int getDeathsToElites() {
        return deathsToElites;
    }

    public double getKDRatio() {
        // Zero deaths count as one: 5 kills and 0 deaths give 5.0, 5 kills and 2 deaths give 2.5.
        return (double) totalKills / Math.max(1, deathsToElites);
    }

    /**
     * Returns the live map; LeaderboardManager fills it directly when loading stats.
     */
    public Map<String, Integer> getKillsByType() {
        return killsByType;
    }
}
