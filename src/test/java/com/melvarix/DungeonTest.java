/*
 * Checks saving a WorldEdit selection as a boss dungeon and that dungeon's life cycle. built
 * places STONE, CHEST, STONE along x 10 to 12 and selects them. spawned saves this as
 * iron_bruiser's dungeon and spawns the boss over DIRT. active_dungeons.yml lists each pasted
 * dungeon until it is removed and the old blocks are restored.
 */
package com.melvarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DungeonTest {

    @TempDir
    File dir;

    private Host built() throws Exception {
        Host h = new Host(dir);
        h.run("join Steve", "op Steve", "setblock 10 64 10 STONE", "setblock 11 64 10 CHEST", "setblock 12 64 10 STONE", "select Steve 10 64 10 12 64 10");
        return h;
    }

    // Saves it, spawns its boss at 100 64 100 over DIRT.
    private String spawned(Host h) {
        return h.run("as Steve melvarix savedungeon iron_bruiser", "setblock 100 64 100 DIRT", "tp Steve 100 64 100",
                "as Steve melvarix spawn iron_bruiser", "block 99 64 100", "block 100 64 100");
    }

    private String active(Host h) throws Exception {
        return Files.readString(h.file("active_dungeons.yml"));
    }

    @Test
    void savesTheSelectionWithItsChest() throws Exception {
        Host h = built();
        String out = h.run("as Steve melvarix savedungeon iron_bruiser");
        assertTrue(out.contains("[Steve] [MelvaRix] ✔ Dungeon schematic 'iron_bruiser.schem' saved for boss iron_bruiser!"), out);
        assertTrue(out.contains("[Steve] [MelvaRix] ✦ Found 1 chests. Remember to configure loot in dungeons.yml!"), out);
        assertTrue(h.file("schematics/iron_bruiser.schem").toFile().isFile());
        String yml = Files.readString(h.file("dungeons.yml"));
        // The chest is stored relative to the selection's corner: x 11 minus 10 gives 1, with y
        // and z 0.
        assertTrue(yml.contains("iron_bruiser:\n    schematic-file: iron_bruiser.schem\n    chests:\n    - x: 1.0\n      y: 0.0\n      z: 0.0"), yml);
    }

    @Test
    void saveDungeonRefusesWhatItCannotSave() throws Exception {
        Host h = built();
        // Noor has no selection, bogus is no mob type, the bare savedungeon has no id, and the
        // console cannot run it.
        String out = h.run("join Noor", "op Noor", "as Noor melvarix savedungeon iron_bruiser", "as Steve melvarix savedungeon bogus",
                "as Steve melvarix savedungeon", "melvarix savedungeon iron_bruiser", "as Steve melvarix savedungeon iron_bruiser");
        for (String line : new String[] {"[Noor] [MelvaRix] ✖ You must make a WorldEdit selection first!", "[Steve] [MelvaRix] ✖ Invalid nexus mob type: bogus",
                "[Steve] [MelvaRix] Usage: /melvarix savedungeon <boss_id>", "\n[MelvaRix] ✖ This command can only be used by players!"})
            assertTrue(out.contains(line), out);
        h.run("stop");
        // Restarts without the WorldEdit plugin, named as Host's extra argument: savedungeon
        // refuses, yet spawning still works and logs no warning.
        h = new Host(dir, "WorldEdit");
        out = h.run("join Steve", "op Steve", "as Steve melvarix savedungeon iron_bruiser", "as Steve melvarix spawn iron_bruiser");
        assertTrue(out.contains("[Steve] [MelvaRix] ✖ This command requires the WorldEdit plugin, which is not installed."), out);
        assertTrue(out.contains("[Steve] [MelvaRix] ✦ Spawned Iron Bruiser at 0,64,0"), out);
        assertFalse(out.contains("WARNING"), out);
    }

    @Test
    void theBossDungeonStandsUntilItsDeathThenGoes() throws Exception {
        Host h = built();
        String out = spawned(h);
        // The pasted STONE and CHEST now stand at 99 and 100, the CHEST over the former DIRT.
        assertTrue(out.contains("Block at 99 64 100: STONE\nBlock at 100 64 100: CHEST"), out);
        // A despawn-time of -1 marks a dungeon whose boss is still alive.
        assertTrue(active(h).contains("boss-type-id: iron_bruiser\n    despawn-time: -1"), active(h));
        h.ticks(1220);
        assertTrue(h.run("block 100 64 100").contains("CHEST"));
        // With the delay at 0, the dungeon goes within the 1200 ticks after the boss's death.
        h.edit("config.yml", "despawn-delay-seconds: 300", "despawn-delay-seconds: 0");
        h.run("attack Steve #2 10000");
        h.ticks(1200);
        out = h.run("block 99 64 100", "block 100 64 100");
        assertTrue(out.contains("[MelvaRix] Dungeon for boss iron_bruiser ("), out);
        // Removal brings back what was there before: AIR at 99 and the DIRT at 100.
        assertTrue(out.contains("Block at 99 64 100: AIR\nBlock at 100 64 100: DIRT"), out);
        assertFalse(active(h).contains("iron_bruiser"), active(h));
    }

    @Test
    void aRestartAfterTheDeathStillDespawnsAfterTheDelay() throws Exception {
        Host h = built();
        // A 2-second delay that has to run across a restart.
        h.edit("config.yml", "despawn-delay-seconds: 300", "despawn-delay-seconds: 2");
        spawned(h);
        h.run("attack Steve #2 10000");
        h = h.restart();
        h.ticks(20);
        // After the restart the dead boss's dungeon is still recorded, since its delay has not
        // passed.
        assertTrue(active(h).contains("iron_bruiser"), active(h));
        // Waiting 2 s lets the delay expire, and the later ticks give the removal time to run.
        h.run("wait 2");
        h.ticks(1200);
        String out = h.run("block 100 64 100");
        assertTrue(out.contains("restored on despawn.\nBlock at 100 64 100: DIRT"), out);
        assertFalse(active(h).contains("iron_bruiser"), active(h));
    }
}
