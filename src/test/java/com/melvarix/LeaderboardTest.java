/*
 * Checks kill, damage, death and rank statistics, the top list, placeholders and their
 * persistence. play builds the shared history: Steve and Alex are entity ids 1 and 2, and the
 * three bosses are 3, 4 and 5. ALEX is the stats text Alex should see after it.
 */
package com.melvarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeaderboardTest {

    @TempDir
    File dir;

    // Steve kills an Iron Bruiser and a Bone Summoner; Alex kills a Frost Warden and is killed by the Bone Summoner.
    private Host play() throws Exception {
        Host h = new Host(dir);
        h.run("join Steve", "join Alex", "op Steve", "as Steve melvarix spawn iron_bruiser", "attack Steve 3 80", "as Steve melvarix spawn frost_warden",
                "attack Alex 4 30", "as Steve melvarix spawn bone_summoner", "attack Steve 5 40");
        Bukkit.getPlayer("Alex").damage(100, mob(5));
        // Alex's 30 then 70 make his total 100, and Steve's 80, 40 and 50 make 170.
        h.run("attack Alex 4 70", "attack Steve 5 50");
        return h;
    }

    /**
     * Finds a living entity by its entity id; get throws if none matches.
     */
    private static LivingEntity mob(int n) {
        return (LivingEntity) Bukkit.getWorld("world").getEntities().stream().filter(e -> e.getEntityId() == n).findFirst().get();
    }

    private static final String ALEX = "=== Alex's Statistics ===\nRank: #2\nTotal Kills: 1\nTotal Damage: 100.0\nDeaths to Mobs: 1\nK/D Ratio: 1.00\nKills by Type:\n  - frost_warden: 1\n";

    @Test
    void statsOfSelfOtherUnknownAndAtConsole() throws Exception {
        Host h = play();
        assertEquals(ALEX.replaceAll("(?m)^", "[Alex] "), h.run("as Alex melvarix stats"));
        String steve = h.run("as Alex melvarix stats Steve");
        // With no deaths the ratio equals the kill count, 2.00 for Steve.
        assertTrue(steve.contains("[Alex] Rank: #1\n[Alex] Total Kills: 2\n[Alex] Total Damage: 170.0\n[Alex] Deaths to Mobs: 0\n[Alex] K/D Ratio: 2.00\n"), steve);
        assertTrue(steve.contains("[Alex]   - iron_bruiser: 1\n[Alex]   - bone_summoner: 1\n"), steve);
        assertEquals("[Alex] [MelvaRix] ✖ Player not found: nosuch\n", h.run("as Alex melvarix stats nosuch"));
        assertEquals("Usage: /melvarix stats <player>\n", h.run("melvarix stats"));
    }

    @Test
    void topListsByKillsUpToTheCount() throws Exception {
        Host h = play();
        String top = "=== Nexus Mob Leaderboard ===\n#1 Steve - 2 kills\n#2 Alex - 1 kills\n";
        assertEquals(top, h.run("melvarix top"));
        assertEquals("=== Nexus Mob Leaderboard ===\n#1 Steve - 2 kills\n", h.run("melvarix top 1"));
        // A count that is not a number falls back to the full list.
        assertEquals(top, h.run("melvarix top x"));
    }

    @Test
    void placeholdersAreFilled() throws Exception {
        Host h = play();
        String out = h.run("papi Alex %melvarix_player_kills% %melvarix_player_rank% %melvarix_top_killer_name_1% %melvarix_top_kd_formatted_3% %melvarix_total_kills% %melvarix_nope%");
        // top_kd_formatted_3 shows up to three entries, but only two players have kills; an
        // unknown placeholder stays as typed.
        assertEquals("1 2 Steve 1. Steve (2.00 K/D)\n2. Alex (1.00 K/D) 3 %melvarix_nope%\n", out);
        out = h.run("papi Alex %melvarix_next_boss_spawn_time%");
        // The countdown reads as hours, minutes and seconds, here 1 or 2 whole hours.
        assertTrue(out.matches("[12]h \\d+m \\d+s\n"), out);
    }

    @Test
    void infoShowsTotalKills() throws Exception {
        assertTrue(play().run("melvarix info").contains("\nTotal Server Kills: 3\n"));
    }

    @Test
    void statsSurviveARestart() throws Exception {
        // Alex joins again so the stats lookup finds him after the restart.
        Host h = play().restart();
        assertTrue(h.run("join Alex", "melvarix stats Alex").endsWith(ALEX));
    }

    @Test
    void ranksShareTiesAndOnlyKillsAndDeathsBetweenPlayersAndNexusMobsCount() throws Exception {
        Host h = play();
        // Steve hitting Alex for 100, Alex dying with no attacker and boss 7 dying with no player
        // must change none of the counters.
        h.run("join Bob", "as Steve melvarix spawn iron_bruiser", "attack Steve Alex 100");
        Bukkit.getPlayer("Alex").damage(100);
        mob(7).damage(1000);
        h.run();
        assertEquals("1 3 170.0 2.00\n", h.run("papi Alex %melvarix_player_deaths% %melvarix_total_kills% %melvarix_top_damage_value_1% %melvarix_top_kd_value_1%"));
        h.run("as Steve melvarix spawn iron_bruiser", "attack Alex 8 80");
        // Alex's kill of boss 8 ties Steve at 2; tied kills share rank 1, and Bob, with none, is
        // ranked 3.
        assertEquals("1\n", h.run("papi Alex %melvarix_player_rank%"));
        assertTrue(h.run("as Bob melvarix stats").contains("[Bob] Rank: #3\n"));
    }
}
