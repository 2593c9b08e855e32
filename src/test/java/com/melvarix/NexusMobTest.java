/*
 * Runs MelvaRix commands through a Host built in a temporary folder, then checks the chat and
 * console output for spawning, listing and counting nexus mobs, for their loot on death, and for
 * the timed spawner with its placeholder countdown. Each test starts through op, which joins and
 * ops Steve first, so Steve is entity #1 and each spawn takes the next number.
 */
package com.melvarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NexusMobTest {

    /**
     * Runs the rest of the line as a melvarix subcommand by the opped Steve, not by the console.
     */
    static final String M = "as Steve melvarix ";

    @TempDir
    File dir;

    Host h;

    /**
     * Creates h, so it must run first; only the output of the given lines is returned.
     */
    private String op(String... lines) throws Exception {
        h = new Host(dir);
        h.run("join Steve", "op Steve");
        return h.run(lines);
    }

    @Test
    void spawnsRandomNamedOrNone() throws Exception {
        String s = op(M + "spawn", M + "spawn IRON_bruiser", M + "spawn nosuch", "entities");
        assertTrue(s.contains("at 0,64,0\n[Steve] [MelvaRix] ✦ Spawned Iron Bruiser at 0,64,0\n[Steve] [MelvaRix] ✖ Invalid nexus mob type: nosuch\n"
                + "[Steve] [MelvaRix] ✦ Available types: iron_bruiser, frost_warden, bone_summoner, void_magister\n"), s);
        // Steve is #1 and the two valid spawns are #2 and #3, so the absence of #4 proves the bad
        // type spawned nothing.
        assertTrue(s.contains("ZOMBIE \"Iron Bruiser\" 80.0/80.0 at 0.0 64.0") && !s.contains("#4"), s);
    }

    @Test
    void testspawnOnTheBlockOrUsage() throws Exception {
        // From 5.5 64 -2.5 the mob lands on the block corner 5.0 64.0 -3.0, since -2.5 floors to
        // -3.
        String s = op("tp Steve 5.5 64 -2.5", M + "testspawn frost_warden", M + "testspawn", "entities");
        assertTrue(s.contains("✔ Test mob Frost Warden spawned at your location.\n[Steve] [MelvaRix] Usage: /melvarix testspawn <mob_type>\n")
                && s.contains("#2 STRAY \"Frost Warden\" 100.0/100.0 at 5.0 64.0 -3.0"), s);
    }

    @Test
    void weeklyspawnUntilTakenOut() throws Exception {
        String s = op(M + "weeklyspawn", "entities");
        assertTrue(s.contains("⚔ Weekly boss Void Magister spawned at 0,64,0\n") && s.contains("#2 EVOKER"), s);
        h.edit("config.yml", "weekly-boss: void_magister", "");
        assertEquals("[Steve] [MelvaRix] ✖ Weekly boss type is not configured.\n", h.run(M + "weeklyspawn"));
    }

    @Test
    void listAndInfo() throws Exception {
        String s = op(M + "list mobs");
        assertTrue(s.startsWith("[Steve] === Nexus Mob Types (4) ===\n[Steve] iron_bruiser - Iron Bruiser (ZOMBIE)\n"), s);
        assertEquals(s, h.run(M + "list"));
        s = h.run(M + "spawn frost_warden", "melvarix info");
        assertTrue(s.contains("Active Nexus Mobs: 1 / 5\n") && s.contains("Spawn Interval: 1.0-3.0 hours\n"), s);
    }

    @Test
    void killedDropsLootAndIsForgotten() throws Exception {
        op(M + "spawn iron_bruiser", M + "spawn void_magister");
        // 1000 damage kills #3, the void magister, so it leaves the listing and the count drops to
        // 1 of 5.
        String s = h.run("attack Steve 3 1000", "entities", "melvarix info");
        assertTrue(s.contains("#3 EVOKER dropped: NETHER_STAR x1 \"Void Core\", NETHER_STAR x1"), s);
        assertTrue(!s.contains("#3 EVOKER \"") && s.contains("Mobs: 1 / 5"), s);
    }

    @Test
    void spawnsItselfBesideAPlayer() throws Exception {
        op();
        // 0.0001 hours is 0.36 seconds, far below the waits that follow.
        h.edit("config.yml", "1.0\n  max-interval-hours: 3.0", "0.0001\n  max-interval-hours: 0.0001");
        var w = Bukkit.getWorld("world");
        h.ticks(40);
        // After 40 ticks only Steve exists; one more second brings the mob, exactly 8 blocks from
        // him.
        assertEquals(1, w.getEntities().size());
        h.run("wait 1");
        assertEquals(2, w.getEntities().size());
        assertEquals(8, w.getEntities().get(1).getLocation().distance(Bukkit.getPlayer("Steve").getLocation()), 1e-9);
    }

    @Test
    void dropChanceZeroOrOne() throws Exception {
        op();
        h.edit("config.yml", "chance: 0.5", "chance: 0");
        String s = h.run(M + "spawn iron_bruiser", "attack Steve 2 1000");
        assertTrue(s.contains("#2 ZOMBIE dropped: IRON_INGOT x3\n"), s);
        // The trailing newline matches only the value just set to exactly 0.
        h.edit("config.yml", "chance: 0\n", "chance: 1\n");
        s = h.run(M + "spawn iron_bruiser", "attack Steve 3 1000");
        assertTrue(s.contains("IRON_INGOT x3, IRON_NUGGET x1 \"Bruiser's Knuckle\"\n"), s);
    }

    @Test
    void timedSpawnsKeepIntervalAndMost() throws Exception {
        op();
        h.ticks(40);
        String s = h.run("entities", "papi - %melvarix_next_boss_spawn_time%");
        assertTrue(s.matches("#1 PLAYER[^\n]*\n[12]h \\d+m \\d+s\n"), s);
        h.edit("config.yml", "1.0\n  max-interval-hours: 3.0\n  max-concurrent: 5", "0.5\n  max-interval-hours: 0.5\n  max-concurrent: 2");
        s = h.run("papi - %melvarix_next_boss_spawn_time%");
        // The countdown follows the new 0.5 hour interval: 30m 0s, or 29m 59s once a second
        // passes.
        assertTrue(s.matches("(29m 59|30m 0)s\n"), s);
        h.edit("config.yml", "hours: 0.5", "hours: 0");
        h.ticks(100);
        s = h.run("melvarix info");
        // Even with a zero interval over 100 ticks, the count stops at max-concurrent 2.
        assertTrue(s.contains("Active Nexus Mobs: 2 / 2\n"), s);
    }
}
