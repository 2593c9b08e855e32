/*
 * Checks the menus the bare melvarix command opens. A non-op player sees a stats inventory, while
 * an op sees the main menu of mob types with a stats book in slot 8; the menu and gui subcommands
 * open the same one.
 */
package com.melvarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiTest {

    @TempDir
    File dir;

    private Host host() throws Exception {
        Host h = new Host(dir);
        // Only Steve is op, so Alex gets the stats view.
        h.run("join Steve", "join Alex", "op Steve");
        return h;
    }

    @Test
    void playersGetTheirStatsMenu() throws Exception {
        Host h = host();
        // Alex kills the bruiser, entity 3, with 80 damage, which shows as one kill and rank 1.
        h.run("as Steve melvarix spawn iron_bruiser", "attack Alex 3 80");
        assertEquals("[Alex] opened inventory: Alex's Statistics\n  slot 0: NETHER_STAR x1 \"Rank: #1\"\n  slot 2: DIAMOND_SWORD x1 \"Kills: 1\"\n"
                + "  slot 4: IRON_SWORD x1 \"Damage: 80.0\"\n  slot 6: SKELETON_SKULL x1 \"Deaths: 0\"\n  slot 8: EXPERIENCE_BOTTLE x1 \"K/D Ratio: 1.00\"\n",
                h.run("as Alex melvarix"));
    }

    @Test
    void adminsGetTheMainMenuAlsoByMenuAndGui() throws Exception {
        Host h = host();
        String main = h.run("as Steve melvarix");
        assertTrue(main.startsWith("[Steve] opened inventory: MelvaRix Nexus Mobs\n  slot 0: ZOMBIE_HEAD x1 \"Iron Bruiser\"\n"), main);
        assertTrue(main.endsWith("  slot 3: PLAYER_HEAD x1 \"Void Magister\"\n  slot 8: BOOK x1 \"Your Statistics\"\n"), main);
        assertEquals(main, h.run("as Steve melvarix menu"));
        assertEquals(main, h.run("as Steve melvarix gui"));
        assertEquals("[MelvaRix] ✖ This command can only be used by players!\n", h.run("melvarix menu"));
    }

    @Test
    void clicksSpawnTheTypeOrOpenTheStatsAndMoveNothing() throws Exception {
        Host h = host();
        h.run("as Steve melvarix");
        // Slot 1 holds the Frost Warden, so clicking it spawns one at Steve's spot as entity 3.
        assertEquals("[Steve] [MelvaRix] ✦ Spawned Frost Warden at 0,64,0\n", h.run("click Steve 1"));
        assertTrue(h.run("entities").contains("#3 STRAY \"Frost Warden\" 100.0/100.0"));
        // The click leaves the clicked item out of Steve's inventory.
        assertEquals("[Steve] inventory:\n", h.run("inv Steve"));
        assertTrue(h.run("click Steve 8").startsWith("[Steve] opened inventory: Steve's Statistics\n"));
        // Dragging the shard from slot 0 to 4 is refused, so it stays in slot 0.
        h.run("melvarix give frost_shard Steve", "drag Steve 0 4");
        assertEquals("[Steve] inventory:\n  slot 0: PRISMARINE_SHARD x1 \"Frost Shard\"\n", h.run("inv Steve"));
    }
}
