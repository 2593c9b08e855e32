/*
 * Checks the hologram commands. top creates hologram top at Steve's spot, 5 70 -5. Each line is an
 * armor stand named with its text, 0.25 below the line before. Lines accept & colors and melvarix
 * placeholders, which are filled on a periodic update, and holograms stand again after a restart.
 */
package com.melvarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HologramTest {

    @TempDir
    File dir;

    String made;

    private Host top() throws Exception {
        Host h = new Host(dir);
        made = h.run("join Steve", "op Steve", "tp Steve 5 70 -5", "as Steve melvarix hologram create top");
        return h;
    }

    @Test
    void createShowsItsLinesOnceOnlyForPlayers() throws Exception {
        Host h = top();
        assertTrue(made.endsWith("[Steve] [MelvaRix] ✔ Hologram 'top' created at your location.\n"), made);
        String out = h.run("entities");
        assertTrue(out.contains("#2 ARMOR_STAND \"New Hologram\" 20.0/20.0 at 5.0 70.0 -5.0\n"
                + "#3 ARMOR_STAND \"Use /melvarix hologram setline top <line> <text>\" 20.0/20.0 at 5.0 69.75 -5.0\n"), out);
        assertEquals("[Steve] [MelvaRix] ✖ Hologram 'top' already exists!\n", h.run("as Steve melvarix hologram create top"));
        assertEquals("[MelvaRix] ✖ This command can only be used by players!\n", h.run("melvarix hologram create other"));
    }

    @Test
    void setlineFillsPlaceholdersAtTheNextUpdate() throws Exception {
        Host h = top();
        // The echoed text appears without its &6 code, and the placeholder is not yet filled.
        assertEquals("[Steve] [MelvaRix] ✔ Hologram 'top' line 1 set to: Best: %melvarix_top_killer_name_1%\n",
                h.run("as Steve melvarix hologram setline top 1 &6Best: %melvarix_top_killer_name_1%"));
        h.run("as Steve melvarix spawn iron_bruiser");
        h.ticks(1);
        h.run("attack Steve 6 1000");
        // Until the next update the line still shows N/A, although Steve has already killed a
        // boss.
        assertTrue(h.run("entities").contains("#4 ARMOR_STAND \"Best: N/A\""));
        // Within 100 ticks, five seconds, the update runs and fills in the top killer's name.
        h.ticks(100);
        assertTrue(h.run("entities").contains("#4 ARMOR_STAND \"Best: Steve\" 20.0/20.0 at 5.0 70.0 -5.0"));
        assertEquals("[Steve] [MelvaRix] ✖ Invalid line number. Must be a number.\n", h.run("as Steve melvarix hologram setline top x a"));
        assertEquals("[Steve] [MelvaRix] Usage: /melvarix hologram setline <name> <line_number> <text>\n", h.run("as Steve melvarix hologram setline top 1"));
    }

    @Test
    void reloadsKeepOneUpdateEvery5Seconds() throws Exception {
        Host h = top();
        // A one-element array, so the anonymous expansion can count its own calls.
        int[] updates = {0};
        // Registers a PlaceholderAPI expansion with identifier count, so %count_updates% calls
        // onRequest once each time the line is filled.
        new PlaceholderExpansion() {
            public String getIdentifier() { return "count"; }
            public String getAuthor() { return "test"; }
            public String getVersion() { return "1"; }
            public String onRequest(OfflinePlayer player, String params) { return "" + ++updates[0]; }
        }.register();
        // Two reloads in a row must not leave more than one update task running.
        h.run("as Steve melvarix hologram setline top 1 %count_updates%", "melvarix reload", "melvarix reload");
        int before = updates[0];
        h.ticks(100);
        // Exactly one more call in 100 ticks means one update every 5 seconds, with no doubled
        // task.
        assertEquals(before + 1, updates[0]);
    }

    @Test
    void listTeleportAndDelete() throws Exception {
        Host h = top();
        h.run("tp Steve 10 64 3");
        assertEquals("[Steve] [MelvaRix] ✔ Hologram 'top' teleported to your location.\n", h.run("as Steve melvarix hologram teleport top"));
        assertEquals("[MelvaRix] === MelvaRix Holograms ===\n[MelvaRix] - top at world 10 64 3\n", h.run("melvarix hologram list"));
        // After the teleport the hint line stands at 63.75, 0.25 under Steve's y of 64.
        assertTrue(h.run("entities").contains("#3 ARMOR_STAND \"Use /melvarix hologram setline top <line> <text>\" 20.0/20.0 at 10.0 63.75 3.0"));
        assertEquals("[MelvaRix] ✔ Hologram 'top' deleted.\n", h.run("melvarix hologram delete top"));
        assertFalse(h.run("entities").contains("ARMOR_STAND"));
        assertEquals("[MelvaRix] ✖ Hologram 'top' not found!\n", h.run("melvarix hologram delete top"));
    }

    @Test
    void listWithNoneAndHelpForNoOrUnknownWord() throws Exception {
        Host h = new Host(dir);
        h.run();
        assertEquals("[MelvaRix] ✦ No holograms created.\n", h.run("melvarix hologram list"));
        String help = h.run("melvarix hologram");
        assertTrue(help.startsWith("[MelvaRix] === Hologram Commands ===\n[MelvaRix] /melvarix hologram create <name> - Create a new hologram\n"), help);
        assertEquals(help, h.run("melvarix hologram bogus"));
    }

    @Test
    void standAgainAfterRestart() throws Exception {
        Host h = top();
        h.run("as Steve melvarix hologram setline top 2 &aHi");
        String out = h.restart().run("entities");
        assertTrue(out.contains("#1 ARMOR_STAND \"New Hologram\" 20.0/20.0 at 5.0 70.0 -5.0\n#2 ARMOR_STAND \"Hi\" 20.0/20.0 at 5.0 69.75 -5.0\n"), out);
    }
}
