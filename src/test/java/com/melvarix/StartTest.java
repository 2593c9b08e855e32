/*
 * Starts the plug-in in a Host over a temporary folder and checks its lifecycle messages and data
 * files. It also checks which help section and admin subcommands each sender may reach, reloading,
 * tab completion by permission, and the resource-pack offer on join.
 */
package com.melvarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    File dir;

    @Test
    void enablesWithItsFilesAndDisablesAtStop() throws Exception {
        Host host = new Host(dir);
        // With no lines the output is just the startup, including the count of four mob types.
        String start = host.run();
        assertTrue(start.contains("[Server] Enabling MelvaRix v1.0.0"), start);
        assertTrue(start.contains("[MelvaRix] MelvaRix enabled: 4 nexus mob types."), start);
        assertTrue(host.file("config.yml").toFile().isFile());
        assertTrue(host.file("dungeons.yml").toFile().isFile());
        assertTrue(host.run("stop").contains("[MelvaRix] MelvaRix disabled."));
    }

    @Test
    void helpShowsTheAdminPartOnlyToAdmins() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "join Alex", "op Steve");
        // Without an as prefix the command runs from the console, which sees the admin section.
        assertTrue(host.run("melvarix help").contains("=== Admin Commands ==="));
        String steve = host.run("as Steve melvarix help");
        assertTrue(steve.contains("[Steve] /melvarix spawn [type] - Spawn a nexus mob"), steve);
        String alex = host.run("as Alex melvarix help");
        assertTrue(alex.contains("[Alex] /melvarix top [count] - View leaderboard"), alex);
        assertFalse(alex.contains("Admin Commands"), alex);
    }

    @Test
    void adminSubcommandsNeedThePermissionAndUnknownOnesShowHelp() throws Exception {
        Host host = new Host(dir);
        host.run("join Alex");
        // Each admin subcommand, with or without arguments, gives the non-op Alex only the
        // permission message.
        for (String sub : new String[] {"reload", "spawn", "give x", "hologram list", "savedungeon x", "testspawn x", "list", "weeklyspawn"}) {
            assertEquals("[Alex] [MelvaRix] ✖ You don't have permission to use this command.\n", host.run("as Alex melvarix " + sub), sub);
        }
        assertTrue(host.run("as Alex melvarix bogus").contains("[Alex] === MelvaRix Commands ==="));
    }

    @Test
    void reloadReadsTheChangedPrefix() throws Exception {
        Host host = new Host(dir);
        assertTrue(host.run("melvarix reload").contains("[MelvaRix] ✔ Configuration reloaded."));
        // The output of edit carries the reload message, now with the new prefix; the colour code
        // does not show in the output.
        String reloaded = host.edit("config.yml", "chat-prefix: \"&5[MelvaRix]\"", "chat-prefix: \"&2[Nexus]\"");
        assertTrue(reloaded.contains("[Nexus] ✔ Configuration reloaded."), reloaded);
    }

    @Test
    void tabCompletesWhatThePlayerMayUse() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "join Alex", "op Steve");
        // A trailing space asks for the first argument; Alex gets only the four non-admin
        // subcommands, and no spawn types below.
        assertEquals("completions: help, stats, top, menu\n", host.run("tab Alex melvarix "));
        assertTrue(host.run("tab Steve melvarix ").contains("menu, reload, spawn, weeklyspawn, list, info, give, hologram, savedungeon, testspawn"));
        assertEquals("completions: iron_bruiser, frost_warden, bone_summoner, void_magister\n", host.run("tab Steve melvarix spawn "));
        assertEquals("completions: \n", host.run("tab Alex melvarix spawn "));
    }

    @Test
    void offersTheResourcePackOnJoinOnlyWhenEnabled() throws Exception {
        Host host = new Host(dir);
        host.edit("config.yml", "url: \"\"", "url: \"https://example.invalid/pack.zip\"");
        assertFalse(host.run("join Alex").contains("resource pack"));
        // The following key is part of the match, so only the enabled flag directly above
        // send-on-join flips; before this, a set URL alone offered nothing.
        host.edit("config.yml", "enabled: false\n    send-on-join", "enabled: true\n    send-on-join");
        String joined = host.run("join Steve");
        assertTrue(joined.contains("[Steve] resource pack offered: https://example.invalid/pack.zip (MelvaRix uses a resource pack for its mobs and items.)"), joined);
    }
}
